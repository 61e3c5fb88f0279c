/*
 * Stand-in for the outside localization library (org.hp.systinet.localization): an unchecked
 * exception whose message is a localized text.
 */
package org.hp.systinet.localization;

public class LocalizedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private L10n l10n;

    /**
     * Leaves the cause unset, so a subclass may still call initCause.
     */
    public LocalizedRuntimeException() {
    }

    public LocalizedRuntimeException(L10n message) {
        this.l10n = message;
    }

    public LocalizedRuntimeException(L10n message, Throwable cause) {
        super(cause);
        this.l10n = message;
    }

    /**
     * Without a localized text the cause speaks, as with Throwable(Throwable).
     */
    public String getMessage() {
        if (l10n != null) {
            return l10n.getString();
        }
        return getCause() != null ? getCause().toString() : null;
    }
}
