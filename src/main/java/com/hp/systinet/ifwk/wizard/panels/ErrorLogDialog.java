/*
 * Shows an error in a dialog: the message with its newlines turned into spaces, the path of an
 * error log file, a support link, and a toggle that reveals the last lines of that log. The
 * constructor stores its inputs, builds the widgets in initComponents, records the packed size,
 * centres the dialog, loads the log tail and then hides the log panel. Clicking either link starts
 * an outside program, using rundll32 or notepad on Windows and, elsewhere, the first candidate
 * that `which` finds through launchUnixBrowser. The toggle and componentResized share the
 * showingErrorLog, dontResize and lastSize state to split resize changes between the message and
 * log scroll panes.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.util.FileUtils;
import com.hp.systinet.ifwk.util.StringUtils;
import com.hp.systinet.ifwk.wizard.WizardFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

/**
 * Dialog used for displaying of last error information.
 *
 */

public class ErrorLogDialog extends javax.swing.JDialog implements java.awt.event.ComponentListener {

    private static final long serialVersionUID = 1L;

    /**
     * Creates new form ErrorLogDialog
     */
    public ErrorLogDialog(java.awt.Frame parent, boolean modal, String errorMessage, String dialogTitle, String errorLogLocation, WizardFrame wizard) {
        super(parent, modal);
        // Flattening the message to one line lets the text area word-wrap it as a single
        // paragraph.
        this.errorMessage = StringUtils.replace(errorMessage, "\n"," "); //remove lines
        this.dialogTitle = dialogTitle;
        this.errorLogLocation = errorLogLocation;
        this.wizard = wizard;
        // Both captions must be loaded before initComponents, which uses one of them for the
        // button's first label and which the toggle later swaps between.
        showErrorLogCaption = new L10nIFWK("CPT_ErrorLogDialog.ErrorLogButton.Show").getString();
        hideErrorLogCaption = new L10nIFWK("CPT_ErrorLogDialog.ErrorLogButton.Hide").getString();
        // initComponents reads dialogTitle, errorMessage, errorLogLocation and wizard, so the
        // assignments above must come first; it also packs the dialog.
        initComponents();
        // lastSize is the baseline that componentResized subtracts from. It is taken after pack,
        // so the first user resize is measured against the packed size.
        lastSize = getSize();
        setLocationRelativeTo(null);
        // This needs errorLogTextArea, so it must run after initComponents.
        loadErrorLog();
        // showingErrorLog starts false, so the log panel is hidden at first, which matches the
        // "show" caption set on the button.
        errorLogPanel.setVisible(showingErrorLog);
    }
    
