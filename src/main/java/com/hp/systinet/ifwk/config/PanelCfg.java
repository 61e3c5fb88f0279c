/*
 * Builds one panel's navigation entry from a panel XML element. create reads the required name and
 * class attributes, then turns each follows child into a map entry from a condition to the name of
 * the panel that comes next. A panel with no follows children is marked as last, so isLast and
 * geFollows together tell a caller whether to stop or which followers to test. A missing required
 * attribute stops parsing with an IfwkException.
 */
package com.hp.systinet.ifwk.config;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.util.XMLUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Class representing a panel with its follows.
 */
public class PanelCfg {

    /**
     * Property and expected value of one follows entry; empty is true when the property is null or
     * the literal "none".
     */
    public class Condition {

        public String property;
        public String value;
        public boolean empty;

        public Condition(final String prop, final String val) {
            property = prop;
            value = val;
            empty = prop == null || "none".equals(prop);
        }
    }
    // XML attributes
    public static final String ATTR_NAME = "name";
    public static final String ATTR_CLASS = "class";
    public static final String ATTR_PANEL = "panel";
    public static final String ATTR_CONDITION = "condition";
    public static final String ATTR_VALUE = "value";
    // XML elements
    public static final String ELEMENT_FOLLOWS = "follows";
    // Constants
    public static final String FINISH = "finish";
    // PanelCfg field
    private String name;
    private String className;

    /**
     * Maps each Condition to the name of its follower panel; Condition keeps Object's equals and
     * hashCode, so every addNext call adds its own entry, even for a repeated property and value
     * pair.
     */
    private Map follows = new HashMap();
    private boolean ends;

    /**
     * Raw follows elements as returned by XMLUtils, left in place after create has built the map
     * from them.
     */
    List follws = null;

    /**
     * Starts out marked as last; create recomputes ends from the follows children.
     */
    private PanelCfg(final String name) {
        this.name = name;
        ends = true;
    }

    public PanelCfg(final String name, final String className, final boolean last) {
        this.name = name;
        this.ends = last;
        this.className = className;
    }

    /**
     * Parse panel xml configuration
     *
     * @param elPan panel element
     * @return panel configuration
     */
    public static PanelCfg create(final Element elPan) {
        String name = elPan.getAttribute(ATTR_NAME);
        // DOM getAttribute returns an empty string for an absent attribute, so the empty-string
        // test is what rejects a missing name.
        if (name == null || "".equals(name)) {
            throw new IfwkException(new L10nIFWK("PANEL_ERR_ATTR", ATTR_NAME));
        }
        PanelCfg panel = new PanelCfg(name);
        // class
        panel.className = elPan.getAttribute(ATTR_CLASS);
        if (panel.className == null || "".equals(panel.className)) {
            throw new IfwkException(new L10nIFWK("PANEL_ERR_ATTR2", ATTR_CLASS, ATTR_PANEL, name));
        }
        // follows
        panel.follws = XMLUtils.getSubelements(elPan, ELEMENT_FOLLOWS);
        panel.ends = (panel.follws == null || panel.follws.size() == 0);

        // If the panel has followers parse them
        if (!panel.ends) {
            for (int i = 0; i < panel.follws.size(); i++) {
                final Element fl = (Element) panel.follws.get(i);
                final String flPanel = fl.getAttribute(ATTR_PANEL);
                if (flPanel == null || "".equals(flPanel)) {
                    throw new IfwkException(new L10nIFWK("PANEL_ERR_ATTR2", ATTR_PANEL, ELEMENT_FOLLOWS, name));
                }
                final String flCondition = fl.getAttribute(ATTR_CONDITION);
                if (flCondition == null || "".equals(flCondition)) {
                    throw new IfwkException(new L10nIFWK("PANEL_ERR_ATTR2", ATTR_CONDITION, ELEMENT_FOLLOWS, name));
                }
                // The value attribute is optional; when it is absent it is stored as an empty
                // string rather than null.
                final String flValue = fl.getAttribute(ATTR_VALUE);

                panel.addNext(flPanel, flCondition, flValue);
            }
        }
        return panel;
    }


    public String getName() {
        return name;
    }

    public void addNext(final String panel, final String cndProperty, final String cndValue) {
        follows.put(new Condition(cndProperty, cndValue), panel);
    }

    public Map geFollows() {
        return follows;
    }

    public boolean isLast() {
        return ends;
    }

    public String getClassName() {
        return className;
    }
}
