/*
 * Drives the wizard page by page over a list of steps, each holding panels joined by next-edges
 * that getNext resolves against the context. initPanels builds the fixed first step and the shared
 * progress panel, and initSteps adds the closing summary, execution and completion step and places
 * the first step at index 0. Once getFirstItem has set stepPointer, step and panel, getNextItem
 * walks the current step's panels through getStepPanel. When a step's panels run out, it shows a
 * validation page for that step before moving stepPointer on. Each forward move pushes a
 * HistoryEntry, which getPreviousItem pops to restore step, panel and stepPointer together.
 */
package com.hp.systinet.ifwk.wizard;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.main.CurrentSteps;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.main.Panel;
import com.hp.systinet.ifwk.main.Step;
import com.hp.systinet.ifwk.util.DebugUtils;
import com.hp.systinet.ifwk.util.Executor;
import com.hp.systinet.ifwk.util.Validator;
import com.hp.systinet.ifwk.wizard.panels.AbstractPanel;
import com.hp.systinet.ifwk.wizard.panels.CompletePanel;
import com.hp.systinet.ifwk.wizard.panels.CustomScenarioPanel;
import com.hp.systinet.ifwk.wizard.panels.LicensePanel;
import com.hp.systinet.ifwk.wizard.panels.PasswordEncryptionPassphrasePanel;
import com.hp.systinet.ifwk.wizard.panels.ProgressPanel;
import com.hp.systinet.ifwk.wizard.panels.ScenarioSelectionPanel;
import com.hp.systinet.ifwk.wizard.panels.SummaryPanel;
import com.hp.systinet.ifwk.wizard.panels.TargetPanel;
import com.hp.systinet.ifwk.wizard.panels.WelcomePanel;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

public class WizardIterator {

	/**
	 * Position saved before a forward move so that Back can restore step, panel and stepPointer as
	 * one unit.
	 */
	private class HistoryEntry {
		public Panel panel;
		public Step step;
		public int stepCounter;

		public HistoryEntry(Step s, Panel p, int stepPointer) {
			panel = p;
			step = s;
			stepCounter = stepPointer;
		}
	}

	private IteratorItem currentItem = null;
	private List<Step> steps;
	private Step first = null;
	private Step step = null;
	private Panel panel = null;
	/**
	 * Stays -1 until getFirstItem sets it to 0; it then indexes steps, where index 0 is always the
	 * first step after initSteps.
	 */
	private int stepPointer = -1;
	/**
	 * Set to 1 by initPanels and to the number of visible steps by initSteps; getNextItem throws
	 * ERR_NoMorePanels once stepPointer reaches it.
	 */
	private int stepCount = -1;
	private RuntimeContext context = null;
	private WizardFrame wizard;
	/**
	 * Panels that have already received the wizard and context and been initialized; progressPanel
	 * is added here at construction, so addActiveUIPanel never initializes it again.
	 */
	private Set<AbstractPanel> activeUIPanels = new HashSet<AbstractPanel>();
	private Stack<HistoryEntry> history = new Stack<HistoryEntry>();
	private ProgressPanel progressPanel;

	public WizardIterator(WizardFrame wizard, RuntimeContext ctx, boolean installMode) {
		this.wizard = wizard;
		this.context = ctx;

		initPanels(installMode, false);
	}

	public void setRuntimeContext(RuntimeContext ctx) {
		this.context = ctx;
		progressPanel.setRuntimeContext(context);
	}

	/**
	 * With reset false, builds the progress panel and the first step; with reset true, keeps both
	 * and only repositions on the passphrase panel. In either case the history is then cleared, so
	 * Back cannot go past this point.
	 */
	public void initPanels(boolean installMode, boolean reset) {
		if (!reset) {
			progressPanel = new ProgressPanel();
			progressPanel.setParentWizard(wizard);
			progressPanel.setRuntimeContext(context);
			progressPanel.initialize();
			progressPanel.setAllowNextOnError(false);
			activeUIPanels.add(progressPanel);

			// create first step
			first = new Step(new L10nIFWK("WIZARD_ITERATOR_INIT_STEP").getString());
			Panel last = new Panel("WelcomePanel", new WelcomePanel(), false);
			first.addPanel(last);

			// Install mode inserts license, target and unpack-progress panels between the welcome
			// panel and the passphrase panel; the target panel and the unpack page share the
			// single progressPanel.
			if (installMode) {
				Panel pan = new Panel("LicensePanel", new LicensePanel(), false);
				last.addNext(pan, "none", null);
				last = pan;
				first.addPanel(last);

				TargetPanel tp = new TargetPanel(progressPanel);
				pan = new Panel("TargetPanel", tp, false);
				last.addNext(pan, "none", null);
				last = pan;
				first.addPanel(last);

				pan = new Panel("UnpackProgressPanel", progressPanel, false);
				last.addNext(pan, "none", null);
				last = pan;
				first.addPanel(last);
			}

			Panel pan = new Panel("PasswordEncryptionPassphrasePanel", new PasswordEncryptionPassphrasePanel(), false);
			last.addNext(pan, "none", null);
			last = pan;
			first.addPanel(last);

			pan = new Panel("ScenarioSelectionPanel", new ScenarioSelectionPanel(), false);
			last.addNext(pan, "none", null);
			last = pan;
			first.addPanel(last);

			pan = new Panel("CustomScenarioPanel", new CustomScenarioPanel(), true);
			first.addPanel(pan);
			// The scenario panel forks on the property setup.scenario.name: the edge keyed custom
			// leads to CustomScenarioPanel, and the other edge leads to Panel.FINISH.
			last.addNext(pan, "setup.scenario.name", "custom");
			last.addNext(Panel.FINISH, "setup.scenario.name", "not custom");

			stepCount = 1;
		} else {
			// setup is run again
			panel = first.getPanel("PasswordEncryptionPassphrasePanel");
			currentItem = new IteratorItem(panel.getUIPanel());
			stepCount = 1;
		}

		// resetting history
		history.removeAllElements();
	}

