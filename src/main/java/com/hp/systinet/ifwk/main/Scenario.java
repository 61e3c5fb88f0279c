package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.config.ScenarioCfg;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Represents scenario
 *
 */
public class Scenario {

   protected List<Step> steps = new ArrayList<Step>();
   private ScenarioCfg scenarioCfg;
   private Mode mode;

   private Scenario(){}

   /**
    * Creates new Scenario instance based on existing Scenario
    * @param parent Parent (existing) Scenario
    */
   protected Scenario(Scenario parent) {
     // Shares the same list object, not a copy, so loadSteps on either scenario clears and refills
     // both.
     this.steps = parent.steps;
     this.scenarioCfg = parent.scenarioCfg;
     this.mode = parent.mode;
   }

   /**
    * Constructs a new Scenario instance based on Mode instance and ScenariCfg instance
    * @param mode Mode instance
    * @param cfg ScenariCfg to configure scenario
    * @return New Scenario instance
    */
   public static Scenario create(Mode mode, ScenarioCfg cfg) {
     Scenario sc = new Scenario();
     sc.scenarioCfg = cfg;
     sc.mode = mode;
     return sc;
   }

   /**
    * Loads all steps from configuration (ScenarioCfg)
    * If ScenarioCfg configuration is empty (no steps) then scenario，s steps are left unchanged
    * Each step presents in the scenario must be declared in mode xml file.
    */
   public void loadSteps() {
     List<ScenarioCfg.ScenarioStep> stepCfgs = scenarioCfg.getSteps();
     // An empty configuration keeps the current steps, e.g. those shared from a parent.
     if (stepCfgs.size()>0) {
       steps.clear();
       for (ScenarioCfg.ScenarioStep stepCfg : stepCfgs) {
           // In install mode, entries without showInInstall are left out entirely.
           if (Main.isInstallMode() && !stepCfg.showInInstall)
               continue;
           Step step = mode.getStep(stepCfg.name);
           if (step == null)
               throw new IfwkException(new L10nIFWK("SCENARIO_ERR_STEP", scenarioCfg.getName(), stepCfg.name));
           // The condition comes from the scenario entry and replaces whatever the step object
           // held before.
           step.setRuntimeCondition(stepCfg.getCondition());
           steps.add(step);
       }
     }
   }

   /**
    * Returns scenario configuration
    * @return scenario configuration
    */
   public ScenarioCfg getConfiguration() {
      return scenarioCfg;
   }

   /**
    * Returns scenario's steps
    * @return scenario steps
    */
   public List<Step> getSteps() {
      // Returns the live list; changes show up in the scenario.
      return steps;
   }

   /**
    * Returns steps not configured as invisible
    * @return List of steps
    */
   public List<Step> getVisibleSteps() {
      List<Step> visible = new ArrayList<Step>(steps.size());
      for (Step step : steps) {
        if (! step.getConfiguration().isInvisible())
          visible.add(step);
      }
      return visible;
   }

  /**
   * Checks if the scenario should run against target properties
   * @param props target properties
   * @return true if scenario is supposed to run
   */
  public boolean checkCondition(Properties props) {
    boolean ret = true;
    // No condition means the scenario always runs.
    if (scenarioCfg.getCondition()!=null) {
     ret = scenarioCfg.getCondition().eval(props);
    }
    return ret;
  }


  /**
     * Returns string representing scenario.
     *
     * @return string representing scenario.
     */
    public String toString() {
       return scenarioCfg.getName() + " Scenario";
    }
}
