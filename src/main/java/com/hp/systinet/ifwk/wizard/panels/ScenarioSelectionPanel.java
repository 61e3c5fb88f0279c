/*
 * Lets the user pick one of the current mode's scenarios from radio buttons, each followed by its
 * description, and loads the chosen scenario's steps. activate rebuilds the buttons every time it
 * runs, offering only the scenarios whose conditions pass against the runtime properties. It
 * preselects the button named in the session, or else the configured default. next and back store
 * the choice in the session, so coming back to the panel restores it. loadScenario fills the
 * CurrentSteps singleton and, for every scenario except "Advanced", re-initializes the wizard
 * iterator's steps from it.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.config.ScenarioCfg;
import com.hp.systinet.ifwk.main.CurrentSteps;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.main.Mode;
import com.hp.systinet.ifwk.main.Scenario;
import com.hp.systinet.ifwk.util.MnemonicResolver;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class ScenarioSelectionPanel extends AbstractPanel {

	private static final long serialVersionUID = 1L;

	private JRadioButton[] radioButtons;
	/**
	 * Set in activate; loadScenario relies on it being set first.
	 */
	private Mode mode;
	private JPanel contentPanel;
	public static final String PROP_SELECTED_SCENARIO = "setup.selected.scenario";
	public static final String PROP_SCENARIO_NAME = "setup.scenario.name";
	public static final String CUSTOM = "custom";

	/**
	 * The scenarios that passed their condition; index i matches radioButtons[i] and the index
	 * stored by next.
	 */
	private List<Scenario> scenarios;

	public void initialize() {
		super.initialize();
		initComponents();
	}
	
	@Override
	public String getTitle() {
		return getResourceText("SCENARIO_PANEL_TITLE");
	}


	public boolean activate() {
		mode = Mode.getMode();
    	//removes scenario by default only on setup.
		if (!Main.isInstallMode()) {
			// This removes the first scenario flagged default from the mode's own list, so the
			// removal affects every later reader of that list.
			List<ScenarioCfg> scs = mode.getConfiguration().getScenarios();
			for (ScenarioCfg scen: scs) {
				if (scen.isDefault()) {
					mode.getScenarios().remove(mode.getScenario(scen.getName()));
					break;
				}
			}
		}
		List<Scenario> modeScenarios = mode.getScenarios();
		// Counts scenarios before condition filtering, so a lone scenario is loaded even if its
		// condition fails. At least one scenario must exist for get(0).
		if (modeScenarios.size() < 2) {
			loadScenario(modeScenarios.get(0));
			return false;
		}

		MnemonicResolver mr = new MnemonicResolver();
		// Drops the buttons and descriptions built by an earlier activation.
		contentPanel.removeAll();
		Properties props = getRuntimeContext().getProperties();
		scenarios = new ArrayList<Scenario>();
		for (Scenario scenario : modeScenarios) {
			if (scenario.checkCondition(props)) {
				scenarios.add(scenario);
			}
		}
		// The final selection indexes this array, so at least one scenario must pass its
		// condition.
		radioButtons = new JRadioButton[scenarios.size()];
    	int y = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	ButtonGroup buttonGroup = new ButtonGroup();
    	for (int i = 0; i < radioButtons.length; i++) {
    		Scenario scenario = scenarios.get(i);
    		radioButtons[i] = new JRadioButton();
    		radioButtons[i].setBackground(contentPanel.getBackground());
    		radioButtons[i].setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
    		radioButtons[i].setForeground(getParentWizard().getColor("CLR_Label.Foreground"));
    		radioButtons[i].setText(scenario.getConfiguration().getLabel());
    		buttonGroup.add(radioButtons[i]);
    		// Within the ButtonGroup only the last button stays selected; the choice made after
    		// the loop overrides it.
    		radioButtons[i].setSelected(true);
			radioButtons[i].setMnemonic(mr.resolveMnemonic(scenario.getConfiguration().getLabel()));

    		GridBagConstraints gridBagConstraints = new GridBagConstraints();
    		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    		gridBagConstraints.weightx = 1.0;
    		gridBagConstraints.gridx = 0;
    		// Each scenario takes two rows, its button at 2i and its description at 2i+1; the
    		// third scenario, for example, uses rows 4 and 5.
    		gridBagConstraints.gridy = y++;
    		gridBagConstraints.insets = new java.awt.Insets(3, 11, 0, 0);
    		contentPanel.add(radioButtons[i], gridBagConstraints);
    		// Pressing Enter on a button acts as Next.
    		linkEnterKeyToNextButton(radioButtons[i]);

			JTextArea label = new JTextArea();
			label.setWrapStyleWord(true);
			label.setLineWrap(true);
			label.setBackground(getBackground());
			label.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			label.setForeground(new java.awt.Color(0, 0, 0));
   			label.setText(scenario.getConfiguration().getDescription());
   			gridBagConstraints = new GridBagConstraints();
   			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
   			gridBagConstraints.gridx = 0;
   			gridBagConstraints.gridy = y++;
   			gridBagConstraints.insets = new java.awt.Insets(3, 12, 0, 0);
   			gridBagConstraints.anchor = GridBagConstraints.WEST;
   			gridBagConstraints.weightx = 1.0;
			contentPanel.add(label, gridBagConstraints);
    	}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		int cur = 0;
		// The stored scenario name is matched against the offered scenarios' names. CUSTOM maps to
		// "Advanced", and no match leaves the first button selected.
		if (getRuntimeContext().getSessionProperty(PROP_SCENARIO_NAME) != null) {
			String scenarioName = (String)getRuntimeContext().getSessionProperty(PROP_SCENARIO_NAME);
			if (CUSTOM.equals(scenarioName)) {
				scenarioName = "Advanced";
			}
			for (int i = 0; i < radioButtons.length; i++) {
				if(scenarios.get(i).getConfiguration().
						getName().equals(scenarioName)) {
					cur = i;
					break;
				}
			}
		} else {
			cur = mode.getConfiguration().getDefaultScenario();
			// The configuration's index becomes the index of that scenario's button. -1 means there
			// is no default, or it is not offered, so the first button is used.
			if(cur != -1) {
				cur = scenarios.indexOf(mode.getScenario(cur));
			}
			if(cur == -1) {
				cur = 0;
			}
		}
		getParentWizard().setBackEnabled(false);
		radioButtons[cur].setSelected(true);
		radioButtons[cur].grabFocus();
		return true;
	}

	/**
	 * Returns the index of the first selected button, or 0 if none is selected.
	 */
	private int getSeletedButton() {
		int ret = 0;
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i].isSelected()) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	public boolean next() {
		int selected = getSeletedButton();
		// Stores the index within the filtered list, not within the mode's full list.
		getRuntimeContext().setSessionProperty(PROP_SELECTED_SCENARIO, Integer.valueOf(selected));
		loadScenario(scenarios.get(selected));
		return true;
	}

	/**
	 * Scenarios are compared by identity with the mode's "Advanced" instance. That one keeps the
	 * iterator's current steps and is stored as CUSTOM, which activate maps back to "Advanced".
	 */
	private void loadScenario(Scenario scenario){
		scenario.loadSteps();
		CurrentSteps steps = CurrentSteps.getInstance();
		steps.init(scenario);
		if(scenario != mode.getScenario("Advanced")){
			getParentWizard().getWizardIterator().initSteps(steps);
			getRuntimeContext().setSessionProperty(PROP_SCENARIO_NAME, scenario.getConfiguration().getName());
		}
		else{
			getRuntimeContext().setSessionProperty(PROP_SCENARIO_NAME, CUSTOM);
		}
	}

	@Override
	public void back() {
		// radioButtons is still null if activate returned before building buttons, and then
		// nothing is stored.
		if (radioButtons != null) {
			int selected = getSeletedButton();
			Scenario scenario = scenarios.get(selected);
			getRuntimeContext().setSessionProperty(PROP_SCENARIO_NAME, scenario.getConfiguration().getName());
		}
	}

		/**
		 * Stacks the title, the usage text and the scenario area, which activate fills later, in
		 * one column.
		 */
		private void initComponents() {
	    	JLabel usageLabel = new JLabel();
			JTextArea titleLabel = new JTextArea();
	    	contentPanel = new JPanel();

			titleLabel.setBackground(getBackground());
			titleLabel.setEditable(false);
			titleLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
			titleLabel.setForeground(new java.awt.Color(0, 0, 0));
			titleLabel.setLineWrap(true);
			titleLabel.setText(getResourceText("LBL_SCENARIO_TITLE"));
			titleLabel.setWrapStyleWord(true);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 1.0;
			add(titleLabel, gridBagConstraints);

			contentPanel.setLayout(new GridBagLayout());
			contentPanel.setBackground(getBackground());

			usageLabel.setBackground(getBackground());
			usageLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			usageLabel.setForeground(new java.awt.Color(0, 0, 0));
			usageLabel.setText(getResourceText(Main.isInstallMode() ? "LBL_SCENARIO_Usage_install" : "LBL_SCENARIO_Usage_setup"));
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.insets = new java.awt.Insets(11, 0, 0, 0);
			add(usageLabel, gridBagConstraints);

			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			add(contentPanel, gridBagConstraints);


		}
}
