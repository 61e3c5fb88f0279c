/*
 * Final wizard page that rebuilds an HTML completion message on every activation, shows it in a
 * read-only editor pane, and exits the JVM when the user finishes. initialize() must run before
 * activate(), because it creates the pane that activate writes into. The message is assembled from
 * resource texts chosen by install or setup mode, plus any messages queued in TextStack, and then
 * its placeholders are substituted.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.core.text.TextStack;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.util.StringUtils;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Last screen of the wizard (prints a completion message).
 *
 */
public class CompletePanel extends AbstractPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Created in initComponents and filled with new HTML on each activate call.
     */
    JEditorPane rbtext;

    public void initialize() {
        super.initialize();
        initComponents();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.hp.systinet.ifwk.wizard.panels.AbstractPanel#activate()
     */
    public boolean activate() {
        StringBuffer completeText = new StringBuffer();
        completeText.append(getResourceText(Main.isInstallMode() ? "PANEL_FinishTextInstall" : "PANEL_FinishTextSetup"));
        completeText.append(getResourceText("PANEL_FinishText_mid"));
        // All queued messages share one paragraph, each followed by two line breaks. Entries
        // starting with "FM_" are resolved as resource keys; others are used verbatim. A
        // non-String entry fails the cast.
        if (TextStack.getInstance().getSize() > 0) {
            completeText.append("<p>");
            for (Iterator iter = TextStack.getInstance().iterator(); iter.hasNext();) {
                String message = (String) iter.next();
                if (message.startsWith("FM_")) {
                    message = getResourceText(message);
                }
                completeText.append(message).append("<br></br><br></br>");
            }
            completeText.append("</p>");
        }
        // The continuation text is added only while the wizard's Next button is enabled.
        if (getParentWizard().nextButton.isEnabled()) {
            completeText.append(getResourceText("PANEL_FinishText_cont"));
        }
        completeText.append(getResourceText(Main.isInstallMode() ? "PANEL_FinishText_close_install" : "PANEL_FinishText_close_setup"));
        // Substitution runs on the fully assembled text, so placeholders work in any resource
        // piece or queued message; in install mode, for example, "${log.file}" becomes
        // "install.log".
        String text = StringUtils.replace(completeText.toString(), "${install.location}", getRuntimeContext().getProperty("install.location"));
        text = StringUtils.replace(text, "${stage}", Main.isInstallMode() ? "Installation" : "Setup");
        text = StringUtils.replace(text, "${log.file}", Main.isInstallMode() ? "install.log" : "setup.log");
        text = StringUtils.replace(text, "${file.separator}", File.separator);
        rbtext.setText(text);
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.hp.systinet.ifwk.wizard.panels.AbstractPanel#next()
     */
    public boolean next() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.hp.systinet.ifwk.wizard.panels.AbstractPanel#finish()
     */
    public void finish() {
        // Ends the whole JVM with status 0, so no code after this call runs.
        System.exit(0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.hp.systinet.ifwk.wizard.panels.AbstractPanel#getTitle()
     */
    public String getTitle() {
        return "Complete";
    }

    private void initComponents() {
        rbtext = new JEditorPane();
        HTMLEditorKit ek = new HTMLEditorKit();
        StyleSheet sh = new StyleSheet();
        // The pane's insets, with the left value set to zero, become its margin, which removes the
        // left padding.
        Insets insets = rbtext.getInsets();
        insets.left = 0;
        // Style rules from the CSS_Wizard resource apply to all HTML rendered by this kit.
        sh.addRule(getResourceText("CSS_Wizard"));
        ek.setStyleSheet(sh);
        rbtext.setEditorKit(ek);
        rbtext.setCaretPosition(0);
        rbtext.setEditable(false);
        rbtext.setMargin(insets);

        rbtext.addHyperlinkListener(new PanelLinkListener(this));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Horizontal fill with weightx 1.0 stretches the pane across the panel width, keeping 16
        // pixels free on each side.
        gridBagConstraints.insets = new Insets(0, 16, 0, 16);
        gridBagConstraints.weightx = 1.0;
        add(rbtext, gridBagConstraints);
    }
}