	public void initSteps(CurrentSteps curSteps) {
		// the final panels depend on mode
		String lastStepName = (Main.isInstallMode() ? new L10nIFWK("WIZARD_ITERATOR_INSTALLATION_STEP").getString()
				: new L10nIFWK("WIZARD_ITERATOR_SETUP_STEP").getString());
		// The closing step is added only when the last step does not already carry its name, so
		// calling this again does not append it twice.
		if (!lastStepName.equals(curSteps.get(curSteps.size() - 1).getName())) {
			Step s = new Step(lastStepName);
			Panel sum = new Panel("Summary", new SummaryPanel(), false);
			ProgressPanel pp = new ProgressPanel();
			// In debug mode the execution page lets the user go on or back after an error, and it
			// never advances by itself on success.
			pp.setAllowNextOnError(Main.isDebugMode());
			pp.setAllowBackOnError(Main.isDebugMode());
			pp.setNextOnSuccess(false);
			Panel p = new Panel("Steps executionPanel", pp, false);
			sum.addNext(p, "none", null);
			Panel p2 = new Panel("Setup complete", new CompletePanel(), true);
			p.addNext(p2, "none", null);
			s.addPanel(sum);
			s.addPanel(p);
			s.addPanel(p2);
			pp.setCaller(new Executor(wizard.getDistribution()));
			curSteps.add(s);
		}

		steps = curSteps.getVisibleSteps();
		// do not add the first step twice when called again
		if (steps.get(0) != first) {
			steps.add(0, first);
		}
		stepCount = steps.size();
		wizard.updateContentList();
	}

	private void addActiveUIPanel(AbstractPanel uipanel) {
		if (!activeUIPanels.contains(uipanel)) {
			uipanel.setParentWizard(wizard);
			uipanel.setRuntimeContext(context);
			uipanel.initialize();
			activeUIPanels.add(uipanel);
		}
	}

	/**
	 * Gives the next panel of the current step: the step's first panel when panel is null,
	 * otherwise the target of panel.getNext. It returns null, with panel left unchanged, when no
	 * next panel exists.
	 */
	private AbstractPanel getStepPanel() {
		AbstractPanel ret = null;
		Panel lastPanel = panel;
		if (panel == null) {
			panel = step.getPanels().get(0);
		} else {
			// If getNext throws, panel keeps its old value and the current page is returned with
			// the error shown, so the caller stays on that page.
			try {
				panel = panel.getNext(context);
			} catch (IfwkException e) {
				// report the error on the current panel and stay there
				currentItem.getContentComponent().showErrorMessage(DebugUtils.exceptionToString(e));
				return currentItem.getContentComponent();
			}
		}

		// get current panel
		if (panel != null) {
			ret = panel.getUIPanel();
			addActiveUIPanel(ret);
		} else {
			// Restoring the previous panel keeps panel pointing at the step's last shown page,
			// which getPreviousItem and later calls still need.
			panel = lastPanel;
		}

		return ret;
	}

	public IteratorItem getFirstItem() {
		stepPointer = 0;
		step = first;

		// initial step properties introduction
		AbstractPanel panel = getStepPanel();
		currentItem = new IteratorItem(panel);

		return currentItem;
	}

	public IteratorItem getCurrentItem() {
		return currentItem;
	}

	public ProgressPanel getProgressPanel() {
		return progressPanel;
	}

	/**
	 * If the current item is the validation page and the step has panels, Back returns to panel,
	 * the step's last page, without popping history. Otherwise it pops one entry; with an empty
	 * history the current item comes back unchanged.
	 */
	public IteratorItem getPreviousItem() {
		if (currentItem.validate() && step.getPanels().size() > 0) {
			currentItem = new IteratorItem(panel.getUIPanel(), panel.getConfiguration().isLast());
		} else {
			if (history.size() > 0) {
				HistoryEntry he = history.pop();
				panel = he.panel;
				step = he.step;
				stepPointer = he.stepCounter;

				currentItem = new IteratorItem(panel.getUIPanel(), panel.getConfiguration().isLast());
			}
		}
		return currentItem;
	}

