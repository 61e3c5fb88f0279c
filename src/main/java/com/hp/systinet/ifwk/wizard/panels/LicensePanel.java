/*
 * Shows a read-only license text in a scroll pane, a clickable link to a PDF copy of the license,
 * and accept/decline radio buttons that control the wizard's Next button. initialize builds the
 * widgets once. activate reloads the license text from the distribution each time the panel is
 * shown, then matches Next to the accept button's state. Clicking the link extracts the PDF
 * through the license factory and opens its file URL with an external program chosen by operating
 * system. setWaitCursor switches the link and wizard cursors around both slow steps.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.main.LicenseFactory;
import com.hp.systinet.ifwk.util.DebugUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.MatteBorder;

/**
 * License panel of the wizard.
 */
public class LicensePanel extends AbstractContentPanel {

    // link color
    private static final Color LINK_COLOR = Color.blue;
    // hover link color
    private static final Color HOVER_LINK_COLOR = Color.red;

    /**
     * Filled by setLicenseText from activate; it is neither editable nor focusable, so the user
     * can only scroll it.
     */
    private JTextArea license;
    /**
     * Text area styled as a hyperlink: blue with a one-pixel bottom border, and both switch to red
     * while the mouse is over it.
     */
    private JTextArea pdfLink;

    /**
     * Kept as a field because activate reads its selection to decide whether Next is enabled.
     */
    private JRadioButton accept;

    public String getTitle() {
        return getResourceText("LBL_LicensePanel");
    }

    /**
     * Initializes GUI.
     */
    public void initialize() {
        super.initialize();
        int row = 0;

        // antialiased JTextArea
        license = new JTextArea() {
            // Turns on text antialiasing and quality rendering before the normal paint, so the
            // small bold font is drawn smoothly.
            protected void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);
                super.paintComponent(g2d);
            }
        };
        makeUp(license);
        license.setEditable(false);
        license.setFocusable(false);
        license.setLineWrap(false);
        license.setRows(4);
        license.setFont(new Font("SansSerif", Font.BOLD, 10));

        // The size limits sit on the scroll pane rather than the text area: 350 pixels wide, 350
        // tall by preference and at most 500 tall.
        JScrollPane scrollPane = new JScrollPane(license);
        scrollPane.setMaximumSize(new Dimension(350, 500));
        scrollPane.setPreferredSize(new Dimension(350, 350));
        contentPanel.add(scrollPane, gbcTitle(row++));

        pdfLink = createResText("LNK_LicensePanel.OtherLanguages");
        pdfLink.setLineWrap(false);
        pdfLink.setForeground(LINK_COLOR);
        pdfLink.setText(getResourceText("LNK_LicensePanel.OtherLanguages"));
        // The bottom matte border works as an underline in the current link color; the mouse
        // handlers replace it so it follows the hover color.
        pdfLink.setBorder(new MatteBorder(new Insets(0, 0, 1, 0), pdfLink.getForeground()));
        pdfLink.setSelectedTextColor(HOVER_LINK_COLOR);
        pdfLink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                openPDF();
            }

            public void mouseExited(MouseEvent evt) {
                pdfLink.setForeground(LINK_COLOR);
                pdfLink.setBorder(new MatteBorder(0, 0, 1, 0, LINK_COLOR));
            }

            public void mouseEntered(MouseEvent evt) {
                pdfLink.setForeground(HOVER_LINK_COLOR);
                pdfLink.setBorder(new MatteBorder(0, 0, 1, 0, HOVER_LINK_COLOR));
            }
        });
        // NONE fill keeps the link at its text width, so the underline and hover area do not
        // stretch across the row.
        contentPanel.add(pdfLink, gbcTitle(row++).setFill(GridBagConstraints.NONE)
                .setWeightX(10));

        // radio buttons
        ButtonGroup group = new ButtonGroup();

        accept = createResRadio("CPT_LicensePanel.AcceptLicense", group);
        // Accept enables Next and the other button disables it; sharing one ButtonGroup lets only
        // one of them be selected.
        accept.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                getParentWizard().setNextEnabled(true);
            }
        });
        JRadioButton doNot = createResRadio("CPT_LicensePanel.DoNotAcceptLicense", group);
        doNot.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                getParentWizard().setNextEnabled(false);
            }
        });

        contentPanel.add(accept, gbcRadio(row++).setInsets(11, 0));
        contentPanel.add(doNot, gbcRadio(row).setInsets(0, 0));
        // Pressing Enter on the accept button acts like Next.
        linkEnterKeyToNextButton(accept);

        // Gives the link its hand cursor from the start.
        setWaitCursor(false);
    }

    /**
     * true shows a busy cursor on both the link and the whole wizard; false restores the hand over
     * the link and the default cursor elsewhere.
     */
    private void setWaitCursor(boolean wait) {
        if(wait) {
            pdfLink.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            getParentWizard().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            pdfLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            getParentWizard().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * @return true
     */
    public boolean activate() {
        setWaitCursor(true);
        getParentWizard().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Reads the license text file from the distribution; on failure the exception text
            // fills the area instead, so the panel still activates.
            String licenseText = new LicenseFactory()
                    .getLicense(getParentWizard().getDistribution(), "distribution/tsg-eula-license.txt")
                    .getLicenseText();
            setLicenseText(licenseText);
        } catch (IfwkException e) {
            setLicenseText(DebugUtils.exceptionToString(e));
        }
        setWaitCursor(false);
        // Next is enabled only while accept is selected, so a choice made earlier still holds when
        // the user comes back to this panel.
        getParentWizard().setNextEnabled(accept.isSelected());
        accept.grabFocus();
        return true;
    }

    private void openPDF() {
        setWaitCursor(true);

        // Gets the PDF from the distribution as a local file.
        final File pdfFile = new LicenseFactory()
                .getLicenseFile(getParentWizard().getDistribution(),
                                "distribution/TSG_EULA_International.pdf",
                                "TSG_EULA_International", ".pdf");

        String link = null;
        try {
            link = pdfFile.toURL().toExternalForm();
        } catch (MalformedURLException ignore) {
        }

        // An os.name containing Windows or dos selects the Windows route; any other value is
        // handled as Unix-like.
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
                // Hands the file URL to the Windows URL protocol handler, which opens it with the
                // application registered for it; launch errors are ignored.
                String[] command = {"rundll32", "url.dll,FileProtocolHandler", link};
                Runtime.getRuntime().exec(command);
            } catch (Exception ignore) {
            }
        } else { //assume Unix or Linux
            // Tries three browser commands in turn, stopping at the first that
            // WelcomePanel.launchUnixBrowser reports as found; if none is found, an error message
            // is shown.
            boolean found = false;
            found = WelcomePanel.launchUnixBrowser("mozilla", link);
            if (!found) {
                found = WelcomePanel.launchUnixBrowser("konqueror", link);
            }
            if (!found) {
                found = WelcomePanel.launchUnixBrowser("netscape", link);
            }
            if (!found) {
                showErrorMessage(getResourceText("ERR_BrowserLaunch"));
            }
        }

        setWaitCursor(false);
    }

    /**
     * Moving the caret back to the start makes the scroll pane show the top of the text after
     * setText.
     */
    private void setLicenseText(String licenseText) {
        license.setText(licenseText);
        license.setCaretPosition(0);
    }

    /**
     * No properties are stored.
     */
    protected void storeProperties() {
    }
}
