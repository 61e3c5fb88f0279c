/*
 * A localized message made from a key and optional arguments. Its text comes from the "labels"
 * resource bundle in this class's package, loaded for the requested locale.
 */
package com.hp.systinet.ifwk.ant;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public class L10nIFTask extends L10n {

    private final static String BUNDLE_NAME = L10nIFTask.class.getPackage().getName() + ".labels";

    public L10nIFTask(String key) {
        super(key);
    }

    public L10nIFTask(String key, Object... arguments) {
        super(key, arguments);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
