/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Names of the password encryption settings.
 */
package com.hp.systinet.configuration.pe;

public interface Constants {

    /**
     * The settings of password encryption itself, e.g. password.encryption.enabled, are no
     * passwords.
     */
    String PASSWORD_ENCRYPTION_PREFIX = "password.encryption.";
}
