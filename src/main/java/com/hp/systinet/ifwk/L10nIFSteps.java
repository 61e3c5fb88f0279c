/*
 * Localizable message whose key is resolved against one fixed resource bundle for the requested
 * locale. The optional argument array is handed to the superclass together with the key.
 */
package com.hp.systinet.ifwk;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nIFSteps extends L10n {
    private static final long serialVersionUID = 1361638741779237357L;

    public L10nIFSteps(String key) {
        super(key);
    }

    public L10nIFSteps(String key, Object[] objects) {
        super(key, objects);
    }

    private static final String BUNDLE_NAME = "com.hp.systinet.setup.messages";

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
