/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Encrypts and decrypts values with its engine and the passphrase loader that
 * was in force when it was made.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.ConfigurationException;

public class EncryptionPasswordManager {

    private EncryptionEngine engine;
    private PassphraseLoader passphraseLoader;

    public void setEngine(EncryptionEngine engine) {
        this.engine = engine;
        engine.register(this);
    }

    void setPassphraseLoader(PassphraseLoader passphraseLoader) {
        this.passphraseLoader = passphraseLoader;
    }

    /**
     * Null is not encrypted.
     */
    public boolean isEncrypted(String value) throws PasswordEncryptionException {
        return engine.isEncrypted(value);
    }

    /**
     * Without a usable passphrase this throws the unchecked ConfigurationException.
     */
    public String encrypt(String value) {
        try {
            return engine.encrypt(passphraseLoader, value);
        } catch (PasswordEncryptionException e) {
            throw new ConfigurationException(e);
        }
    }

    public String decrypt(String value) throws PasswordEncryptionException {
        return engine.decrypt(passphraseLoader, value);
    }

    public String hashPassphrase(String passphrase) throws PasswordEncryptionException {
        return engine.hashPassphrase(passphrase);
    }
}