    /**
     * Builds two rows in the content pane: messagePanel in row 0 (icon, message, location label
     * and link, support label and link, buttons) and errorLogPanel in row 2. Widgets that later
     * methods change are kept in fields, and the rest are local.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;
        
        JPanel messagePanel = new JPanel();
        JLabel iconLabel = new JLabel();
        JTextArea errorMessageTextArea = new JTextArea();
        JTextArea errorLogLocationTextArea = new JTextArea();
        errorLogLocationTextField = new JTextArea();
        JTextArea mailTextArea = new JTextArea();
        mailTextField = new JTextArea();
        JPanel buttonPanel = new JPanel();
        showErrorLogButton = new JButton();
        JButton closeButton = new JButton();
        errorLogPanel = new JPanel();
        JSeparator errorLogSeparator = new JSeparator();
        JLabel errorLogLabel = new JLabel();
        errorLogScrollPane = new JScrollPane();
        errorLogTextArea = new JTextArea();
        
        getContentPane().setLayout(new java.awt.GridBagLayout());
        
        setTitle(dialogTitle);
        setBackground(wizard.getColor("CLR_Content.Background"));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog();
            }
        });
        
        messagePanel.setLayout(new java.awt.GridBagLayout());
        
        messagePanel.setBackground(this.getBackground());
        iconLabel.setBackground(this.getBackground());
        // Uses the look and feel's standard error icon, so it matches JOptionPane error dialogs.
        iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(12, 12, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        messagePanel.add(iconLabel, gridBagConstraints);
        
        errorMessageTextArea.setBackground(this.getBackground());
        errorMessageTextArea.setEditable(false);
        errorMessageTextArea.setFont(new Font("Dialog", Font.BOLD, 12));
        errorMessageTextArea.setForeground(wizard.getColor("CLR_Label.Foreground"));
        errorMessageTextArea.setLineWrap(true);
        errorMessageTextArea.setText(this.errorMessage);
        errorMessageTextArea.setWrapStyleWord(true);
        // The message scroll pane starts at 400 x 170; componentResized later grows or shrinks its
        // preferred size with the dialog.
        errorScrollPane = new JScrollPane();
        errorScrollPane.setViewportView(errorMessageTextArea);
        errorScrollPane.setMinimumSize(new Dimension(400,170));
        errorScrollPane.setPreferredSize(new Dimension(400,170));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(12, 12, 0, 12);
        gridBagConstraints.weightx = 1;
        messagePanel.add(errorScrollPane, gridBagConstraints);
        
        errorLogLocationTextArea.setBackground(this.getBackground());
        errorLogLocationTextArea.setEditable(false);
        errorLogLocationTextArea.setFont(new Font("Dialog", Font.BOLD, 12));
        errorLogLocationTextArea.setForeground(wizard.getColor("CLR_Label.Foreground"));
        errorLogLocationTextArea.setLineWrap(true);
        errorLogLocationTextArea.setText(new L10nIFWK("LBL_ErrorLogDialog.LocationLabel").getString());
        errorLogLocationTextArea.setWrapStyleWord(true);
        // Making the selection colours the same as the normal colours hides any highlight, so the
        // text area looks like a static label.
        errorLogLocationTextArea.setSelectedTextColor(errorLogLocationTextArea.getForeground());
        errorLogLocationTextArea.setSelectionColor(errorLogLocationTextArea.getBackground());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(11, 16, 0, 12);
        messagePanel.add(errorLogLocationTextArea, gridBagConstraints);
        
        errorLogLocationTextField.setBackground(this.getBackground());
        errorLogLocationTextField.setEditable(false);
        errorLogLocationTextField.setFont(new Font("Dialog", Font.BOLD, 12));
        // Blue text plus a 1-pixel bottom MatteBorder in the same colour draw an underlined
        // hyperlink; the enter and exit handlers swap both to HOVER_LINK_COLOR and back.
        errorLogLocationTextField.setForeground(LINK_COLOR);
        errorLogLocationTextField.setText(errorLogLocation);
        errorLogLocationTextField.setBorder(new MatteBorder(new Insets(0, 0, 1, 0), errorLogLocationTextField.getForeground()));
        // A click opens the log file in an outside viewer through openErroLogInBrowser; enter and
        // exit give the hover effect.
        errorLogLocationTextField.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                errorLogLocationTextFieldMouseClicked();
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                errorLogLocationTextFieldMouseExited();
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                errorLogLocationTextFieldMouseEntered();
            }
                        
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 20, 0, 20);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        messagePanel.add(errorLogLocationTextField, gridBagConstraints);
        
        mailTextArea.setBackground(this.getBackground());
        mailTextArea.setEditable(false);
        mailTextArea.setFont(new Font("Dialog", Font.BOLD, 12));
        mailTextArea.setForeground(wizard.getColor("CLR_Label.Foreground"));
        mailTextArea.setLineWrap(true);
        mailTextArea.setText(new L10nIFWK("LBL_ErrorLogDialog.SupportLabel").getString());
        mailTextArea.setWrapStyleWord(true);
        // Borrows the location area's colours, which are the same background and label foreground,
        // so the selection is hidden the same way.
        mailTextArea.setSelectedTextColor(errorLogLocationTextArea.getForeground());
        mailTextArea.setSelectionColor(errorLogLocationTextArea.getBackground());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(11, 16, 0, 12);
        messagePanel.add(mailTextArea, gridBagConstraints);
        
        mailTextField.setBackground(this.getBackground());
        mailTextField.setEditable(false);
        mailTextField.setFont(new Font("Dialog", Font.BOLD, 12));
        mailTextField.setForeground(LINK_COLOR);
        // openMailInBrowser resolves the same bundle key again when clicked, so the shown text and
        // the opened target come from one entry.
        mailTextField.setText(new L10nIFWK("LBL_ErrorLogDialog.SupportURL").getString());
        mailTextField.setBorder(new MatteBorder(new Insets(0, 0, 1, 0), mailTextField.getForeground()));
        mailTextField.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mailTextFieldMouseClicked();
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                mailTextFieldMouseExited();
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                mailTextFieldMouseEntered();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 20, 0, 20);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        messagePanel.add(mailTextField, gridBagConstraints);
        
        // Weights of 1.0 let messagePanel take all the extra space while the log panel is hidden.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        getContentPane().add(messagePanel, gridBagConstraints);
        
        // A 1 x 2 GridLayout with a 5-pixel gap gives both buttons the same width.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 2, 5, 0));
        
        buttonPanel.setBackground(this.getBackground());
        showErrorLogButton.setText(showingErrorLog ? hideErrorLogCaption : showErrorLogCaption);
        showErrorLogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showErrorLogButtonActionPerformed();
            }
        });
        buttonPanel.add(showErrorLogButton);
        
        closeButton.setText(new L10nIFWK("CPT_ErrorLogDialog.CloseButton").getString());
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed();
            }
        });
        buttonPanel.add(closeButton);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(11, 16, 1, 16);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        // The buttons sit in messagePanel row 5, so they stay below the links and above the log
        // panel whether or not the log is shown.
        messagePanel.add(buttonPanel, gridBagConstraints);
        
        errorLogPanel.setLayout(new java.awt.GridBagLayout());
        
        errorLogPanel.setBackground(this.getBackground());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        errorLogPanel.add(errorLogSeparator, gridBagConstraints);
        
        errorLogLabel.setBackground(this.getBackground());
        errorLogLabel.setForeground(wizard.getColor("CLR_Label.Foreground"));
        errorLogLabel.setText(new L10nIFWK("LBL_ErrorLogDialog.LogLabel").getString());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 12, 12, 12);
        errorLogPanel.add(errorLogLabel, gridBagConstraints);
        
        // The log text area gets no size of its own; the toggle sets the scroll pane's preferred
        // size when showing or hiding it.
        errorLogScrollPane.setViewportView(errorLogTextArea);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 12, 12, 12);
        errorLogPanel.add(errorLogScrollPane, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.gridx = 0;
        // Row 2 puts the log below messagePanel. Both panels have weighty 1.0, so while both are
        // visible any extra height is shared between them.
        gridBagConstraints.gridy = 2;
        getContentPane().add(errorLogPanel, gridBagConstraints);
        
        // Pack the dialog
        pack();
        
        // The dialog listens to itself, so componentResized handles its own size changes.
        addComponentListener(this);
        
    }
    
    private void mailTextFieldMouseClicked() {
        openMailInBrowser();
    }
    
    /**
     * Restores the normal link look when the pointer leaves.
     */
    private void mailTextFieldMouseExited() {
        mailTextField.setForeground(LINK_COLOR);
        mailTextField.setBorder(new MatteBorder(0, 0, 1, 0, LINK_COLOR));
    }
    
