/*
 * Shows the wizard's final page, an HTML message picked by install or setup mode and styled by one
 * CSS rule from the resources. Activating the page focuses Next, and next always accepts.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.main.Main;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * This panel is last panel.
 */
public class SummaryPanel extends AbstractPanel {
	
	private static final long serialVersionUID = 1L;
	JEditorPane rbtext;

	@Override
	public void initialize()
	{
		super.initialize();
		initComponents();
	}

	public boolean activate() 
	{
		focusNextButton();
		return true;
	}

	public boolean next() 
	{
		return true;
	}

	public String getTitle() 
	{
		return "Complete";
	}
	
	private void initComponents() {
		rbtext = new JEditorPane();		
        HTMLEditorKit ek = new HTMLEditorKit();
        StyleSheet sh = new StyleSheet();
        // The left margin is set to zero and the other sides keep the editor's current insets.
        Insets insets = rbtext.getInsets();
        insets.left = 0;
        sh.addRule(getResourceText("CSS_Wizard"));
        ek.setStyleSheet(sh);
        rbtext.setEditorKit(ek);
        rbtext.setCaretPosition(0);
        rbtext.setEditable(false);
        rbtext.setMargin(insets);
        // The text is set after the HTML kit is installed, so it is parsed as HTML with the
        // stylesheet applied.
        rbtext.setText(getResourceText(Main.isInstallMode() ? "PANEL_Summary_Text_Install" : "PANEL_Summary_Text_Setup"));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 16, 0, 16);
		gridBagConstraints.weightx = 1.0;
		add(rbtext, gridBagConstraints);
	}
}
