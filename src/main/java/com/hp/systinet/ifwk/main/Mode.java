package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.config.ModeCfg;
import com.hp.systinet.ifwk.config.ScenarioCfg;
import com.hp.systinet.ifwk.util.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>Mode</code> represents an environment (Registry/Repository/...), for
 * which the installation is run. In detail it handles configuration for
 * step/scenario validation/run (<code>ModeCfg</code>), retrieves and holds
 * references to all available steps (<code>Step</code>) and scenarios(
 * <code>Scenario</code>)
 * 
 */
public class Mode {
	/**
	 * Relative to the install location, e.g. "conf/setup/META-INF/setup-server.xml" on Unix.
	 */
	public static final String SETUP_CONFIG_FILE_PATH = "conf"
			+ File.separatorChar + "setup" + File.separatorChar + "META-INF"
			+ File.separatorChar + "setup-server.xml";

	private ModeCfg modeCfg;

	private Map<String, Step> steps = new HashMap<String, Step>();

	private List<Scenario> scenarios = new ArrayList<Scenario>();

	/**
	 * Holds only the most recently created Mode; every createMode call replaces it.
	 */
	private static Mode instance = null;

	/**
	 * creates new Mode object, scenarios and steps are initialized
	 * 
	 * @param elMode
	 *            <modect> element
	 * @param name
	 *            name of mode
	 * @param dir
	 *            Step root directory
	 * @return the created mode
	 */
	public static Mode createMode(Element elMode, String name, String dir) {
		// Assigned before anything is read, so if an exception is thrown below, getMode() returns
		// this partly built instance.
		instance = new Mode();
		instance.modeCfg = ModeCfg.createMode(elMode, name);

		// inspect steps directory
		File stepDir = new File(dir, instance.modeCfg.getStepsDirPath());
		File[] stepDirEntries = stepDir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read; an empty
		// directory just yields no steps.
		if (stepDirEntries == null)
			throw new IfwkException(new L10nIFWK("MODE_ERR_EMPTY_DIR",
					stepDir.getAbsolutePath()));
		for (File stepDirEntry : stepDirEntries) {
			// Plain files are skipped; every subdirectory must contain META-INF/step.xml or
			// creation fails.
			if (stepDirEntry.isDirectory()) {
				// - get step.xml ; if it's not present, throw exception,
				// otherwise create step object, store it
				File stepXml = new File(stepDirEntry.getAbsolutePath()
						+ File.separatorChar + "META-INF" + File.separatorChar
						+ "step.xml");
				if (!stepXml.exists()) {
					throw new IfwkException(new L10nIFWK(
							"MODE_ERR_NO_STEPXML", stepXml.getAbsolutePath()));
				}

				Document doc = XMLUtils.parseFile(stepXml);
				Element stepEl = doc.getDocumentElement();
				Step step = Step.create(stepEl, stepDirEntry.getAbsolutePath());
				// Keys are lower-cased, so names differing only in case collide and the later
				// entry in listFiles order, which is unspecified, replaces the earlier one.
				instance.steps.put(step.getName().toLowerCase(), step);
			}
		}

		// create scenarios
		List<ScenarioCfg> scenarioCfgs = instance.modeCfg.getScenarios();
		// Scenarios are built only after the steps map is complete.
		for (ScenarioCfg scenarioCfg : scenarioCfgs) {
			Scenario scenario = Scenario.create(instance, scenarioCfg);
			instance.scenarios.add(scenario);
		}

		// investigate enabled steps by others
		Collection<Step> stepsCol = instance.steps.values();
		// Runs after all steps are loaded, each step seeing the full collection.
		for (Step step : stepsCol) {
			step.investigateDependants(stepsCol);
		}
	
		return instance;
	}

	public ModeCfg getConfiguration() {
		return modeCfg;
	}

	/**
	 * get the map of steps <name, Step>. No sorting is applied.
	 */
	public Map<String, Step> getSteps() {
		// Returns the live map, not a copy.
		return steps;
	}

	/**
	 * Get the step by name.
	 * 
	 * @param name
	 * @return step, if exists of <code>null</code>, if not.
	 */
	public Step getStep(String name) {
		// Case-insensitive, matching the lower-cased keys; a null name throws
		// NullPointerException.
		return steps.get(name.toLowerCase());
	}

	/**
	 * Return currently created instance.
	 * 
	 * @return the last Mode, created by Mode.createMode
	 */
	public static Mode getMode() {
		return instance;
	}

	/**
	 * @return the unordered list of Mode scenarios
	 */
	public List<Scenario> getScenarios() {
		return scenarios;
	}
	
	/**
	 * get a scenario with given index
	 */
	public Scenario getScenario(int i) {
		// Index follows configuration order; out of range throws IndexOutOfBoundsException.
		return scenarios.get(i);
	}


	/**
	 * Through the scenario list tries to find a scenario with the same name as passed parameter.
	 * @param name name of a scenario name requested
	 * @return <code>Scenario</code>  or <code>null</code> if scenario with such name doesn't exist.
	 */
	public Scenario getScenario(String name) {
		// Exact, case-sensitive name match, unlike getStep; the first match wins.
		for (Scenario scenario : scenarios) {
			if (scenario.getConfiguration().getName().equals(name))
				return scenario;
		}
		return null;
	}

	@Override
	public String toString(){ 
		return "Mode " + modeCfg.getName();
	}
}
