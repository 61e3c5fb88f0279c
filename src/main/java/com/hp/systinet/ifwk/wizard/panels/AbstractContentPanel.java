package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.util.GridBagConstraintsExt;
import com.hp.systinet.ifwk.util.MnemonicDecoder;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

/**
 * Base for wizard pages with a bold title in row 0 and a GridBag content panel below it, into
 * which subclasses add their components. Values are saved through storeProperties() on both Next
 * and Back.
 */
public abstract class AbstractContentPanel extends AbstractPanel {

    private static final Font FONT = new Font("Dialog", Font.PLAIN, 12);
    private static final Font FONT_BOLD = new Font("Dialog", Font.BOLD, 12);

    protected JPanel contentPanel;

    /**
     * super.initialize() must run first: it sets the GridBag layout and the background that the
     * title and contentPanel copy, and it needs the parent wizard to be set.
     */
    public void initialize() {
        super.initialize();
        // The content panel goes in the first row that addTitle() leaves free, so an override of
        // addTitle() must return the next unused row.
        int row = addTitle();
        contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setBackground(getBackground());
        // The content panel fills the width but not the height of this panel.
        add(contentPanel, gbcRow(row).setFill(GridBagConstraints.HORIZONTAL));
    }

    /**
     * Puts the title in row 0 and returns 1, the first free row.
     */
    protected int addTitle() {
        int row = 0;
        add(createBoldLabel(getTitle()), gbcTitle(row++));
        return row;
    }

    /**
     * Values are stored before moving on, and Next is never vetoed here.
     */
    public boolean next() {
        storeProperties();
        return true;
    }

    /**
     * Storing on Back keeps values entered on this page when the user returns to it.
     */
    public void back() {
        storeProperties();
    }

    /** store current properties on changes */
    protected abstract void storeProperties();

    /** Adjust component according the panel settings */
    protected void makeUp(JComponent component, Font font) {
        component.setBackground(getBackground());
        component.setFont(font);
        if (getParentWizard() == null)
            throw new IllegalStateException(
                    "makeUp() called from panel constructor - this won't work! Call it from initialize() method.");
        // The foreground comes from the parent wizard, so makeUp() only works after
        // setParentWizard(), i.e. from initialize().
        component.setForeground(getParentWizard().getColor("CLR_Label.Foreground"));
    }

    /** Adjust component according the panel settings */
    protected void makeUp(JComponent component) {
        makeUp(component, FONT);
    }

