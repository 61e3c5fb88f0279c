package com.hp.systinet.ifwk.config;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.util.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Configuration of a Step
 */
public class StepCfg {

    /**
     * Name of "name" attribute of step
     */
    public static final String ATTR_NAME   = "name";

    /**
     * Name of the "guiOnly" attribute of a step name
     */
    public static final String ATTR_GUI_ONLY = "guiOnly";
    
    /**
     * Name of the "label" attribute that contains label key 
     * of resource bundle for localized value of the label.
     */
    public static final String ATTR_LABEL = "label";  
    
    /**
     * Name of the "depends" attribute that contains comma-separated names of
     * steps that must be run before this step.
     */
    public static final String ATTR_DEPENDS = "dependsOn";
    
    /**
     * Name of the "invisible" attribute that contains flag whether the step
     * contains visible panel. It is used only for GUI generation.  
     */
    public static final String ATTR_INVISIBLE = "invisible";
    
    /**
     * Name of the "dbAdmin" attribute that contains flag whether the step is
     * used only once to create database objects using DBA's credentials.
     */
    public static final String ATTR_DB_ADMIN = "dbAdmin";    

    /**
     * Name of the "skipValidation" attribute that contains flag whether validations
     * of the step are skipped
     */
    public static final String ATTR_SKIP_VALIDATION = "skipValidation";

    /**
     * Name of the "resources" attribute that contains name of the step's
     * property file. 
     */
    public static final String ATTR_RESOURCES = "resources";    
    
    /**
     * "panels" element name
     */
    public static final String ELEMENT_PANELS = "panels";

    /**
     * "panel" element name
     */
    public static final String ELEMENT_PANEL  = "panel";

    /*
     * Config fields
     */

    private String  name;
    private String  label;
    private String  stepDir;
    private List    panels   = new ArrayList();
    /**
     * Keys and values are both step names, so a name listed twice in dependsOn is kept only once.
     */
    private HashMap depends  = new HashMap();
    /**
     * Lookup by panel name. A later panel with the same name replaces the earlier one here, while
     * both stay in the panels list.
     */
    private HashMap panelsMap = new HashMap();

    private boolean guiOnly  = false;
    private boolean skipValidation = false;
    private boolean invisible = false;
    /**
     * False unless set from the dbAdmin attribute.
     */
    private boolean dbAdmin;

    /**
     * Constructor of StepCfg - we don't want to call it directly.
     */
    private StepCfg() {

    }
    
    /**
     * Builds a step in code rather than from XML: it is GUI-only, with no directory, no label, no
     * panels and no dependencies.
     */
    public StepCfg(String name) {
        this.name = name;
        stepDir = null;
        guiOnly = true;
        label = null;
        invisible = false;
    }
    

    /**
     * Create a step from XML
     * 
     * @param elStep
     *            XML element representing the step
     * @param dir
     *            directory of the step spec
     * @return new step
     */
    public static StepCfg create(Element elStep, String dir) {
        StepCfg step = new StepCfg();

        // Read Step attributes
        step.name = elStep.getAttribute(ATTR_NAME);
        // DOM returns an empty string for a missing attribute, so a step with no name and a step
        // with an empty name are both rejected.
        if (step.name == null || step.name.equals("")) {
            throw new IfwkException(new L10nIFWK("STEP_ERR_ATTR", dir));
        }

        // Boolean.parseBoolean is true only for "true", in any case. A missing attribute or any
        // other value gives false.
        step.guiOnly = Boolean.parseBoolean(elStep.getAttribute(ATTR_GUI_ONLY));
        step.stepDir = dir;
        // The label is resolved once, at creation. If no properties file holds the key, the key
        // itself becomes the label.
        step.label = getLabelFromBundle(elStep.getAttribute(ATTR_LABEL), dir);
        step.skipValidation = Boolean.parseBoolean(elStep.getAttribute(ATTR_SKIP_VALIDATION));
        step.invisible = Boolean.parseBoolean(elStep.getAttribute(ATTR_INVISIBLE));
        step.dbAdmin = Boolean.parseBoolean(elStep.getAttribute(ATTR_DB_ADMIN));
        
        // Read Panels
        Element elPnls = XMLUtils.getSubelement(elStep, ELEMENT_PANELS);

        if (elPnls != null) {
            List pnls = XMLUtils.getSubelements(elPnls, ELEMENT_PANEL);

            for (int i = 0; i < pnls.size(); i++) {
                Element e = (Element)pnls.get(i);

                PanelCfg pan = PanelCfg.create(e);
                step.addPanel(pan);
            }
        }
        
        // Checked after all panels are added: a GUI-only step must have at least one panel.
        if ((step.panels.size() == 0) && (step.guiOnly)) {
            throw new IfwkException(new L10nIFWK("STEP_ERR_NOPANELS", step.name));
        }

        // For example, "a, b,,a" gives the dependencies {a, b}. Tokens are trimmed, empty ones are
        // skipped, and a step naming itself is rejected.
        String depends = elStep.getAttribute(ATTR_DEPENDS);
        if (!"".equals(depends)) {
            StringTokenizer st = new StringTokenizer(depends, ",");
            while (st.hasMoreTokens()){
                String stepName = st.nextToken().trim();
                if (stepName.length() > 0) {
                    if (stepName.equals(step.name)) {
                        throw new IfwkException(new L10nIFWK("STEP_ERR_SELF_DEPEND", stepName));
                    } else {
                        step.depends.put(stepName,stepName);
                    }
                }
            }
        }
        return step;
    }

