/*
 * Unchecked framework exception that carries a localized message. The no-argument form uses the
 * framework's default message key, and the cause-only form attaches its cause through initCause.
 */
package com.hp.systinet.ifwk;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

public class IfwkException extends LocalizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public IfwkException(Throwable cause) {
        initCause(cause);
    }

    public IfwkException() {
        super(new L10nIFWK("IFWKEXCEPTION_MESS"));
    }

    public IfwkException(L10n message) {
        super(message);
    }

    public IfwkException(L10n message, Throwable reason) {
        super(message, reason);
    }

}
