/*
 * Localizable message whose texts come from the messages bundle in this class's own package.
 * Unlike L10nIFSteps, it takes its arguments as varargs.
 */
package com.hp.systinet.ifwk;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nIFWK extends L10n {

    private static final long serialVersionUID = 1361676863874177357L;

    public L10nIFWK(String key) {
        super(key);
    }

    public L10nIFWK(String key, Object... objects) {
        super(key, objects);
    }

    /**
     * Derived from the package name, so here it yields com.hp.systinet.ifwk.messages; moving the
     * class changes the bundle.
     */
    private static final String BUNDLE_NAME = L10nIFWK.class.getPackage().getName() + ".messages";

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
