/*
 * Turns a scenario XML element into a ScenarioCfg holding a name, a localized label and
 * description, an ordered step list, optional name/value properties and an optional Condition.
 * create handles two shapes: a plain scenario, whose name, description key and optional condition
 * come from the element and whose steps sit under a steps child, and a custom one, which gets the
 * fixed name Advanced, a built-in description chosen by install mode, and step children placed
 * directly under it. ModeCfg calls create for each scenario element and for the first custom
 * element, then filters on showInInstall and picks a default through isDefault. A missing
 * description, no steps, or a property without a name or value makes create throw an
 * IfwkException.
 */
package com.hp.systinet.ifwk.config;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFSteps;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.util.XMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Represents scenario - steps bundled together.
 */
public class ScenarioCfg {

    /**
     * One named step; showInInstall defaults to true, and condition stays null unless a non-empty
     * condition text was given.
     */
    public class ScenarioStep {

        public String name;
        public boolean showInInstall;
        private Condition condition;

        /**
         * The flag is inverted on entry, so only an explicit "false" in the XML hides the step in
         * install mode.
         */
        public ScenarioStep(final String name, final boolean dontShowInInstall, final String condition) {
            this.name = name;
            showInInstall = !dontShowInInstall;
            if (condition != null && condition.length() > 0) {
                this.condition = new Condition(condition);
            }
        }

        public Condition getCondition() {
            return condition;
        }
    }
    // XML attributes
    public static final String ATTR_NAME = "name";
    public static final String ATTR_ID = "id";
    public static final String ATTR_DEFAULT = "default";
    public static final String ATTR_CONDITION = "condition";
    public static final String ATTR_SHOWININSTALL = "showInInstall";
    // scenario elements
    public static final String ELEMENT_LABEL = "label";
    public static final String ELEMENT_DESCRIPTION = "description";
    public static final String ELEMENT_STEPS = "steps";
    public static final String ELEMENT_STEP = "step";
    public static final String ELEMENT_PROPERTIES = "properties";
    public static final String ELEMENT_PROPERTY = "property";
    public static final String ATTR_VALUE = "value";
    // custom scenario
    public static final String DEFAULT_NAME = "Default";
    public static final String CUSTOM_NAME = "Advanced";
    // scenario fields
    private String name;
    private String label;
    private String description;
    private boolean isDefault;
    private boolean showInInstall = false;

    private List<ScenarioStep> steps = new ArrayList<ScenarioStep>();
    private Map<String, String> properties = new HashMap<String, String>();
    private Condition condition;

    private ScenarioCfg() {
    }

    /**
     * Parses scenario configuration and creates instance of ScenarioCfg
     * @param elSc simple or advanced scenario
     * @param custom true if it is advanced scenario
     * @return ScenarioCfg instance
     */
    public static ScenarioCfg create(final Element elSc, final boolean custom) {
        ScenarioCfg sc = new ScenarioCfg();
        // parse label and default flag
        String labelKey = XMLUtils.getElementText(XMLUtils.getSubelement(elSc, ELEMENT_LABEL));
        if (labelKey != null && labelKey.length() != 0) {
            sc.label = new L10nIFSteps(labelKey).getString();
        }
        // Boolean.parseBoolean ignores case and yields false for an absent attribute, which DOM
        // returns as an empty string.
        sc.isDefault = Boolean.parseBoolean(elSc.getAttribute(ATTR_DEFAULT));

        List sts;
        if (custom) {
            sc.name = CUSTOM_NAME;
            sc.description = new L10nIFWK(Main.isInstallMode() ? "LBL_Scenario_Custom_Description_install" : "LBL_Scenario_Custom_Description_setup").getString();
            sts = XMLUtils.getSubelements(elSc, ELEMENT_STEP);
        } else {
            sc.name = elSc.getAttribute(ATTR_NAME);
            String descKey = XMLUtils.getElementText(XMLUtils.getSubelement(elSc, ELEMENT_DESCRIPTION));
            if (descKey == null || "".equals(descKey)) {
                throw new IfwkException(new L10nIFWK("SCENARIO_ERR_ATTR", ELEMENT_DESCRIPTION));
            }
            sc.description = new L10nIFSteps(descKey).getString();
            String cond = elSc.getAttribute(ATTR_CONDITION);
            if (cond != null && cond.length() > 0) {
                // The condition text is only stored here; it is tokenized and evaluated when eval
                // is called with properties, so a syntax error surfaces then as an
                // EvaluationException.
                sc.condition = new Condition(cond);
            }
            sts = XMLUtils.getSubelements(XMLUtils.getSubelement(elSc, ELEMENT_STEPS), ELEMENT_STEP);
        }

        // parse showInInstall
        sc.showInInstall = "true".equals(elSc.getAttribute(ATTR_SHOWININSTALL));

        // parse steps
        if (sts == null || sts.size() == 0) {
            // Both shapes need at least one step element; an empty or absent list rejects the
            // scenario, and the error names it by sc.name, which is Advanced for a custom
            // scenario.
            throw new IfwkException(new L10nIFWK("SCENARIO_ERR_STEPS", sc.name));
        }
        for (Object st : sts) {
            Element e = (Element) st;
            String stepName = e.getAttribute(ATTR_NAME);
            // Step visibility is opt-out: anything other than exactly "false", including no
            // attribute at all, shows the step, while the scenario-level showInInstall above is
            // opt-in and needs exactly "true".
            boolean doNotShowStepInInstall = "false".equals(e.getAttribute(ATTR_SHOWININSTALL));
            String condition = e.getAttribute(ATTR_CONDITION);
            sc.addStep(sc.new ScenarioStep(stepName, doNotShowStepInInstall, condition));
        }
        // parse properties
        List props = XMLUtils.getSubelements(XMLUtils.getSubelement(elSc, ELEMENT_PROPERTIES), ELEMENT_PROPERTY);
        // The properties block is optional and a null list is skipped; each property needs a
        // non-empty name and value, and a repeated name overwrites the earlier value.
        if (props != null) {
            for (Object prop : props) {
                Element p = (Element) prop;
                String name = p.getAttribute(ATTR_NAME);
                if (name == null || "".equals(name)) {
                    throw new IfwkException(new L10nIFWK("SCENARIO_ERR_ATTR_PROP", ATTR_NAME));
                }
                String value = p.getAttribute(ATTR_VALUE);
                if (value == null || "".equals(value)) {
                    throw new IfwkException(new L10nIFWK("SCENARIO_ERR_ATTR_PROP", ATTR_VALUE));
                }
                sc.properties.put(name, value);
            }
        }
        return sc;
    }

    /**
     * Adds new step into the scenario
     * @param step step
     */
    public void addStep(final ScenarioStep step) {
        steps.add(step);
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        // Without a label key in the XML, the label falls back to the scenario name.
        return (label == null) ? getName() : label;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean showInInstall() {
        return showInInstall;
    }

    public List<ScenarioStep> getSteps() {
        return steps;
    }

    /**
     * The index follows the order of the step elements in the XML; an out-of-range index throws
     * from List.get.
     */
    public ScenarioStep getStep(final int i) {
        return steps.get(i);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Condition getCondition() {
        return condition;
    }
}
