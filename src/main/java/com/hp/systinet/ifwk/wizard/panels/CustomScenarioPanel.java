/*
 * Wizard panel that lets the user choose which steps of the "Advanced" scenario to run, one
 * checkbox per visible step. activate rebuilds the checkboxes in label order and preselects them
 * from the saved session list or, in install mode, from the "Default" scenario. Checking a box
 * also checks related steps recursively, and a running count of checked boxes enables Next only
 * while it is positive. next joins the checked step names into a comma list, stores it in the
 * session, and rebuilds the current steps and wizard iterator from a CustomScenario. initialize
 * must run before activate, because initComponents creates the contentPanel that activate fills.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.config.ScenarioCfg;
import com.hp.systinet.ifwk.main.CurrentSteps;
import com.hp.systinet.ifwk.main.CustomScenario;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.main.Mode;
import com.hp.systinet.ifwk.main.Scenario;
import com.hp.systinet.ifwk.main.Step;
import com.hp.systinet.ifwk.util.DebugUtils;
import com.hp.systinet.ifwk.util.MnemonicResolver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * The CustomScenarioPanel is a panel for selecting the steps of a custom
 * scenario.
 *
 */
public class CustomScenarioPanel extends AbstractPanel implements ActionListener {

    /**
     * List of steps selected for installation (comma separated step names).
     */
    public static final String PROP_STEPS = "setup.selected.steps";
    private static final long serialVersionUID = 1L;

    /**
     * Holds the checkbox rows and is emptied and refilled on every activate.
     */
    private JPanel contentPanel;
    /**
     * Index i here always matches index i in allVisibleSteps, which is how a box is mapped back to
     * its step.
     */
    private JCheckBox[] checkButtons;
    private Scenario customScenario;
    private List<Step> allVisibleSteps;
    /**
     * Count of checked boxes, kept up to date by increments and decrements rather than recounted;
     * it only drives the Next button.
     */
    private int selected = 0;

    /**
     * Methods called after construction.
     */
    public void initialize() {
        super.initialize();
        initComponents();
    }

    /**
     * Get title for this panel.
     *
     * @return the string
     */
    public String getTitle() {
        return getResourceText("TTL_Custom.Scenario.Panel");
    }

    /**
     * Activate this panel. Initialize the state of the checkboxes.
     *
     * @return the boolean
     */
    public boolean activate() {
        MnemonicResolver mr = new MnemonicResolver();

        Mode mode = Mode.getMode();
        // The scenario is looked up by the fixed name "Advanced"; if it is absent, an error is
        // shown and false is returned.
        customScenario = mode.getScenario("Advanced");
        if (customScenario == null) {
            showErrorMessage(getResourceText("SCENARIO_ERR_CUSTOM", "Advanced", mode.getConfiguration().getName()));
            return false;
        }
        allVisibleSteps = customScenario.getVisibleSteps();
        // sort by label
        Collections.sort(allVisibleSteps, new Comparator<Step>() {
            public int compare(Step o1, Step o2) {
                // String.compareTo is case-sensitive, so a label "beta" sorts after "Zeta"; this
                // order fixes both the on-screen rows and the box-to-step indexes.
                return o1.getLabel().compareTo(o2.getLabel());
            }
        });
        // Clearing first stops rows from piling up when the panel is activated again after going
        // back.
        contentPanel.removeAll();
        checkButtons = new JCheckBox[allVisibleSteps.size()];
        // Row numbers start at 1 and increase by one per checkbox, giving one checkbox per grid
        // row in a single column.
        int y = 1;

        for (int i = 0; i < checkButtons.length; i++) {

            Step step = allVisibleSteps.get(i);
            checkButtons[i] = new JCheckBox();

            checkButtons[i].setBackground(contentPanel.getBackground());
            checkButtons[i].setFont(new Font("Dialog", Font.BOLD, 12));
            checkButtons[i].setForeground(getParentWizard().getColor("CLR_Label.Foreground"));
            checkButtons[i].setText(step.getLabel());
            checkButtons[i].setSelected(false);
            // One resolver instance is used for every label in this activation.
            checkButtons[i].setMnemonic(mr.resolveMnemonic(step.getLabel()));
            checkButtons[i].addActionListener(this);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = y++;
            gridBagConstraints.insets = new Insets(3, 11, 0, 0);
            contentPanel.add(checkButtons[i], gridBagConstraints);
            linkEnterKeyToNextButton(checkButtons[i]);

        }

        // Every new box starts unchecked, so the count restarts at zero before preselection.
        selected = 0;

        // A saved selection takes precedence over the Default scenario; for example, "a,c" selects
        // the boxes whose step names are a and c, and unknown names give -1 and are skipped.
        if (getRuntimeContext().getSessionProperty(PROP_STEPS) != null) {
            // selection was already done
            String[] steps = ((String) getRuntimeContext().getSessionProperty(PROP_STEPS)).split(",");
            for (String step : steps) {
                int pos = getStepPostion(allVisibleSteps, step);
                if (pos > -1) {
                    // setSelected fires no ActionEvent, so preselected boxes do not trigger
                    // autoselectDependentSteps and the count is raised by hand.
                    checkButtons[pos].setSelected(true);
                    selected++;
                }
            }

        } else if (Main.isInstallMode()) {
            // initialize to Default scenario
            Scenario defaultScenario = mode.getScenario("Default");
            // Without a Default scenario, nothing is preselected and Next stays disabled.
            if (defaultScenario != null) {
                List<ScenarioCfg.ScenarioStep> defaultSteps = defaultScenario.getConfiguration().getSteps();
                for (ScenarioCfg.ScenarioStep step : defaultSteps) {
                    int pos = getStepPostion(allVisibleSteps, step.name);
                    if (pos > -1) {
                        checkButtons[pos].setSelected(true);
                        selected++;
                    }
                }
            }

        }

        // Next is enabled only when at least one box ended up checked.
        getParentWizard().setNextEnabled(selected > 0);
        return true;
    }

