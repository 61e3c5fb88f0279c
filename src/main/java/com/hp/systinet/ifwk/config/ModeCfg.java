package com.hp.systinet.ifwk.config;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.util.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Represents a particular mode element.
 */
public class ModeCfg {

    // XML elements
    public static final String ELEMENT_SCENARIO = "scenario";
    public static final String ELEMENT_CUSTOM_SCENARIO = "custom";
    public static final String ELEMENT_STEPDIR = "stepdir";
    public static final String ELEMENT_PROPERTIES = "properties";
    public static final String ELEMENT_PRODUCTNAME = "productName";

    // ModeCfg fields
    private String name;
    private String stepsDirPath;
    private String propertiesPath;
    private String productName;

    private List<ScenarioCfg> scenarios = new ArrayList<ScenarioCfg>();

    /**
     * Creates instance of ModeCfg by parsing the mode element
     * @param elMode mode element
     * @param name mode name
     * @return ModeCfg instance
     */
    public static ModeCfg createMode(final Element elMode, final String name) {
        // stepdir, properties and productName are all required. An absent or empty element aborts
        // with an error naming the element and the mode.
        ModeCfg mode = new ModeCfg();
        mode.name = name;
        // stepdir
        mode.stepsDirPath = XMLUtils.getElementText(XMLUtils.getSubelement(elMode, ELEMENT_STEPDIR));
        if (mode.stepsDirPath == null || mode.stepsDirPath.equals("")) {
            throw new IfwkException(new L10nIFWK("MODE_ERR_PARAM", ELEMENT_STEPDIR, name));
        }
        // properties
        mode.propertiesPath = XMLUtils.getElementText(XMLUtils.getSubelement(elMode, ELEMENT_PROPERTIES));
        if (mode.propertiesPath == null || mode.propertiesPath.equals("")) {
            throw new IfwkException(new L10nIFWK("MODE_ERR_PARAM", ELEMENT_PROPERTIES, name));
        }
        // productName
        mode.productName = XMLUtils.getElementText(XMLUtils.getSubelement(elMode, ELEMENT_PRODUCTNAME));
        if (mode.productName == null || mode.productName.equals("")) {
            throw new IfwkException(new L10nIFWK("MODE_ERR_PARAM", ELEMENT_PRODUCTNAME, name));
        }

        // scenarios
        List<Element> scs = XMLUtils.getSubelements(elMode, ELEMENT_SCENARIO);
        for (Element e : scs) {
            ScenarioCfg sc = ScenarioCfg.create(e, false);
            // In install mode only scenarios flagged showInInstall are kept; otherwise all are
            // kept.
            if (Main.isInstallMode()) {
                if (sc.showInInstall()) {
                    mode.scenarios.add(sc);
                }
            } else {
                mode.scenarios.add(sc);
            }
        }
        // Only the first custom element is used. It is appended after the regular scenarios, so it
        // is always last.
        scs = XMLUtils.getSubelements(elMode, ELEMENT_CUSTOM_SCENARIO);
        if (scs != null && scs.size() > 0) {
            Element e = scs.get(0);
            ScenarioCfg sc = ScenarioCfg.create(e, true);
            if (Main.isInstallMode()) {
                if (sc.showInInstall()) {
                    mode.scenarios.add(sc);
                }
            } else {
                mode.scenarios.add(sc);
            }

        }
        return mode;
    }

    /**
     * Returns the list of scenarios
     * @return
     */
    public List<ScenarioCfg> getScenarios() {
        // Returns the live list.
        return scenarios;
    }

    /**
     * Returns path to the steps directory (relative to the configuration file)
     * @return
     */
    public String getStepsDirPath() {
        return stepsDirPath;
    }

    /**
     * Returns the mode name
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the properties directory (relative to the config file directory)
     * @return
     */
    public String getPropertiesPath() {
        return propertiesPath;
    }

    /**
     *
     * @return index of default scenario, or -1 if there isn't any default scenario
     */
    public int getDefaultScenario() {
        // Outside install and extract-only modes there is never a default. Otherwise the first
        // scenario flagged default wins, falling back to index 0, and -1 is returned only when the
        // list is empty. The index refers to the configuration's scenario list.
        int ret = -1;
        if (!Main.isInstallMode() && !Main.isExtractOnly()) {
            return ret;
        }
        for (int i = 0; i < scenarios.size(); i++) {
            ScenarioCfg scenario = scenarios.get(i);
            if (scenario.isDefault()) {
                ret = i;
                break;
            }
        }
        if (ret == -1 && scenarios.size() > 0) {
            ret = 0;
        }
        return ret;
    }
    /**
     * Returns the product name.
     * @return
     */
    public String getProductName() {
        return productName;
    }
}
