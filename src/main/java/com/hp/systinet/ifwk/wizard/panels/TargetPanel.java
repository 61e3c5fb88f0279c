/*
 * A wizard page where the user chooses the installation directory, either by typing it or through
 * a directory chooser. Each edit of the text field copies non-empty text into dest and turns the
 * wizard's Next button on or off. activate fills the field from the runtime context's
 * install.location, or from the wizard default when that is unset. next resolves the path, checks
 * that the first missing directory can be created and hold a readable zip, and rejects a non-empty
 * directory. On success it records the location and gives the progress panel an Unpacker for the
 * distribution's source jar.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.ifaces.ICaller;
import com.hp.systinet.ifwk.ifaces.IProgressPanel;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.util.MnemonicDecoder;
import com.hp.systinet.ifwk.util.Syncer;
import com.hp.systinet.ifwk.util.Unpacker;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TargetPanel extends AbstractPanel {


    private static final long serialVersionUID = 1L;
    /**
     * Last non-empty text of the field. It is set by targetFieldTextChanged, replaced by its
     * resolved form in next, and stored as install.location by back and next. Clearing the field
     * leaves the previous value here.
     */
    private String dest = "";
    /**
     * Receives the unpack job in next. It stays null with the no-argument constructor, so next
     * needs a panel built with the one-argument constructor.
     */
    private ProgressPanel progressPanel;
    private JTextField targetField;

    public TargetPanel() {
        super();
    }

    public TargetPanel(ProgressPanel pp) {
        super();
        progressPanel = pp;
    }

    public void initialize() {
        super.initialize();
        initComponents();
    }

    public ProgressPanel getProgressPanel() {
        return progressPanel;
    }

    public String getTitle() {
        return getResourceText("TARGET_PANEL_TITLE");
    }


    /**
     * Lays out a grid: the bold label spans both columns of row 0, and row 1 holds the stretching
     * text field and the Browse button. The finished content panel is then added to this panel at
     * row 1.
     */
    private void initComponents() {
        JPanel contentPanel = new JPanel();
        JLabel targetLabel = new JLabel();
        targetField = new JTextField();
        JButton browseButton = new JButton();

        // set hook for Enter as next button
        linkEnterKeyToNextButton(targetField);

        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setBackground(getBackground());
        targetLabel.setFocusable(true);
        targetLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        targetLabel.setForeground(new Color(0, 0, 0));
        targetLabel.setLabelFor(targetField);

        // The decoder splits the resource text into the visible label and its mnemonic key.
        // Because the label is tied to targetField, pressing the mnemonic moves focus to the
        // field.
        MnemonicDecoder md = new MnemonicDecoder(getResourceText("INSTALL_STANDALONE_InstallationDir"));
        targetLabel.setText(md.getNakedLabel());
        targetLabel.setDisplayedMnemonic(md.getMnemonic());
        targetLabel.setLabelFor(targetField);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        contentPanel.add(targetLabel, gridBagConstraints);

        // Inserts, removals and attribute changes all run targetFieldTextChanged, so dest and the
        // Next button follow every keystroke and every setText.
        targetField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent evt) {
                targetFieldTextChanged();
            }

            public void removeUpdate(DocumentEvent evt) {
                targetFieldTextChanged();
            }

            public void insertUpdate(DocumentEvent evt) {
                targetFieldTextChanged();
            }
        });
        autoSelectAll(targetField);
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        contentPanel.add(targetField, gridBagConstraints);

        browseButton.setFont(new Font("Dialog", Font.PLAIN, 12));

        md = new MnemonicDecoder(getResourceText("COMMON_BTN_browse"));
        browseButton.setMnemonic(md.getMnemonic());
        browseButton.setText(md.getNakedLabel());

        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 6, 0, 0);
        contentPanel.add(browseButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(contentPanel, gridBagConstraints);

    }

    /**
     * Opens a directories-only chooser at dest, or at its parent when dest does not exist yet. It
     * goes up one level only: typing "/opt/new/app" when only /opt/new exists starts the chooser
     * at /opt/new.
     */
    private void browseButtonActionPerformed() {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        File destf = new File(dest);
        if (!destf.exists()) {
            if (destf.getParentFile() != null) {
                destf = destf.getParentFile();
            }
        }
        fc.setCurrentDirectory(destf);
        fc.setEnabled(true);
        int returnValue = fc.showOpenDialog(this);

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            String selectedPath = fc.getSelectedFile().getAbsolutePath();
            // A selected path ending in a separator loses that character, so "C:\" is put in the
            // field as "C:".
            if (selectedPath.endsWith(File.separator)) {
                targetField.setText(selectedPath.substring(0, selectedPath.length() - 1));
            } else {
                targetField.setText(selectedPath);
            }
        }
    }

    /**
     * A location stored earlier by next or back takes priority over the wizard default, so
     * returning to this page shows the user's last choice. After the field is filled, the Next
     * state is re-evaluated and focus moves to the field.
     */
    public boolean activate() {
        if (getRuntimeContext().getProperty("install.location") != null) {
            setSelectedPath(getRuntimeContext().getProperty("install.location"));
        } else {
            setSelectedPath(getParentWizard().getDefaultInstallationDir());
        }
        targetFieldTextChanged();
        targetField.grabFocus();
        return true;
    }

    /**
     * Returns true to let the wizard advance. The creation check runs first and deletes whatever
     * it created, so a directory that did not exist before still passes the non-empty check.
     */
    public boolean next() {
        // The trimmed text is passed through Main.resolveInstallDir and overwrites dest. The
        // runtime property, the wasp.location system property and the distribution's source path
        // all receive this resolved form.
        dest = Main.resolveInstallDir(dest.trim());
        if (checkInstallDirCreation(dest) && checkPreviousDistribution(dest)) {
            getRuntimeContext().setProperty("install.location", dest);
            System.setProperty("wasp.location", dest);
            // The progress panel runs the Unpacker, which takes the distribution's source jar and
            // the target directory, and setNextOnSuccess makes the panel advance once it succeeds.
            progressPanel.setCaller(new Unpacker(getParentWizard().getDistribution().getSourceJar(), dest));
            progressPanel.setLabel(getResourceText("Progress_Panel_Unpacking"));
            progressPanel.setNextOnSuccess(true);

            getParentWizard().getDistribution().setSourcePath(dest);
        }
        else {
            // In dev mode a failed check still advances with the same settings as the success
            // path. The caller's execute does nothing, so nothing is unpacked, and no progress
            // label is set.
            if(Main.isDevMode()) {
                getRuntimeContext().setProperty("install.location", dest);
                System.setProperty("wasp.location", dest);
                progressPanel.setCaller(new ICaller() {
                    public void execute(IProgressPanel progressPanel, Syncer syncer) {
                    }

                });
                progressPanel.setNextOnSuccess(true);

                getParentWizard().getDistribution().setSourcePath(dest);
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the current dest so that activate shows it again when the user comes back to this
     * page.
     */
    public void back() {
        getRuntimeContext().setProperty("install.location", dest);
    }

    /**
     * Set displayed path (installation dir)
     *
     * @param path
     */
    public void setSelectedPath(String path) {
        targetField.setText(path);
    }

    /**
     * Get current text in field (installation dir)
     *
     * @return Current installation dir
     */
    public String getSelectedPath() {
        return targetField.getText();
    }

    /**
     * Get absolute path of current text in field (installation dir)
     *
     * @return Current installation dir
     */
    public String getSelectedAbsolutePath() {
        // A relative path in the field is resolved against the process's working directory.
        File f = new File(targetField.getText());
        return f.getAbsolutePath();
    }

    /**
     * An empty field disables Next and leaves dest unchanged. Any other text enables Next and
     * becomes the new dest.
     */
    private void targetFieldTextChanged() {
        if ((targetField.getText().length() == 0) || (targetField.getText() == null)) {
            getParentWizard().setNextEnabled(false);
        } else {
            getParentWizard().setNextEnabled(true);
            dest = targetField.getText();
        }
    }

    /**
     * Rejects an existing directory that has at least one entry. A missing path passes. A path
     * where list() returns null, such as a plain file or an unreadable directory, also passes.
     */
    private boolean checkPreviousDistribution(String absolutePath) {
        File checkDir = new File(absolutePath);
        if (checkDir.exists() && checkDir.list() != null && checkDir.list().length > 0) {
            String errorMessage = getResourceText("WARN_not_empty") + "\n";
            showErrorMessage(errorMessage);
            return false;
        }
        return true;
    }

    private boolean checkInstallDirCreation(String absolutePath) {
        // creates the first missing directory of the path and checks that a zip file
        // written there can be read back (fails for some characters in the path)
        StringTokenizer pt = new StringTokenizer(absolutePath, File.separator);
        // Every prefix starts at the root, which is the leading separator or the drive. The tokenizer
        // drops empty pieces, so "/opt//app" yields the prefixes "/opt" and then "/opt/app", and
        // "C:\app" yields "C:" and then "C:\app".
        StringBuffer createPath = new StringBuffer(absolutePath.startsWith(File.separator) ? File.separator : "");
        // The loop stops at the first prefix that does not exist: it creates that directory, tests
        // a zip inside it, removes both and returns, so deeper levels are never created here. With
        // only /opt existing, "/opt/new/app" tests and removes /opt/new, then returns true. If
        // every prefix exists, the method returns true.
        while (pt.hasMoreTokens()) {
            createPath.append(pt.nextToken());

            File t = new File(createPath.toString());
            if (!t.exists()) {
                // mkdirs returning false means the directory could not be created. The error
                // message names the full requested path, not just the prefix that failed.
                if (t.mkdirs()) {
                    // no exception yet, let's test if we can create zip and read back file from it
                    File z = new File(t, "test.zip");
                    // createZip's boolean is not checked here. If the write failed, opening the
                    // file below throws an IOException and is reported as a character problem.
                    createZip(z);

                    ZipFile zf = null;
                    try {
                        zf = new ZipFile(z, ZipFile.OPEN_READ);
                        zf.close();
                    } catch (IOException e) {
                        showErrorMessage(new L10nIFWKPanel(this, "ERROR_characters_install_dir", absolutePath).getString());
                        return false;
                    } finally {
                        // This runs on both outcomes, so the probe file and the new directory are
                        // gone before the method returns. Deleting z first leaves t empty, so
                        // t.delete can remove it.
                        z.delete();
                        t.delete();
                    }
                    return true;
                } else {
                    showErrorMessage(new L10nIFWKPanel(this, "ERROR_cannot_create_install_dir", absolutePath).getString());
                    return false;
                }
            }
            // The separator is added back after each existing prefix so that the next token
            // extends the path instead of being joined onto the last name.
            createPath.append(File.separator);
        }
        return true;
    }


    /**
     * Writes a jar holding a single entry "test.txt" with two bytes of content. Closing the stream
     * writes the central directory, which ZipFile needs in order to open the archive. Returns
     * false if any IOException occurs.
     */
    private boolean createZip(File zipFile) {
        try {
            JarOutputStream jar = null;
            try {
                jar = new JarOutputStream(new FileOutputStream(zipFile));

                ZipEntry e = new ZipEntry("test.txt");
                jar.putNextEntry(e);
                jar.write("42".getBytes());
                jar.closeEntry();
            } finally {
                if (jar != null) {
                    jar.close();
                }
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