    /**
     * Switches text and underline to the hover colour while the pointer is over the link.
     */
    private void mailTextFieldMouseEntered() {
        mailTextField.setForeground(HOVER_LINK_COLOR);
        mailTextField.setBorder(new MatteBorder(0, 0, 1, 0, HOVER_LINK_COLOR));
    }
    
    private void errorLogLocationTextFieldMouseClicked() {
        openErroLogInBrowser();
    }
    
    private void errorLogLocationTextFieldMouseExited() {
        errorLogLocationTextField.setForeground(LINK_COLOR);
        errorLogLocationTextField.setBorder(new MatteBorder(0, 0, 1, 0, LINK_COLOR));
    }
    
    private void errorLogLocationTextFieldMouseEntered() {
        errorLogLocationTextField.setForeground(HOVER_LINK_COLOR);
        errorLogLocationTextField.setBorder(new MatteBorder(0, 0, 1, 0, HOVER_LINK_COLOR));
    }
    
    private void closeButtonActionPerformed() {
        closeDialog();
    }
    
    /**
     * Flips the log view and resizes the dialog by 200 pixels in width and ERROR_LOG_HEIGHT in
     * height. For example, 500 x 300 becomes 700 x 670 when shown and returns to 500 x 300 when
     * hidden.
     */
    private void showErrorLogButtonActionPerformed() {
        showingErrorLog = !showingErrorLog;
        Dimension dimension = this.getSize();
        // Set before setSize so that the resize event it causes is consumed by componentResized,
        // which then only clears the flag and records lastSize instead of splitting the change
        // between panes.
        dontResize = true;
        if (showingErrorLog) {
            showErrorLogButton.setText(hideErrorLogCaption);
            errorLogPanel.setVisible(true);
            
            this.setSize((int)(dimension.getWidth()+200), (int)(dimension.getHeight() + ERROR_LOG_HEIGHT));
            // Reserves 400 x ERROR_LOG_HEIGHT for the log pane, which undoes any preferred size
            // that componentResized set during an earlier showing.
            errorLogScrollPane.setMinimumSize(new Dimension(400,ERROR_LOG_HEIGHT));
            errorLogScrollPane.setPreferredSize(new Dimension(400,ERROR_LOG_HEIGHT));
        } else {
            showErrorLogButton.setText(showErrorLogCaption);
            errorLogPanel.setVisible(false);
            this.setSize((int)(dimension.getWidth()-200), (int)(dimension.getHeight() - ERROR_LOG_HEIGHT));
            // Shrinks the hidden pane's preferred size to 1 x 1; the next showing sets it back to
            // full size.
            errorLogScrollPane.setMinimumSize(new Dimension(1,1));
            errorLogScrollPane.setPreferredSize(new Dimension(1,1));
        }
        // Re-lays out the dialog with the new visibility and preferred sizes.
        this.validate();
        this.repaint();
        
    }
    
