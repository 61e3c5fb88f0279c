package com.hp.systinet.ifwk.core.pe;

import com.hp.systinet.configuration.pe.EncryptionEngine;
import com.hp.systinet.configuration.pe.EncryptionPasswordManager;
import com.hp.systinet.configuration.pe.PassphraseLoader;
import com.hp.systinet.configuration.pe.PasswordEncryptionException;
import com.hp.systinet.ifwk.core.RuntimeContext;
import com.hp.systinet.ifwk.core.SpringContextHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Helper class for encrypt password support.
 */
public class EncryptedPasswordHelper extends com.hp.systinet.configuration.pe.EncryptedPasswordHelper {

    /**
     * Filled on the first call to createEPManager() and reused after that.
     */
    private static EncryptionPasswordManager plainEncryptionPasswordManager;

    /**
     * Creates encryption password manager suitable for client side.
     *
     * @param passphrase clear pass phrase loaded from client side
     * @return encryption password manager suitable for client side
     */
    public static EncryptionPasswordManager createClientEPManager(final String passphrase) {
        return createEPManager(passphrase, false);
    }

    /**
     * Creates encryption password manager suitable for server side.
     *
     * @param passphrase pass phrase that is hashed before use
     * @return encryption password manager suitable for server side
     */
    public static EncryptionPasswordManager createServerEPManager(final String passphrase) {
        return createEPManager(passphrase, true);
    }

    /**
     * Returns a cached encryption password manager created without a passphrase.
     *
     * @return a password manager without a passphrase
     */
    public static EncryptionPasswordManager createEPManager() {
        if (plainEncryptionPasswordManager == null) {
            plainEncryptionPasswordManager = createEPManager(null, false);
        }
        return plainEncryptionPasswordManager;

    }

    /**
     * Creates the encryption password manager.
     *
     * @param passphrase           pass phrase loaded from client or server side
     * @param serverSidePassphrase if true, the pass phrase is hashed by
     *                             {@link EncryptionEngine#hashPassphrase(String)}
     * @return encryption password manager
     */
    public static EncryptionPasswordManager createEPManager(final String passphrase, final boolean serverSidePassphrase) {
        // The engine comes from the Spring application context, which must be available before any
        // manager is created.
        final EncryptionEngine engine = (EncryptionEngine) SpringContextHelper.getApplicationContext().getBean("setup.encryptionEngine");
        final EncryptionPasswordManager manager = new EncryptionPasswordManager();
        manager.setEngine(engine);
        // With a null passphrase the engine's passphrase loader is left as it is.
        if (passphrase != null) {
            engine.setPassphraseLoader(new PassphraseLoader() {
                public String getPasswordProtectionPassphrase() throws PasswordEncryptionException {
                    // Hashing is done each time the loader is asked for the passphrase, not once
                    // when the manager is created.
                    return serverSidePassphrase ? engine.hashPassphrase(passphrase) : passphrase;
                }
            });
        }
        return manager;
    }

    /**
     * Test if password encryption is enabled based on the properties defined as "password.encryption.enabled".
     *
     * @param props properties to inspect "password.encryption.enabled" flag
     * @return {@code true} if password encryption/decryption should be processed, otherwise {@code false}
     */
    public static boolean isEncryptionEnabled(final Properties props) {
        // Only the text "true", in any letter case, enables encryption. A missing property or any
        // other value gives false.
        return Boolean.valueOf(props.getProperty("password.encryption.enabled"));
    }

    /**
     * Test if password encryption is enabled based on the property defined as "password.encryption.enabled".
     *
     * @param ctx RuntimeContext it will taken "password.encryption.enabled" flag from.
     * @return {@code true} if password encryption/decryption should be processed, otherwise {@code false}.
     */
    public static boolean isEncryptionEnabled(final RuntimeContext ctx) {
        return Boolean.valueOf(ctx.getProperty("password.encryption.enabled"));
    }

    /**
     * Returns key-value pair property-encryptedValue of properties defined in the property param which are encrypted.
     *
     * @param epm        instance of encryption password manager
     * @param properties property name-value map
     * @return Map of encrypted properties
     * @throws PasswordEncryptionException if the encryption check fails
     */
    public static Map findEncryptedPasswordProperties(EncryptionPasswordManager epm, Map properties)
            throws PasswordEncryptionException {

        Map<String, String> encrypted = new HashMap<>();
        // Keys must be Strings or the cast fails. Only password keys whose String values the
        // manager recognises as encrypted are returned; other values are skipped.
        for (Object k : properties.keySet()) {
            String key = (String) k;
            if (isPasswordProperty(key)) {
                Object value = properties.get(key);
                if (value instanceof String && epm.isEncrypted((String) value)) {
                    encrypted.put(key, (String) value);
                }
            }
        }

        return encrypted;
    }
}
