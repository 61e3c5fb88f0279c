/*
 * Shows JOptionPane message dialogs whose long texts are wrapped at 120 characters, through the
 * overridden line-length limit that JOptionPane consults.
 */
package com.hp.systinet.ifwk.util;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SaneOptionPane extends JOptionPane {

	private static final int MAX_CHARS_PER_LINE = 120;
	
	public int getMaxCharactersPerLineCount() {
		return MAX_CHARS_PER_LINE;
	}

	protected SaneOptionPane(Object message, int messageType, int optionType)
	{
		super(message, messageType, optionType);
	}
	
	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType)
			throws HeadlessException {
		JOptionPane pane = new SaneOptionPane(message, messageType
				, JOptionPane.DEFAULT_OPTION);
		// Without a parent, the orientation is taken from the shared root frame.
		pane.setComponentOrientation(((parentComponent == null) ? getRootFrame() : parentComponent).getComponentOrientation());
		JDialog dialog = pane.createDialog(parentComponent, title);	
		// The dialog is modal, so this blocks until the user closes it; dispose then releases it.
		dialog.setVisible(true);
		dialog.dispose();
	}
}