    /** Closes the dialog */
    private void closeDialog() {
        // Used by both the Close button and the window-closing handler; dispose frees the dialog's
        // native resources after hiding it.
        setVisible(false);
        dispose();
    }
    
    private void loadErrorLog() {
        // only the last LAST_LINES lines are kept, in a ring buffer
        String[] lastLines = new String[LAST_LINES];
        int last = 0;
        
        BufferedReader log;
        try {
            log = new BufferedReader(new InputStreamReader(new FileInputStream(errorLogLocation),
                    "UTF-8"));
            // The area is cleared only once the file has opened; on an open failure the error text
            // is appended to whatever the area held.
            errorLogTextArea.setText("");

            try {
                String line;
                while ((line = log.readLine()) != null) {
                    lastLines[last] = line;
                    last = (last + 1) % LAST_LINES;
                }
            } finally {
                // Closes the file even if readLine throws; that exception then reaches the outer
                // catch, which appends the localized error, and the lines read so far are still
                // printed after it.
                log.close();
            }

        } catch (Exception e) {
            errorLogTextArea.append(new L10nIFWK("LBL_ErrorLogDialog.Err", e.getMessage()).getString());
        }
        
        StringBuffer bucket=new StringBuffer();
        // The platform line separator is used between lines, and also after the last one.
        String sep=System.getProperty("line.separator");
        if (lastLines[last]!=null) {
            bucket.append("...").append(sep);
            for (int i=last; i<LAST_LINES; i++) {
                bucket.append(lastLines[i]).append(sep);
            }
        }
        
        for (int i=0; i<last; i++) {
            bucket.append(lastLines[i]).append(sep);
        }
        
        errorLogTextArea.append(bucket.toString());
        // append leaves the caret at the end; moving it to 0 scrolls the view back to the first
        // shown line.
        errorLogTextArea.setCaretPosition(0);
    }
    
