package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This scenario is based on given one and allows custom steps to be selected.
 */
public class CustomScenario extends Scenario {

    /**
     * Holds the steps selected in the constructor.
     */
    private List<Step> customSteps = null;

    /**
     * Create a custom scenario ( a subclass of Scenario ) with names of steps
     * which apeared as parameter in form of String[] array. Names must
     * correspond. If there is an error, that can be found an step name which do
     * not exists, the Exception will be thrown.
     * 
     * @param customScenario
     *            scenario should be extended with custom selected steps
     * @param selectedStepNames
     *            names of steps to set up for scenario
     */
    public CustomScenario(Scenario customScenario, String[] selectedStepNames) {
        super(customScenario);
        selectSteps(selectedStepNames);
    }

    /**
     * Returns currently selected steps.
     */
    public List<Step> getSteps() {
        // customSteps is still null while the superclass constructor runs, so a call made then
        // gets the base steps.
        if (customSteps != null) {
            return customSteps;
        } else {
            return super.getSteps();
        }
    }

    /**
     * Selects the steps according the given array of step names. Passed steps
     * has to be a subset of predefined steps (Setup is always allowed).
     * 
     * @param stepNames steps to select
     */
    private void selectSteps(String[] stepNames) {
        // The result keeps the base scenario's order, not the given order, and a repeated name is
        // taken once. E.g. names "B,A" over steps Setup, A, B give A, B.
        Set<String> names = new HashSet<String>();
        names.addAll(Arrays.asList(stepNames));
        customSteps = new ArrayList<Step>(stepNames.length);
        for (Step step:steps) {
            if (names.remove(step.getName())) {
                customSteps.add(step);
            }
        }
        names.remove("Setup");        // Setup do not have to be Returned when it comes from command line.
        if (!names.isEmpty()) {
            // There was some step names not in the scenario, report error
            for (int i = 0; i < stepNames.length; i++) {
                String stepName = stepNames[i];
                if (names.contains(stepName))
                    throw new IfwkException(new L10nIFWK("SCENARIO_ERR_STEP2",stepName));
            }
        }
    }

}