	public boolean hasPreviousItem() {
		return history.size() > 0;
	}

	public IteratorItem getNextItem() {
		Properties properties = context.getProperties();

		boolean showprogress = true;
		boolean nexstep = true;

		// Only a page not marked last in its step tries to move within the step. A page marked
		// last, including the validation page, goes straight to the step change below.
		if (currentItem.isLastInStep() == false) {
			// scenario-dependent panels
			Panel tmp = panel;
			AbstractPanel ap = getStepPanel();

			// Example: when the step's last page is neither gui-only nor skip-validation,
			// showprogress is true and nexstep is false, so this call shows the validation page;
			// the next call sees PROGRESS and advances.
			if (ap == null) { // no more such panels in this step
				showprogress = !step.getConfiguration().isGuiOnly()
						&& !step.getConfiguration().skipValidation();
				nexstep = !showprogress;
			} else {
				history.push(new HistoryEntry(step, tmp, stepPointer));

				showprogress = false;
				nexstep = false;
				// Finish is offered only on the last page of the last step, never in the first
				// step. Example: with stepCount 4, stepPointer 3 and a last panel, 3 + 1 == 4
				// gives true.
				currentItem = new IteratorItem(ap, panel.getConfiguration().isLast(), stepPointer + 1 == stepCount
						&& panel.getConfiguration().isLast() && step != first);
			}
		}

		// The step is left after its validation page, or right away for gui-only and
		// skip-validation steps, whose pages get no validation page.
		if (nexstep
				&& (currentItem.getTreeNodeType() == IteratorItem.PROGRESS || step.getConfiguration().isGuiOnly() || step
						.getConfiguration().skipValidation())) {
			// going to next step
			if ((step.hasPanels()) && (step.checkRuntimeCondition(properties))) {
				// History is pushed only for a step that was actually shown, so Back from the new
				// step lands on its last page.
				history.push(new HistoryEntry(step, panel, stepPointer));
			}

			while (true) {
				// next step
				stepPointer++;
				if (stepPointer >= stepCount) {
					throw new IfwkException(new L10nIFWK("ERR_NoMorePanels"));
				}

				step = steps.get(stepPointer);
				int stepPanelsCount = step.getPanels().size();
				if (stepPanelsCount > 0) {
					// start from beg. of steps panels
					panel = null;
					// getStepPanel() is evaluated before panel.getConfiguration(), so panel
					// already points at the new step's first panel when the flag is read.
					currentItem = new IteratorItem(getStepPanel(), panel.getConfiguration().isLast());
					showprogress = false;
				} else {
					if (step.getConfiguration().skipValidation() == false) {
						showprogress = true;
					}
				}

				// The loop keeps moving forward past steps whose runtime condition fails and past
				// panelless steps that skip validation. A panelless step that still validates ends
				// the loop with showprogress set, so its validation page is shown.
				if (!(((!step.hasPanels()) && step.getConfiguration().skipValidation()) || (!step.checkRuntimeCondition(properties)))) {
					break;
				}
			}
		}

		if (showprogress) {
			// On the last step there is nothing left to validate, so an error is shown on the
			// current page and currentItem is returned unchanged.
			if (stepPointer + 1 == stepCount) {
				currentItem.getContentComponent().showErrorMessage(new L10nIFWK("ERR_NoMorePanels").getString());
			} else {
				// show progress of validation step
				progressPanel.setLabel(new L10nIFWK("WIZARD_ITERATOR_VALIDATION_STEP", step.getLabel())
						.getString());
				progressPanel.setCaller(new Validator(step, wizard.getDistribution().getSetup(), context));
				progressPanel.setNextOnSuccess(true);
				progressPanel.setAllowNextOnError(true);
				// The item is marked last in step and validating, with node type PROGRESS; the
				// next call therefore advances the step, and Back returns to the step's last
				// panel.
				currentItem = new IteratorItem(progressPanel, true, false, true, IteratorItem.PROGRESS);
			}
		}
		return currentItem;
	}

	public boolean hasNextItem() {
		// False only when the current page ends its step and stepPointer is on the last step; for
		// example, stepCount 4 and stepPointer 3 with a last page.
		return !currentItem.isLastInStep() || stepPointer + 1 != stepCount;
	}

	public int getCurrentItemIndex() {
		return stepPointer;
	}

	public String getStepTitle(int index) {
		// Before initSteps the list is null, so only the first step's title exists.
		if (index == 0 || steps == null) {
			return first.getLabel();
		}
		return steps.get(index).getLabel();
	}

	public int getItemCount() {
		// Before initSteps the wizard counts just the first step.
		return steps == null ? 1 : stepCount;
	}
}