    /**
     * os.name counts as Windows when it contains "Windows" or "dos" (case-sensitive). On Windows
     * the link goes to rundll32 and any failure is ignored. Elsewhere mozilla, konqueror and
     * netscape are tried in that order, stopping at the first one launchUnixBrowser reports as
     * found.
     */
    private void openMailInBrowser() {
        String osName = System.getProperty( "os.name" );
        boolean isWin = false;
        if ( osName.indexOf("Windows") != -1 ) {
            isWin = true;
        }
        if ( osName.indexOf("dos") != -1 ) {
            isWin = true;
        }
        if (isWin) {
            try {
                // Runtime.exec(String) splits this command string on whitespace into the program
                // and its arguments.
                String command = "rundll32 url.dll,FileProtocolHandler " + (new L10nIFWK("LBL_ErrorLogDialog.SupportURL"));
                System.out.println(command);
                Runtime.getRuntime().exec(command);
            } catch (Exception e) {
            }
        } else {
            if (!launchUnixBrowser("mozilla", (new L10nIFWK("LBL_ErrorLogDialog.SupportURL")).getString())) {
                if (!launchUnixBrowser("konqueror", (new L10nIFWK("LBL_ErrorLogDialog.SupportURL")).getString())) {
                    launchUnixBrowser("netscape", (new L10nIFWK("LBL_ErrorLogDialog.SupportURL")).getString());
                }
            }
        }
    }
    
