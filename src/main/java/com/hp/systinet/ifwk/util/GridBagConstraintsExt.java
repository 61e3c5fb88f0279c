/*
 * Adds chainable setters to GridBagConstraints, each assigning one public field and returning
 * this, so constraints can be built in one expression, such as new
 * GridBagConstraintsExt().setGridX(1).setFill(HORIZONTAL).
 */
package com.hp.systinet.ifwk.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBagConstraintsExt extends GridBagConstraints {

	public GridBagConstraintsExt setAnchor(int anchor) {
		this.anchor = anchor;
		return this;
	}
	
	public GridBagConstraintsExt setGridX(int gridx) {
		this.gridx = gridx;
		return this;
	}
	
	public GridBagConstraintsExt setGridHeight(int gridHeight) {
		this.gridheight = gridHeight;
		return this;
	}
	
	public GridBagConstraintsExt setGridWidth(int gridWidth) {
		this.gridwidth = gridWidth;
		return this;
	}
	
	public GridBagConstraintsExt setInsets(int top, int left) {
		// A new Insets with zero bottom and right replaces the current object instead of changing
		// it, so an Insets given earlier to the other overload stays untouched.
		insets = new Insets(top, left, 0, 0);
		return this;
	}
	
	public GridBagConstraintsExt setInsets(Insets insets) {
		this.insets = insets;
		return this;
	}
	
	public GridBagConstraintsExt setWeightX(double weightX) {
		this.weightx = weightX;
		return this;
	}
	
	public GridBagConstraintsExt setWeightY(double weightY) {
		this.weighty = weightY;
		return this;
	}
	
	public GridBagConstraintsExt setFill(int fill) {
		this.fill = fill;
		return this;
	}
}
