/*
 * Looks up localized strings and chooses their resource bundle from the panel object passed in.
 * Keys starting with COMMON_ or CLR_, and panels in this class's own package, use the "messages"
 * bundle in L10nIFWK's package; any other panel uses a "Labels" bundle in its own package.
 * getBundle loads the chosen bundle for the requested locale.
 */
package com.hp.systinet.ifwk.wizard.panels;

import com.hp.systinet.ifwk.L10nIFWK;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nIFWKPanel extends L10n {

    private static final long serialVersionUID = 1371676863864167351L;
    private String bundleName;
    public static final String COMMON_PROPERTY_PREFIX1 = "COMMON_";
    public static final String COMMON_PROPERTY_PREFIX2 = "CLR_";

    public L10nIFWKPanel(Object panel, String key) {
        // Delegates with an empty argument array.
        this(panel, key, new Object[0]);
    }

    public L10nIFWKPanel(Object panel, String key, Object... arguments) {
        super(key, arguments);
        if (bundleName == null) {
            String panelPackage = panel.getClass().getPackage().getName();
            // For example, a panel in package a.b with key "LBL_X" gets bundle "a.b.Labels", while
            // key "CLR_Back" gets L10nIFWK's package plus ".messages".
            if (!key.startsWith(COMMON_PROPERTY_PREFIX1) && !key.startsWith(COMMON_PROPERTY_PREFIX2) && !this.getClass().getPackage().getName().equals(panelPackage)) {
                bundleName = panelPackage + ".Labels";
            }
            else
            {
                bundleName = L10nIFWK.class.getPackage().getName() + "." +  "messages";
            }
        }
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(bundleName, locale);
    }
}
