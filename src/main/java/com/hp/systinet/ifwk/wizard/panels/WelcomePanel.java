/*
 * The wizard's first page: HTML welcome text chosen by install or setup mode, and a name label
 * above a clickable homepage link. The link text areas turn red and change their underline colour
 * while the pointer is over them. Clicking the homepage link starts a browser, through rundll32 on
 * Windows, and elsewhere by trying three browsers that are looked up with "which". next goes
 * through the Java check results and shows their messages; an error-severity result stops the page
 * from advancing.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.checkers.JavaCheckStatus;
import com.hp.systinet.ifwk.main.Main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.MatteBorder;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class WelcomePanel extends AbstractPanel {

    /**
     * Normal and hover colours for the link text areas. The mouse handlers swap both the text
     * colour and the one-pixel bottom border between these two.
     */
    private static final Color LINK_COLOR = Color.blue;
    private static final Color HOVER_LINK_COLOR = Color.red;
    private JTextArea documentationLinkTextArea;
    private JTextArea linkTextArea;

    public void initialize() {
        super.initialize();
        initComponents();
    }

    private void openHomepage() {
        String link = "http://" + getResourceText("LBL_WelcomePanel.SystinetName.Link");
        String osName = System.getProperty("os.name");
        boolean isWin = false;
        if (osName.indexOf("Windows") != -1) {
            isWin = true;
        }
        if (osName.indexOf("dos") != -1) {
            isWin = true;
        }
        if (isWin) {
            try {
                String command = "rundll32 url.dll,FileProtocolHandler " + link;
                Runtime.getRuntime().exec(command);
            } catch (Exception e) {
            }
        } else {
            if (!launchUnixBrowser("mozilla", link)) {
                if (!launchUnixBrowser("konqueror", link)) {
                    if (!launchUnixBrowser("netscape", link)) {
                        showErrorMessage(getResourceText("ERR_BrowserLaunch"));
                    }
                }
            }
        }

    }

    private void openDocumentation() {
    }

    /**
     * Next is always enabled on this page, and activation never fails.
     */
    public boolean activate() {
        getParentWizard().setNextEnabled(true);
        return true;
    }


    /**
     * Entries are visited in the iteration order of the map from getJavaCheckStatus. Messages of
     * entries before the first ERROR entry are still shown. WARNING and any other non-error
     * severity both produce a warning dialog. The method returns false only when an ERROR entry is
     * reached, and iteration stops there.
     */
    public boolean next() {
        boolean result =true;
        Map<JavaCheckStatus, String> jcs = JavaCheckStatus.getJavaCheckStatus();
        for (Map.Entry<JavaCheckStatus, String> checkEntry : jcs.entrySet()) {
            if (checkEntry.getKey().getCheckSeverity() == JavaCheckStatus.CheckSeverity.ERROR) {
                result= false;
                showErrorMessage(checkEntry.getValue());
                break;
            } else if (checkEntry.getKey().getCheckSeverity() == JavaCheckStatus.CheckSeverity.WARNING) {
                showWarningMessage(checkEntry.getValue());
            } else {
                showWarningMessage(checkEntry.getValue());
            }
        }
        return result;
    }

    public String getTitle() {
        return "Welcome";
    }

    /**
     * Looks the browser up with "which" and, if found, opens the link in it.
     */
    public static boolean launchUnixBrowser(String browser, String link) {
        // Becomes true as soon as "which" reports a path, before the launch. A browser that is
        // found therefore counts as success even if starting it throws.
        boolean result = false;
        Process p = null;
        try {
            String command = "which " + browser;
            p = Runtime.getRuntime().exec(command);
            StringBuffer b = new StringBuffer("");
            InputStream in = p.getInputStream();
            // Reads the whole standard output of "which" one byte at a time, casting each byte to
            // a char.
            for (int c; (c = in.read()) != -1; ) {
                b.append((char) c);
            }
            in.close();
            String odpoved = new String(b);
            // Output containing "which: no", or no output at all, means the browser was not found.
            // The output usually ends with a newline, and Runtime.exec(String) splits the command
            // on whitespace, so the command runs as two arguments: the path and the link.
            if (odpoved.indexOf("which: no") == -1 && !odpoved.equals("")) {
                result = true;
                Runtime.getRuntime().exec(odpoved + " " + link);
            }
        } catch (Exception e) {
        } finally {
            // releases the probe and its streams
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }

    /**
     * Only the welcome text and the name and link panel are added to this panel. The welcome text
     * uses the default grid position, and the name and link panel goes at row 3. The documentation
     * text areas and their handlers are built here as well.
     */
    private void initComponents() {
        JPanel documentationLinkPanel = new JPanel();
        JTextArea linkDescriptionTextArea = new JTextArea();
        documentationLinkTextArea = new JTextArea();
        JPanel systinetLinkPanel = new JPanel();
        JLabel nameLabel = new JLabel();
        linkTextArea = new JTextArea();

        // Main.isInstallMode chooses which resource text the HTML pane shows.
        Component c = getTextPanel(getResourceText(Main.isInstallMode() ? "PANEL_INSTALL_WelcomeText" : "PANEL_SETUP_WelcomeText"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 16, 0, 16);
        gridBagConstraints.weightx = 1.0;
        add(c, gridBagConstraints);


        documentationLinkPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
        documentationLinkPanel.setBackground(getBackground());

        linkDescriptionTextArea.setBackground(getBackground());
        linkDescriptionTextArea.setEditable(false);
        linkDescriptionTextArea.setForeground(getParentWizard().getColor("CLR_Label.Foreground"));
        // The trailing space separates the description from the link text that follows it in the
        // flow layout.
        linkDescriptionTextArea.setText(getResourceText("WELCOME_PANEL_docLink1") + ' ');
        linkDescriptionTextArea.setWrapStyleWord(true);
        linkDescriptionTextArea.setSelectedTextColor(getParentWizard().getColor("CLR_Label.Foreground"));
        linkDescriptionTextArea.setSelectionColor(getBackground());


        documentationLinkPanel.add(linkDescriptionTextArea);

        documentationLinkTextArea.setBackground(getBackground());
        documentationLinkTextArea.setEditable(false);
        documentationLinkTextArea.setForeground(LINK_COLOR);
        documentationLinkTextArea.setText(getResourceText("WELCOME_PANEL_docLink2"));
        // A bottom-only MatteBorder, one pixel high, draws the underline in the current link
        // colour. The hover handlers replace it with a border in the matching colour.
        documentationLinkTextArea.setBorder(new MatteBorder(new Insets(0, 0, 1, 0), documentationLinkTextArea.getForeground()));
        documentationLinkTextArea.setSelectedTextColor(HOVER_LINK_COLOR);
        documentationLinkTextArea.setCursor(new Cursor(Cursor.HAND_CURSOR));

        documentationLinkTextArea.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                documentationLinkTextAreaMouseClicked(evt);
            }

            public void mouseExited(MouseEvent evt) {
                documentationLinkTextAreaMouseExited(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                documentationLinkTextAreaMouseEntered(evt);
            }
        });

        documentationLinkPanel.add(documentationLinkTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 16, 0, 16);
        gridBagConstraints.weightx = 1.0;


        // Two rows of equal height: the bold name above the clickable link.
        systinetLinkPanel.setLayout(new GridLayout(2, 1));
        systinetLinkPanel.setBackground(getBackground());

        nameLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        nameLabel.setForeground(getParentWizard().getColor("CLR_Label.Foreground"));
        nameLabel.setText(getResourceText("LBL_WelcomePanel.SystinetName.Name"));
        systinetLinkPanel.add(nameLabel);

        linkTextArea.setBackground(getBackground());
        linkTextArea.setEditable(false);
        linkTextArea.setForeground(LINK_COLOR);
        linkTextArea.setText(getResourceText("LBL_WelcomePanel.SystinetName.Link"));
        linkTextArea.setBorder(new MatteBorder(new Insets(0, 0, 1, 0), linkTextArea.getForeground()));
        linkTextArea.setSelectedTextColor(HOVER_LINK_COLOR);
        linkTextArea.setCursor(new Cursor(Cursor.HAND_CURSOR));

        linkTextArea.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                linkTextAreaMouseClicked(evt);
            }

            public void mouseExited(MouseEvent evt) {
                linkTextAreaMouseExited(evt);
            }

            public void mouseEntered(MouseEvent evt) {
                linkTextAreaMouseEntered(evt);
            }
        });

        systinetLinkPanel.add(linkTextArea);

        // Row 3, anchored to the right edge with an 18-pixel gap above it and a 48-pixel inset on
        // the right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(18, 0, 0, 48);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(systinetLinkPanel, gridBagConstraints);

    }

    private void documentationLinkTextAreaMouseClicked(MouseEvent evt) {
        openDocumentation();
    }

    private void documentationLinkTextAreaMouseExited(MouseEvent evt) {
        documentationLinkTextArea.setForeground(LINK_COLOR);
        documentationLinkTextArea.setBorder(new MatteBorder(0, 0, 1, 0, LINK_COLOR));
    }

    /**
     * Hovering shows HOVER_LINK_COLOR, and the exit handler above restores LINK_COLOR, so the two
     * handlers must stay in pairs.
     */
    private void documentationLinkTextAreaMouseEntered(MouseEvent evt) {
        documentationLinkTextArea.setForeground(HOVER_LINK_COLOR);
        documentationLinkTextArea.setBorder(new MatteBorder(0, 0, 1, 0, HOVER_LINK_COLOR));
    }

    private void linkTextAreaMouseClicked(MouseEvent evt) {
        openHomepage();
    }

    private void linkTextAreaMouseExited(MouseEvent evt) {
        linkTextArea.setForeground(LINK_COLOR);
        linkTextArea.setBorder(new MatteBorder(0, 0, 1, 0, LINK_COLOR));
    }

    /**
     * This pair mirrors the documentation link's handlers, for the homepage link.
     */
    private void linkTextAreaMouseEntered(MouseEvent evt) {
        linkTextArea.setForeground(HOVER_LINK_COLOR);
        linkTextArea.setBorder(new MatteBorder(0, 0, 1, 0, HOVER_LINK_COLOR));
    }

    /**
     * Returns a read-only HTML pane styled by the CSS_Wizard rule. With the caret at position 0
     * the view starts at the top of the text. The margin is the pane's own insets with the left
     * inset set to 0, so the text lines up with the panel's left edge.
     */
    private JEditorPane getTextPanel(String text) {
        JEditorPane rbtext = new JEditorPane();
        HTMLEditorKit ek = new HTMLEditorKit();
        StyleSheet sh = new StyleSheet();
        Insets insets = rbtext.getInsets();
        insets.left = 0;
        sh.addRule(getResourceText("CSS_Wizard"));
        ek.setStyleSheet(sh);
        rbtext.setEditorKit(ek);
        rbtext.setText(text);
        rbtext.setCaretPosition(0);
        rbtext.setEditable(false);

        rbtext.setMargin(insets);
        return rbtext;
    }

}
