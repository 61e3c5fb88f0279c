/*
 * Framework exception that pairs a localized message with an Ant BuildException. The build
 * exception is kept in its own field and is not passed to the superclass.
 */
package com.hp.systinet.ifwk;

import org.apache.tools.ant.BuildException;
import org.hp.systinet.localization.L10n;

public class ValidateException extends IfwkException {

    private static final long serialVersionUID = 1L;

    private BuildException orig = null;


    public ValidateException(L10n mess, BuildException cause) {
        super(mess);
        this.orig = cause;
    }

    public BuildException getOrigException() {
        return orig;
    }

    @Override
    public String toString() {
        // Returns only the localized text, without the usual class-name prefix.
        return getLocalizedMessage();
    }

}
