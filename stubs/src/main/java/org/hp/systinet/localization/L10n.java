/*
 * Stand-in for the outside localization library (org.hp.systinet.localization), which cannot be
 * had from a registry: a message key with its arguments, looked up lazily in the subclass's bundle.
 */
package org.hp.systinet.localization;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class L10n implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final Object[] arguments;

    protected L10n(String key) {
        this(key, new Object[0]);
    }

    protected L10n(String key, Object... arguments) {
        this.key = key;
        this.arguments = arguments == null ? new Object[0] : arguments;
    }

    protected abstract ResourceBundle getBundle(Locale locale);

    /**
     * The text of the key in the default locale, formatted with the arguments when there are any.
     * A missing bundle or key gives the key itself.
     */
    public String getString() {
        String text;
        try {
            text = getBundle(Locale.getDefault()).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return arguments.length == 0 ? text : MessageFormat.format(text, arguments);
    }

    public String toString() {
        return getString();
    }
}