    /**
     * Get index of the step with required name.
     *
     * @param steps
     * @param name
     * @return the index, or -1 if not found
     */
    private static int getStepPostion(List steps, String name) {
        // Matches on the step name, not its label, and returns the first match.
        for (int i = 0; i < steps.size(); i++) {
            Step step = (Step) steps.get(i);
            if (name.equals(step.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get index of checkbox in checkbox array.
     *
     * @param chkbox
     * @return the index, or -1 if not found
     */
    private int getCheckBoxPostion(JCheckBox chkbox) {

        for (int i = 0; i < checkButtons.length; i++) {
            // Compares by identity, so only the exact checkbox object created in activate is
            // found.
            if (checkButtons[i] == chkbox) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Save the selected steps.
     *
     * @return the boolean
     */
    public boolean next() {
        // Names are joined in checkbox (label) order; for example, checked boxes 0 and 2 named a
        // and c give "a,c".
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < checkButtons.length; i++) {

            if (checkButtons[i].isSelected()) {
                if (buff.length() > 0) {
                    buff.append(',');
                }
                buff.append(allVisibleSteps.get(i).getName());
            }
        }
        String steps = buff.toString();
        // Stored before building the scenario, so a later activate restores this selection even if
        // construction fails.
        getRuntimeContext().setSessionProperty(PROP_STEPS, steps);
        try {
            // The new scenario is built from the Advanced scenario held in the field, and the
            // field is replaced with the result.
            customScenario = new CustomScenario(customScenario, steps.split(","));
            CurrentSteps cSteps = CurrentSteps.getInstance();
            cSteps.init(customScenario);
            // reinit wizard iterator steps
            getParentWizard().getWizardIterator().initSteps(cSteps);

        } catch (IfwkException e) {
            // A build failure is shown to the user and false is returned.
            showErrorMessage(DebugUtils.exceptionToString(e));
            return false;
        }

        return true;
    }

    /**
     * Enable Next button.
     */
    public void back() {
        // Going back always re-enables Next, whatever the current selection.
        getParentWizard().setNextEnabled(true);
    }

    private void initComponents() {
        JLabel usageLabel = new JLabel();
        JTextArea titleLabel = new JTextArea();
        contentPanel = new JPanel();
        JScrollPane scrollPane = new JScrollPane(contentPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Each scroll-arrow click moves 16 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        //fixed size
        scrollPane.setMaximumSize(new Dimension(350, 300));
        // The preferred size matches the maximum, so the list keeps a fixed 350×300 area and
        // scrolls vertically instead of growing.
        scrollPane.setPreferredSize(new Dimension(350, 300));
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        titleLabel.setBackground(getBackground());
        titleLabel.setEditable(false);
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        titleLabel.setForeground(new Color(0, 0, 0));
        titleLabel.setLineWrap(true);
        titleLabel.setText(getResourceText("LBL_Custom.SCENARIO_TITLE"));
        titleLabel.setWrapStyleWord(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The title uses default grid constraints and takes the panel's full width.
        add(titleLabel, gridBagConstraints);

        contentPanel.setLayout(new GridBagLayout());

        contentPanel.setBackground(getBackground());

        usageLabel.setBackground(getBackground());
        usageLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        usageLabel.setForeground(new Color(0, 0, 0));
        usageLabel.setText(getResourceText("LBL_Custom.SCENARIO_Usage"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(11, 0, 0, 0);
        // The usage text sits in row 1 with 11 pixels of space above it.
        add(usageLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The scroll pane holding the checkboxes goes in row 2, below the usage text.
        add(scrollPane, gridBagConstraints);
    }

    /**
     * Auto-check dependent steps when some step is checked.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JCheckBox) {
            JCheckBox chckBox = (JCheckBox) e.getSource();
            // Checking a box cascades to related steps, but unchecking only lowers the count and
            // leaves those steps checked.
            if (chckBox.isSelected()) {
                selected++;
                int pos = getCheckBoxPostion(chckBox);
                // The source is one of checkButtons, so its index maps straight to the step list.
                Step s = allVisibleSteps.get(pos);
                autoselectDependentSteps(s, new HashSet<Step>());
            } else {
                selected--;
            }
            getParentWizard().setNextEnabled(selected > 0);
        }

    }

    /**
     * Select all dependant steps for specific step.
     *
     * @param step
     * @param processed steps already visited
     */
    private void autoselectDependentSteps(Step step, Set<Step> processed) {
        // Set.add returns false for a step already seen, which ends the recursion on cycles and
        // shared steps.
        if (!processed.add(step)) {
            return;
        }
        // In install mode the steps this one depends on are checked; otherwise the steps that
        // depend on it are checked.
        List<Step> dependatns = Main.isInstallMode() ? step.getDependsOn() : step.getDependants();
        for (Step dependant : dependatns) {
            // Related steps that are not visible give -1 and get no checkbox, but their own
            // related steps are still followed below.
            int pos = allVisibleSteps.indexOf(dependant);
            if (pos > -1 && !checkButtons[pos].isSelected()) {
                checkButtons[pos].setSelected(true);
                selected++;
            }

            // Recursion continues even for steps that were already checked, so the whole chain is
            // reached once per step.
            autoselectDependentSteps(dependant, processed);
        }
    }
}
