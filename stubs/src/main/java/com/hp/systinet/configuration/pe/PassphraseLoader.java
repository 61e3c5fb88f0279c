/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Gives the passphrase when the engine needs it.
 */
package com.hp.systinet.configuration.pe;

public interface PassphraseLoader {

    String getPasswordProtectionPassphrase() throws PasswordEncryptionException;
}