    /**
     * On Windows the file is opened in notepad through cmd /c. The array form keeps a path with
     * spaces as one argument, and errors are ignored. Elsewhere $PAGER is used, then $EDITOR, and
     * only if both are empty vi, emacs, mcedit and joe in turn. A non-empty $PAGER or $EDITOR that
     * fails does not lead on to the later candidates.
     */
    private void openErroLogInBrowser() {
        String osName = System.getProperty( "os.name" );
        boolean isWin = false;
        if ( osName.indexOf("Windows") != -1 ) {
            isWin = true;
        }
        if ( osName.indexOf("dos") != -1 ) {
            isWin = true;
        }
        if (isWin) {
            try {
                String[] cmd={"cmd", "/c", "notepad", errorLogLocation};
                Runtime.getRuntime().exec(cmd);
            } catch (Exception e) {
            }
        } else {
            // Try viewer named by $PAGER
            String viewer = FileUtils.getEnvProperty("PAGER", "");
            // An empty value moves on to $EDITOR.
            if (viewer.length() > 0) {
                launchUnixBrowser(viewer, errorLogLocation);
            } else {
                // Try editor named by $EDITOR
                viewer=FileUtils.getEnvProperty("EDITOR", "");
                if (viewer.length() > 0) {
                    launchUnixBrowser(viewer, errorLogLocation);
                } else if (!launchUnixBrowser("vi", errorLogLocation)) {
                    // vi not found, try emacs
                    if (!launchUnixBrowser("emacs", errorLogLocation)) {
                        // emacs not found, try mcedit
                        if (!launchUnixBrowser("mcedit", errorLogLocation)) {
                            // mcedit not found, try joe
                            launchUnixBrowser("joe", errorLogLocation);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Runs `which browser`, reads its standard output to the end, and treats output that is
     * non-empty and lacks "which: no" as found. It then starts the program with link as a separate
     * argument. result is set before that launch, so a launch that throws still returns true; an
     * exception before that point returns false.
     */
    private boolean launchUnixBrowser(String browser, String link) {
        boolean result = false;
        Process child = null;
        try {
            String command = "which " + browser;
            // The command that you want executed
            child = Runtime.getRuntime().exec(command);
            // Get the input stream and read from it
            StringBuffer b = new StringBuffer("");
            java.io.InputStream in = child.getInputStream();
            int c;
            while ((c = in.read()) != -1) {
                b.append((char) c);
            }
            in.close();
            // Holds the whole output of `which`, built one byte at a time as chars.
            String odpoved = new String(b);
            if  (odpoved.indexOf("which: no")== -1 && !(odpoved.equals(""))) {
                result = true;
                Runtime.getRuntime().exec(new String[]{browser, link});
            }
        } catch (Exception e) {
        } finally {
            // releases the probe and its streams
            if (child != null) {
                // Ends the `which` process whether or not the probe succeeded.
                child.destroy();
            }
        }
        return result;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private String errorMessage;
    
    /**
     * Window title, applied in initComponents.
     */
    private String dialogTitle;
    
    /**
     * Log file path: read by loadErrorLog, shown in the link, and passed to the viewer.
     */
    private String errorLogLocation;
    
    /**
     * Supplies the theme colours looked up by key in initComponents.
     */
    private WizardFrame wizard;
    
    /**
     * Whether the log panel is shown. It is flipped by the toggle and decides in componentResized
     * how a size change is split.
     */
    private boolean showingErrorLog = false;
    
    private JScrollPane errorLogScrollPane;
    
    private JTextArea errorLogLocationTextField;
    
    private JTextArea mailTextField;
    
    private JPanel errorLogPanel;
    
    private JTextArea errorLogTextArea;
    
    private JButton showErrorLogButton;
    
    private String showErrorLogCaption;
    
    private String hideErrorLogCaption;
    
    /**
     * Scroll pane around the message; componentResized changes its size and preferred size.
     */
    private JScrollPane errorScrollPane;
    
    /**
     * Dialog size at the previous resize event, used as the base for the next delta.
     */
    private Dimension lastSize;
    
    /**
     * One-shot flag: set by the toggle before its own setSize and cleared by the next
     * componentResized, which then skips redistribution.
     */
    private boolean dontResize=false;
    
    /**
     * Pixels added to the dialog height, and used as the log pane's preferred height, when the log
     * is shown.
     */
    private static final int ERROR_LOG_HEIGHT=370;
    private static final Color LINK_COLOR=Color.blue;
    private static final Color HOVER_LINK_COLOR=Color.red;
    /**
     * Ring buffer size in loadErrorLog; older lines are dropped.
     */
    private static final int LAST_LINES=500;
    // End of variables declaration//GEN-END:variables
    
    public void componentHidden(java.awt.event.ComponentEvent e) {
    }
    
    public void componentMoved(java.awt.event.ComponentEvent e) {
    }
    
    /**
     * Splits the size change since lastSize between the panes and stores it as their preferred
     * size so that validate keeps it. With the log shown, growing by 90 x 60 adds 30 x 20 to the
     * message pane and 60 x 40 to the log pane; with it hidden, the message pane takes all 90 x
     * 60. lastSize is updated in both branches.
     */
    public void componentResized(ComponentEvent e) {        
        Dimension newSize = this.getSize();
        if(!dontResize)
        {
            double rh = newSize.getHeight() - lastSize.getHeight();
            double rw = newSize.getWidth() - lastSize.getWidth();
            if (showingErrorLog) {
                Dimension d = errorScrollPane.getSize();
                d.setSize(d.getWidth()+rw/3, d.getHeight()+rh/3);
                errorScrollPane.setSize(d);
                errorScrollPane.setPreferredSize(d);

                d = errorLogScrollPane.getSize();
                d.setSize(d.getWidth()+rw*2/3, d.getHeight()+rh*2/3);
                errorLogScrollPane.setSize(d);
                errorLogScrollPane.setPreferredSize(d);
            } else {
                Dimension d = errorScrollPane.getSize();
                d.setSize(d.getWidth()+rw, d.getHeight()+rh);
                errorScrollPane.setSize(d);
                errorScrollPane.setPreferredSize(d);
            }
            this.validate();
            this.repaint();
        }
        else
        {
            dontResize = false;
        }
        lastSize = newSize;

    }
    
    public void componentShown(java.awt.event.ComponentEvent e) {
    }
    
}