    /** Create and return new label with default font with given text */
    protected JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        makeUp(label, FONT);
        return label;
    }

    /** Create and return new label with default font and bold with given text */
    protected JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        makeUp(label, FONT_BOLD);
        return label;
    }

    /** Create and return new label based on resource key and associate with specified labelFor */
    protected JLabel createResLabel(String key, JComponent labelFor) {
        MnemonicDecoder md = new MnemonicDecoder(getResourceText(key));
        JLabel label = createLabel(md.getNakedLabel());
        // A '\0' mnemonic means the resource text marks none. The label is linked to labelFor only
        // when both exist, so a key press can move focus to that component.
        if (labelFor != null && md.getMnemonic() != '\0') {
            label.setDisplayedMnemonic(md.getMnemonic());
            label.setLabelFor(labelFor);
        }
        return label;
    }

    /** Create and return new label based on resource key and associate with specified labelFor */
    protected JLabel createResBoldLabel(String key, JComponent labelFor) {
        // This replaces the default font that createLabel() applied.
        JLabel label = createResLabel(key, labelFor);
        label.setFont(FONT_BOLD);
        return label;
    }

    /** Create and return new label based on resource key */
    protected JLabel createResLabel(String key) {
        return createResLabel(key, null);
    }

    /** Create and return new label based on resource key */
    protected JLabel createResBoldLabel(String key) {
        JLabel label = createResLabel(key);
        label.setFont(FONT_BOLD);
        return label;
    }

    /** Create and return new text area with default font and color */
    protected JTextArea createText() {
        return createText(null);
    }

    /** Create and return new text area with default font and color with specified text */
    private JTextArea createText(String text) {
        // This is a read-only, non-focusable, word-wrapped area used as static text, so Tab skips
        // it.
        JTextArea txt = new JTextArea(text);
        makeUp(txt);
        txt.setEditable(false);
        txt.setFocusable(false);
        txt.setLineWrap(true);
        txt.setWrapStyleWord(true);
        return txt;
    }

    /** Create and return new text area with default font and color with specified text */
    protected JTextArea createResText(String key) {
        return createText(getResourceText(key));
    }

    /** Create and return new list with specified model and default font, color */
    protected JList createList(ListModel model) {
        JList list = new JList(model);
        makeUp(list);
        return list;
    }

    /** Update text in specified component acc. to localization */
    protected void updateResText(String key, JLabel component) {
        component.setText(getResourceText(key));
    }

    /** Update text in specified component acc. to localization */
    protected void updateResText(String key, AbstractButton button, Object... params) {
        // The params fill the resource text before the mnemonic marker is decoded.
        MnemonicDecoder m = new MnemonicDecoder(getResourceText(key, params));
        button.setText(m.getNakedLabel());
        // With no mnemonic in the text, the button keeps the mnemonic it had before.
        if (m.getMnemonic() != '\0')
            button.setMnemonic(m.getMnemonic());
    }

    /** Create new radio button with default font and color on background and text */
    protected JRadioButton createRadio(ButtonGroup group) {
        JRadioButton button = new JRadioButton();
        makeUp(button);
        group.add(button);
        // Each new radio is selected, and the ButtonGroup deselects the previous one, so the last
        // radio created in a group starts selected.
        button.setSelected(true);
        return button;
    }

    /** Create new radio button with specified text and group */
    protected JRadioButton createResRadio(String key, ButtonGroup group) {
        JRadioButton button = createRadio(group);
        updateResText(key, button);
        return button;
    }

    /** Create new button with text given by key and action listener specified */
    protected JButton createResButton(String label, ActionListener listener) {
        // Only the font is set here; background and foreground are not taken from the wizard. The
        // label parameter is a resource key.
        JButton button = new JButton();
        button.setFont(FONT);

        MnemonicDecoder md = new MnemonicDecoder(getResourceText(label));
        button.setText(md.getNakedLabel());
        button.setMnemonic(md.getMnemonic());
        button.addActionListener(listener);

        return button;
    }

    /** Create new checkbox with text given */
    protected JCheckBox createCheckBox(String label, ActionListener listener) {
        // The label parameter is a resource key; the foreground is not set from the wizard.
        JCheckBox check = new JCheckBox();
        check.setFont(FONT);
        check.setBackground(getBackground());

        MnemonicDecoder md = new MnemonicDecoder(getResourceText(label));
        check.setText(md.getNakedLabel());
        check.setMnemonic(md.getMnemonic());
        check.addActionListener(listener);

        return check;
    }

    /** Return GridBagConstraints with zero insets with gridy set */
    protected static GridBagConstraintsExt gbcRow(int gridy) {
        // Base constraints: left-aligned and weightx 1.0. The other gbc* helpers start from this
        // and change single fields.
        GridBagConstraintsExt gbc = new GridBagConstraintsExt();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.gridy = gridy;
        return gbc;
    }

    /** Return GridBagConstraints with zero insets with gridy set and anchored right */
    protected static GridBagConstraintsExt gbcRowEast(int gridy) {
        return gbcRow(gridy).setAnchor(GridBagConstraints.EAST);
    }

    /** Return GridBagConstraints with top, left insets with gridy set and anchored right */
    protected static GridBagConstraintsExt gbcRowEastInsets(int gridy, int top, int left) {
        return gbcRow(gridy).setInsets(top, left).setAnchor(GridBagConstraints.EAST);
    }

    /** Return GridBagConstraints with top, left insets with gridy set and anchored left */
    protected static GridBagConstraintsExt gbcRowInsets(int gridy, int top, int left) {
        // This reuses the east variant and then sets the anchor back to WEST.
        return gbcRowEastInsets(gridy, top, left).setAnchor(GridBagConstraints.WEST);
    }

    /** Return GridBagConstraints with top, left insets with gridx, gridy set and anchored left */
    protected static GridBagConstraintsExt gbcColRowInsets(int gridx, int gridy, int top, int left) {
        return gbcColRowEastInsets(gridx, gridy, top, left).setAnchor(GridBagConstraints.WEST);
    }

    /** Return GridBagConstraints with top, left insets with gridx, gridy set */
    protected static GridBagConstraintsExt gbcColRowEastInsets(int gridx, int gridy, int top, int left) {
        GridBagConstraintsExt gbc = gbcRowEastInsets(gridy, top, left);
        gbc.gridx = gridx;
        return gbc;
    }

    /**
     * INFO_INSETS, INPUT_INSETS and BUTTON_INSETS alias these Insets objects, and Insets is
     * mutable, so changing one object's fields changes every alias.
     */
    protected static final Insets TITLE_INSETS = new Insets(3, 0, 2, 0);
    protected static final Insets INFO_INSETS = TITLE_INSETS;
    protected static final Insets INPUT_LABEL_INSETS = new Insets(3, 11, 0, 0);
    protected static final Insets INDENTED_INPUT_LABEL_INSETS = new Insets(3, 25, 0, 0);
    protected static final Insets INPUT_INSETS = INDENTED_INPUT_LABEL_INSETS;
    protected static final Insets RADIO_INSETS = new Insets(1, 11, 0, 0);
    protected static final Insets BUTTON_INSETS = INPUT_LABEL_INSETS;

    /** Returns GridBagConstraings with default title settings */
    protected static GridBagConstraintsExt gbcTitle(int gridy) {
        return gbcRow(gridy).setFill(GridBagConstraints.HORIZONTAL).setInsets(TITLE_INSETS);
    }

    /** Returns GridBagConstraings with default info settings */
    protected static GridBagConstraintsExt gbcInfo(int gridy) {
        return gbcRow(gridy).setFill(GridBagConstraints.HORIZONTAL).setInsets(INFO_INSETS);
    }

    /** Returns GridBagConstraings with default input label settings, anchored right */
    protected static GridBagConstraintsExt gbcInputLabelR(int gridy) {
        return gbcInputLabel(gridy).setAnchor(GridBagConstraints.EAST);
    }

    /** Returns GridBagConstraings with default input label settings */
    protected static GridBagConstraintsExt gbcInputLabel(int gridy) {
        return gbcRow(gridy).setInsets(INPUT_LABEL_INSETS);
    }

    /** Returns GridBagConstraings with default indented input label settings */
    protected static GridBagConstraintsExt gbcIndentedInputLabel(int gridy) {
        return gbcRow(gridy).setInsets(INDENTED_INPUT_LABEL_INSETS);
    }

    /** Returns GridBagConstraings with default input settings */
    protected static GridBagConstraintsExt gbcInput(int gridy) {
        // weightx 50 against a label's 1.0 gives the input most of the spare width. With 102 extra
        // pixels, the label's column gets 2 and the input's gets 100.
        return gbcRow(gridy).setWeightX(50.0).setFill(GridBagConstraints.HORIZONTAL).setInsets(INPUT_INSETS);
    }

    /** Returns GridBagConstraings with default input settings */
    protected static GridBagConstraintsExt gbcInput(int gridy, int rows) {
        // This spans rows rows and also takes spare vertical space, as for multi-line inputs.
        return gbcInput(gridy).setWeightY(1.0).setFill(GridBagConstraints.BOTH).setGridHeight(rows);
    }

    /** Returns GridBagConstraings with default button settings */
    protected static GridBagConstraintsExt gbcButton(int gridy) {
        return gbcRow(gridy).setInsets(BUTTON_INSETS).setFill(GridBagConstraints.HORIZONTAL).setWeightX(10.0);
    }

    /** Returns GridBagConstraings with default radio button settings */
    protected static GridBagConstraintsExt gbcRadio(int gridy) {
        // A radio spans two columns, e.g. a label column and an input column.
        return gbcRow(gridy).setInsets(RADIO_INSETS).setGridWidth(2);
    }

    /** Create and return new text field */
    protected JTextField createTextField(boolean autoSelect) {
        final JTextField text = new JTextField();
        makeUp(text);
        if (autoSelect) {
            autoSelectAll(text);
        }
        return text;
    }

    protected JPasswordField createPasswordField(boolean autoSelect) {
        final JPasswordField passField = new JPasswordField();
        makeUp(passField);
        if (autoSelect) {
            autoSelectAll(passField);
        }
        return passField;
    }

}