    /**
     * Looks in dir/META-INF for step_<locale>.properties (e.g. step_de_DE.properties), then
     * step_<language>.properties, then step.properties. A missing file or missing key moves on to
     * the next file. If all three fail, the key is returned unchanged.
     */
    private static String getLabelFromBundle(String key, String dir) {
        Locale defLocale = Locale.getDefault();
        String bundlePattern = dir + File.separatorChar + "META-INF" + File.separatorChar + "step{0}.properties";    
        PropertyResourceBundle prb;
        try (FileInputStream in = new FileInputStream(MessageFormat.format(bundlePattern, new Object[] { "_" + defLocale }))) {
            prb = new PropertyResourceBundle(in);
            return prb.getString(key);
        } catch (Exception e1) {
            // With a locale that has no country, this name is the same as in the first try.
            try (FileInputStream in = new FileInputStream(MessageFormat.format(bundlePattern, new Object[] { "_" + defLocale.getLanguage() }))) {
                prb = new PropertyResourceBundle(in);
                return prb.getString(key);
            } catch (Exception e2) {
            }
            try (FileInputStream in = new FileInputStream(MessageFormat.format(bundlePattern, ""))) {
                prb = new PropertyResourceBundle(in);
                return prb.getString(key);
            } catch (Exception e3) {
            }
        }
        return key;
    }

    /**
     * Add a panel to the step
     * 
     * @param panel
     *            panel to be added
     */
    public void addPanel(PanelCfg panel) {
        panels.add(panel);
        panelsMap.put(panel.getName(),panel);
    }

    /**
     * Gets the name (unique id) of the step
     * 
     * @return name of the step
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the label of the step
     * 
     * @return label of the step
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the directory where step definition is located
     * 
     * @return directory where step definition is located
     */
    public String getDir() {
        return stepDir;
    }
    
    /**
     * Get panel with given name
     * 
     * @return panel configuration
     */
    public PanelCfg getPanel(String name) {
        return (PanelCfg) panelsMap.get(name);
    }    

    /**
     * Get the list of panels in the step
     * 
     * @return list of panels in the step
     */
    public List getPanels() {
        // Returns the step's own list. Adding to it does not update the lookup used by getPanel.
        return panels;
    }

    /**
     * Says if the step is GUI only or not
     * 
     * @return true if the step has no processor defined and hence is not to be
     *         executed
     */
    public boolean isGuiOnly() {
        return guiOnly;
    }

    /**
     * Says if validation of the step is skipped
     * 
     * @return true if validation of the step has to be skipped
     */
    public boolean skipValidation() {
        return skipValidation;
    }

    /**
     * Sets whether validation of the step is skipped
     * 
     * @param skip true if validation of the step has to be skipped
     */
    public void setSkipValidation(boolean skip) {
        skipValidation = skip;
    }

    /**
     * Says if the step contains visible gui 
     * 
     * @return true if the step has no gui elements and it won't be displayed
     */
    public boolean isInvisible() {
        return invisible;
    }
    
    /**
     * Says if the step is related to DB and DBA credentials are required
     * 
     * @return if the step is related to DB and DBA credentials are required
     */
    public boolean isDbAdmin() {
        return dbAdmin;
    }

    
    /**
     * Returns names of steps that must be run before this step.
     *
     * @return map of step names
     */
    public Map getDepends() {
        // Returns the step's own map, keyed and valued by step name.
        return depends;
    }
    
}
