package com.hp.systinet.ifwk.ant;

import org.apache.tools.ant.BuildException;
import org.hp.systinet.localization.L10n;

/**
 * Localized BuildException.
 */
public class LocalizedBuildException extends BuildException {

    /**
     * Constructor.
     * 
     * @param message -
     *            exception message.
     */
    public LocalizedBuildException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * 
     * @param message -
     *            exception message.
     */
    public LocalizedBuildException(L10n message) {
        // The message is resolved to localized text at construction, so the exception holds text,
        // not the key.
        super(message.getString());
    }

    /**
     * Constructor.
     * 
     * @param message -
     *            exception message.
     * @param throwable -
     *            parent throwable causing this exception.
     */
    public LocalizedBuildException(L10n message, Throwable throwable) {
        super(message.getString(), throwable);
    }
}
