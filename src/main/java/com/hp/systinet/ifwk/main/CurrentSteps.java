package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.RuntimeContextFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A specialized singleton class as ArrayList. Used as wraper of a Scenario
 * object. Records the current state to the runtime context for later use
 * (resume last interrupted installation).
 */
public class CurrentSteps extends ArrayList<Step> {
    public static final String PROP_RESUME_PREFIX = "install.resume.";
    public static final String PROP_RESUME_STEPS = PROP_RESUME_PREFIX + "steps";
    public static final String PROP_RESUME_SCENARIO = PROP_RESUME_PREFIX + "scenario";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static CurrentSteps instance;

    private String scenarioName;

    /**
     * Each iterator() call increments this; only the iterator holding the current value works.
     */
    private int iteratorID = 0;

    public static synchronized CurrentSteps getInstance() {
        if (instance == null) instance = new CurrentSteps();
        return instance;
    }

    public void saveState() {
        // Names are joined by commas, e.g. steps A, B, C give "A,B,C". init splits on commas, so a
        // step name must not contain one.
        StringBuffer steps = new StringBuffer();
        for (int i = 0; i < size(); i++) {
            if (i > 0) steps.append(',');
            steps.append(get(i).getName());
        }
        RuntimeContext ctx = RuntimeContextFactory.getContext();
        // With no steps, both resume properties are set to null, so nothing is resumed next time.
        if (steps.length() > 0) {
            ctx.setProperty(PROP_RESUME_SCENARIO, scenarioName);
            ctx.setProperty(PROP_RESUME_STEPS, steps.toString());
        } else {
            ctx.setProperty(PROP_RESUME_SCENARIO, null);
            ctx.setProperty(PROP_RESUME_STEPS, null);
        }
    }

    /**
     * Returns an iterator over the steps. Only the most recently created
     * iterator may be used; older ones throw <tt>IllegalStateException</tt>.
     *
     * @return an <tt>Iterator</tt> over the steps
     */
    public synchronized Iterator<Step> iterator() {
                final Iterator<Step> it = super.iterator();
        return new Iterator<Step>() {
            // Taking a new iterator invalidates every earlier one, including one held by another
            // thread.
            private int id = ++iteratorID;

            public boolean hasNext() {
                checkID();
                return it.hasNext();
            }

            public Step next() {
                checkID();
                return it.next();
            }

            public void remove() {
                checkID();
                it.remove();
            }

            private void checkID() {
                if (id != iteratorID) {
                    throw new IllegalStateException(new L10nIFWK("CURSTEPS_ERR_CONCURRENT_ACCESS").getString());
                }
            }
        };
    }

    /*
     * The method is responsible for resume capability of installer. Method
     * checks if there is some other scenario steps saved in Runtime Context and
     * try to get it back.
     */
    public void init(Scenario scenario) {
        // put scenario properties to RuntimeContext
        RuntimeContext ctx = RuntimeContextFactory.getContext();
        Map props = scenario.getConfiguration().getProperties();
        // Copied before the resume check, overwriting context values of the same name.
        for (Object o: props.keySet()) {
            String name = (String) o;
            String value = (String) props.get(name);
            ctx.setProperty(name, value);
        }
        scenarioName = scenario.getConfiguration().getName();

        /*
         * Check Resume Install
         *
         * When the saved scenario equals the current one, the saved steps
         * are used instead of the scenario's steps.
         */
        String resumedScenario = ctx.getProperty(PROP_RESUME_SCENARIO);
        boolean resumed = false;
        // Resume applies only to the same scenario name. Saved state from any other scenario is
        // discarded below.
        if (resumedScenario != null && resumedScenario.length() > 0 &&
            resumedScenario.equals(scenarioName)) {
            scenarioName = resumedScenario;
            String resumedSteps = ctx.getProperty(PROP_RESUME_STEPS);
            // A saved list starting with Setup or Install keeps the scenario's own steps. It still
            // counts as resumed, so no Install step is prepended.
            if (resumedSteps != null && resumedSteps.length() > 0 &&
                !resumedSteps.startsWith("Setup") &&
                !resumedSteps.startsWith("Install")) {
                //RESUME INSTALL
                // drop a trailing installation or setup step from the saved
                // step list before building the custom scenario
                final String installationStepName = "," +
                new L10nIFWK("WIZARD_ITERATOR_INSTALLATION_STEP").getString();
                final String setupStepName = "," +
                new L10nIFWK("WIZARD_ITERATOR_SETUP_STEP").getString();
                resumedSteps = resumedSteps.trim();
                // At most one trailing step is dropped, and only when it follows a comma: "A,B,"
                // followed by the localized installation name becomes "A,B".
                if (resumedSteps.endsWith(installationStepName))
                    resumedSteps = resumedSteps.substring(0,
                                                          resumedSteps.length() -
                                                          installationStepName.
                                                          length());
                else if (resumedSteps.endsWith(setupStepName))
                    resumedSteps = resumedSteps.substring(0,
                                                          resumedSteps.length() -
                                                          setupStepName.
                                                          length());
                // Throws IfwkException if a saved name is no longer in the scenario.
                scenario = new CustomScenario(scenario, resumedSteps.split(","));
            }
            resumed = true;
        }

        // clear resume properties by main life time, could be set during post
        // processing
        ctx.setProperty(PROP_RESUME_SCENARIO, null);
        ctx.setProperty(PROP_RESUME_STEPS, null);
        // at this point we can clear previous scenario and new scenario will be set
        // for further processing
        clear();
        addAll(scenario.getSteps());

        /*
         * Add install step at the beginning in install or extract-only mode
         * when the steps do not start with it.
         */
        if (!resumed && (Main.isInstallMode() || Main.isExtractOnly()) && !Main.isDevMode()) {
            Step installStep = Mode.getMode().getStep("Install");
            // Expects at least one step, since get(0) throws on an empty list. The name check
            // ignores case.
            if (installStep != null && !get(0).getName().toLowerCase().equals("install")) {
                add(0, installStep);
            }
        }
    }

    /**
     * List of non invisible steps
     *
     * @return list of visible
     */
    public List<Step> getVisibleSteps() {
        List<Step> visibleSteps = new ArrayList<Step>(size());
        // super.iterator() leaves iteratorID alone, so this does not invalidate an iterator
        // already in use.
        Iterator<Step> i = super.iterator();
        while (i.hasNext()) {
            Step step = i.next();
            if (!step.getConfiguration().isInvisible())
                visibleSteps.add(step);
        }

        return visibleSteps;
    }

    public String getScenarioName() {
        return scenarioName;
    }
}
