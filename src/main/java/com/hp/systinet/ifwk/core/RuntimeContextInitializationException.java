/*
 * Unchecked exception wrapping the cause of a failed runtime context initialization.
 */
package com.hp.systinet.ifwk.core;

public class RuntimeContextInitializationException extends RuntimeException {

    private static final long serialVersionUID = 7387298573239240147L;

    public RuntimeContextInitializationException(Throwable cause) {
        super(cause);
    }
}
