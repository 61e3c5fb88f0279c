package com.hp.systinet.ifwk.main;

import com.hp.systinet.configuration.util.ClassLoaderHelper;
import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.config.Condition;
import com.hp.systinet.ifwk.config.PanelCfg;
import com.hp.systinet.ifwk.config.StepCfg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Class represents step The step means a block of installation
 * / unistallation / deployment; because more organization dependecies
 * can exists in this block the block must be atomic; The typically
 * step represents some ant based instalation engine (build.xml)
 *
 */
public class Step {
    private StepCfg stepCfg;
    private ClassLoader classLoader;
    private List<Panel> panels = new ArrayList<Panel>();
    private HashMap<String, Panel> panelsMap = new HashMap<String, Panel>();
    private File buildXml = null;
    private String name;
    private String label;
    private List<Step> dependsOn = new ArrayList<Step>();
    private List<Step> dependants = new ArrayList<Step>();
    private Condition runtimeCondition;

    /**
     * Only create uses this; it fills every field itself.
     */
    private Step() {}

    /**
     * Bare step: no build.xml and no class loader; the label stays null, so getLabel returns the
     * name.
     */
    public Step(String name) {
        stepCfg = new StepCfg(name);
        this.name = name;
        buildXml = null;
        classLoader = null;
    }

    /**
     * Constructs an Step instance based on step XML element (&lt;step&gt;
     * ...&lt;/step&gt;) the second parametr is root of step
     *
     * @param elStep Element instance representing Step
     * @param dir Root directory of step
     */
    public static Step create(Element elStep, String dir) {
        Step step = new Step();
        step.stepCfg = StepCfg.create(elStep, dir);

        step.name = step.stepCfg.getName();
        step.label = step.stepCfg.getLabel();
        // build.xml must sit in the step directory. Only GUI-only steps may lack it, and then it
        // is null, which callers check.
        step.buildXml = new File(dir, "build.xml");
        if (!step.buildXml.exists()) {
            if(!step.stepCfg.isGuiOnly())
                throw new IfwkException(new L10nIFWK("STEP_ERR_NO_BUILDXML", step.buildXml.getAbsolutePath()));
            else
                step.buildXml = null;
        }
        // Panel classes are loaded through a loader built from the step directory.
        step.classLoader = ClassLoaderHelper.construct(dir);
        List panelsCfg = step.stepCfg.getPanels();
        for (Object aPanelsCfg : panelsCfg) {
            PanelCfg panelCfg = (PanelCfg) aPanelsCfg;
            try {
                Panel panel = Panel.create(panelCfg, step.classLoader);
                step.addPanel(panel);
            } catch (ClassNotFoundException e) {
                throw new IfwkException(e);
            }
        }

        // Follows are resolved only after all panels are added, so a panel may point to one
        // declared later. With duplicate names, the map keeps the last one while the list keeps
        // both.
        for (int i = 0; i < step.panels.size(); i++) {
            Panel panel = step.panels.get(i);
            panel.resolveFollows(step.panelsMap);
        }
        return step;
    }


    /**
     * Finds steps depending on this step and steps this step depends on;
     *
     * @param steps Set of steps
     */
    public void investigateDependants(Collection<Step> steps) {
        // Fills both directions in one pass, matching by name against the depends keys. Calling it
        // twice adds duplicates, and a step that names itself ends up in both lists.
        for (Step step : steps) {
            Map stepDepends = step.getConfiguration().getDepends();
            if (stepDepends.containsKey(name)) {
                dependants.add(step);
            }
            if (getConfiguration().getDepends().containsKey(step.name)) {
                dependsOn.add(step);
            }
        }
    }

    /**
     * Get step's depend on steps
     *
     * @return List of steps or empty list NEVER RETURNS NULL
     */
    public List<Step> getDependsOn() {
        // Live list; callers share it.
        return dependsOn;
    }

    /**
     * Get steps, which depend on step
     *
     * @return List of steps or empty list NEVER RETURNS NULL
     */
    public List<Step> getDependants() {
        return dependants;
    }

    public void addPanel(Panel panel) {
        panels.add(panel);
        panelsMap.put(panel.getName(), panel);
    }

    public StepCfg getConfiguration() {
        return stepCfg;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public Panel getPanel(String name) {
        return panelsMap.get(name);
    }

    /**
     * Returns Step, s panels.
     *
     * @return Step, s panels.
     */
    public List<Panel> getPanels() {
        return panels;
    }

    /**
     * Checks if the step defines panels
     *
     * @return True if step contains panels
     */
    public boolean hasPanels() {
        return panels.size()>0;
    }

    /**
     * Returns the file object of the build.xml file
     */
    public File getBuildXml() {
        return buildXml;
    }

    /**
     * Returns Step, s name.
     *
     * @return Step, s name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns Step, s label.
     *
     * @return Step, s label.
     */
    public String getLabel() {
        // A null or empty label falls back to the name.
        if ((label!=null) && !"".equals(label))
            return label;
        else
            return name;
    }

    /**
     * Sets step label
     * @param label step label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns string representing step.
     *
     * @return string representing step.
     */
    public String toString() {
        return "Step " + name;
    }


  /**
   * Sets the runtime condition with other initialization props which are evaluated while scenario
   * is running. If the condition is not satisfied then the step is skipped from running.
   * @param runtimeCondition condition to evaluate, or null to always run
   */
  public void setRuntimeCondition(Condition runtimeCondition) {
    this.runtimeCondition = runtimeCondition;
  }

  /**
   * Checks if the step should run against target properties
   * @param props target properties
   * @return true if step is supposed to run
   */
  public boolean checkRuntimeCondition(Properties props) {
    // A null condition means the step always runs.
    return ((runtimeCondition==null) || runtimeCondition.eval(props));
  }
}
