/*
 * Describes one wizard page as handed out by WizardIterator: the panel to show, plus flags for
 * whether it ends its step, whether Finish may be offered, whether it is the validation page, and
 * which tree node kind it is. All argument constructors go through init, which fills each omitted
 * flag with false and the node type with MAIN. The setters let a caller change any value
 * afterwards.
 */
package com.hp.systinet.ifwk.wizard;

import com.hp.systinet.ifwk.wizard.panels.AbstractPanel;

public class IteratorItem {
	/* types of tree nodes */
	public final static int MAIN = 1;
	public final static int BRANCH_START = 2;
	public final static int BRANCH = 3;
	public final static int BRANCH_END = 4;
	public final static int PROGRESS = 5;

	private AbstractPanel contentComponent;
	private boolean canFinish;
	private boolean lastInStep;
	private boolean validate;
	/**
	 * Defaults to MAIN, so the no-argument constructor yields a MAIN node with a null panel and
	 * every flag false.
	 */
	private int treeNodeType = MAIN;

	public IteratorItem() {
		// default tree node type is MAIN
	}

	public IteratorItem(AbstractPanel contentComponent) {
		init(contentComponent, false, false, false, MAIN);
	}

	public IteratorItem(AbstractPanel contentComponent, boolean lastInStep) {
		init(contentComponent, lastInStep, false, false, MAIN);
	}

	public IteratorItem(AbstractPanel contentComponent, boolean lastInStep, boolean canFinish) {
		init(contentComponent, lastInStep, canFinish, false, MAIN);
	}

	public IteratorItem(AbstractPanel contentComponent, boolean lastInStep, boolean canFinish, boolean validates) {
		init(contentComponent, lastInStep, canFinish, validates, MAIN);
	}

	public IteratorItem(AbstractPanel contentComponent, boolean lastInStep, boolean canFinish, boolean validates, int treeNodeType) {
		init(contentComponent, lastInStep, canFinish, validates, treeNodeType);
	}
	
	private void init(AbstractPanel contentComponent, boolean lastInStep, boolean canFinish, boolean validates, int treeNodeType) {
		this.contentComponent = contentComponent;
		this.canFinish = canFinish;
		this.lastInStep = lastInStep;
		this.validate = validates;
		this.treeNodeType = treeNodeType;
	}

	public void setContentComponent(AbstractPanel contentComponent) {
		this.contentComponent = contentComponent;
	}

	public AbstractPanel getContentComponent() {
		return contentComponent;
	}

	public boolean canFinish() {
		return canFinish;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	public boolean isLastInStep() {
		return lastInStep;
	}

	public void setLastInStep(boolean lastInStep) {
		this.lastInStep = lastInStep;
	}

	/**
	 * Only reports the flag and runs no check itself; WizardIterator sets it on the validation
	 * progress page and reads it when moving back.
	 */
	public boolean validate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public int getTreeNodeType() {
		return treeNodeType;
	}

	public void setTreeNodeType(int treeNodeType) {
		this.treeNodeType = treeNodeType;
	}
}
