package com.hp.systinet.ifwk.main;

import com.hp.systinet.ifwk.IfwkException;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.config.PanelCfg;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.wizard.panels.AbstractPanel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Class representing panel.
 * @see Scenario
 *
 */
public class Panel {

    PanelCfg panelCfg;
    private Class implCls;
    private Map follows = new HashMap();
    private AbstractPanel impl;
    private String name;
    /**
     * Sentinel target: resolveFollows maps the name "finish" to it, and getNext turns it into null
     * so callers see the end of the flow.
     */
    public static final Panel FINISH = new Panel("finish");

    /**
     * Leaves panelCfg and implCls null; only create fills them in, and FINISH has neither.
     */
    private Panel(String name) {
        this.name = name;
    }

    /**
     * Wraps an already built panel; implCls stays null, so getUIPanel always returns this instance
     * and never instantiates a class.
     */
    public Panel(String name, AbstractPanel panel, boolean last) {
        this.name = name;
        impl = panel;
        implCls = null;
        panelCfg = new PanelCfg(name, panel.getClass().getName(), last);
    }

    /**
     * Constructs new Panel based on provided Panel configuration and ClassLoader instance for load
     * the panel class
     *
     * @param cfg PanelCfg instance
     * @param classLoader ClassLoader instance for load the panel class
     * @return Resolved panel
     * @throws ClassNotFoundException
     */
    public static Panel create(PanelCfg cfg, ClassLoader classLoader) throws ClassNotFoundException {
        Panel panel = new Panel(cfg.getName());
        panel.panelCfg = cfg;
        // Passing true runs the class's static initializers now; ClassNotFoundException goes to
        // the caller.
        panel.implCls = Class.forName(cfg.getClassName(), true, classLoader);
        return panel;
    }

    /**
     * Resolve follows panels
     *
     * @param panelsMap HashMap of all panels
     */
    public void resolveFollows(HashMap panelsMap) {
        Map followsCfg = panelCfg.geFollows();
        // Last panels get no configured follows, so getNext on them throws unless addNext added a
        // target.
        if (!panelCfg.isLast()) {
            // follows
            Set conditons = followsCfg.keySet();
            for (Iterator it = conditons.iterator(); it.hasNext();) {
                PanelCfg.Condition condition = (PanelCfg.Condition) it.next();
                String panelName = (String) followsCfg.get(condition);
                Panel panel;
                // "finish" is reserved, so a panel really named "finish" can never be a follow
                // target.
                if ("finish".equals(panelName)) {
                    panel = FINISH;
                } else {
                    panel = (Panel) panelsMap.get(panelName);
                    if (panel == null) {
                        throw new IfwkException(new L10nIFWK("PANEL_ERR_FOLLOW2", name, panelName));
                    }
                }
                follows.put(condition, panel);
            }
        }
    }

    /**
     * Returns panel name
     *
     * @return panel name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns corresponding PanelCfg instance
     *
     * @return PanelCfg instance
     */
    public PanelCfg getConfiguration() {
        return panelCfg;
    }

    /**
     * Returns AbstractPanel instance loaded from panell class
     *
     * @return AbstractPanel instance
     */
    public AbstractPanel getUIPanel() {
        // Created once on first call and then reused; the class needs an accessible no-arg
        // constructor.
        if (impl == null) {
            try {
                impl = (AbstractPanel) implCls.newInstance();
            } catch (InstantiationException e) {
                throw new IfwkException(e);
            } catch (IllegalAccessException e) {
                throw new IfwkException(e);
            }
        }
        return impl;
    }

    public void addNext(Panel panel, String cndProperty, String cndValue) {
        follows.put(panelCfg.new Condition(cndProperty, cndValue), panel);
    }

    /**
     * Check follow treminate panels conditions and returns termination panel (user going from or
     * auto going from panel) rutime context is the distonary which contains properties
     *
     * @param ctx RuntimeContext instance
     * @return Next panel for going to
     */
    public Panel getNext(RuntimeContext ctx) {
        Properties persistentProps = ctx.getProperties();
        Properties sessionProps = ctx.getSessionProperties();
        Set conds = follows.keySet();

        // follows is a HashMap, so when several conditions match, hash order decides which one
        // wins, not configuration order.
        for (Iterator i = conds.iterator(); i.hasNext();) {
            Panel ret = null;
            PanelCfg.Condition c = (PanelCfg.Condition) i.next();
            // An empty condition matches regardless of properties.
            if (c.empty) {
                ret = (Panel) follows.get(c);
            } else {
                // Session properties take precedence over persistent ones for the same key.
                String val = sessionProps.getProperty(c.property);
                if (val == null)
                    val = persistentProps.getProperty(c.property);
                // "not X" matches any value other than X, including an unset property; e.g. "not
                // yes" matches "no" and missing.
                if (c.value != null && c.value.startsWith("not ")) {
                    String cval = c.value.substring(4);
                    if (!cval.equals(val)) {
                        ret = (Panel) follows.get(c);
                    }
                } else {
                    // A plain condition needs the property set and exactly equal, case-sensitive.
                    if (val != null && val.equals(c.value)) {
                        ret = (Panel) follows.get(c);
                    }
                }
            }
            if (ret != null)
                return ret == FINISH ? null : ret;
        }
        // Reached when nothing matched or follows is empty.
        throw new IfwkException(new L10nIFWK("PANEL_ERR_FOLLOW", name));
    }

    /**
     * Returns string representing panel
     *
     * @return string representing panel
     */
    public String toString() {
        return "Panel " + name;
    }
}
