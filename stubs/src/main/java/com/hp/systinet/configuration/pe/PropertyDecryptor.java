/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Decrypts encrypted values when enabled.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.filter.PropertyFilter;

public class PropertyDecryptor implements PropertyFilter {

    private final boolean enabled;
    private final EncryptionPasswordManager manager;
    private final boolean ignoreDecryptErrors;
    private final String sourceDescription;

    public PropertyDecryptor(boolean enabled, EncryptionPasswordManager manager, boolean ignoreDecryptErrors,
            String sourceDescription) {
        this.enabled = enabled;
        this.manager = manager;
        this.ignoreDecryptErrors = ignoreDecryptErrors;
        this.sourceDescription = sourceDescription;
    }

    /**
     * A value that cannot be decrypted is kept as read with ignoreDecryptErrors, and throws
     * ConfigurationDecryptException otherwise.
     */
    @SuppressWarnings("unchecked")
    public <T> T process(String propertyName, T propertyValue) {
        try {
            if (enabled && propertyValue instanceof String && manager.isEncrypted((String) propertyValue)) {
                return (T) manager.decrypt((String) propertyValue);
            }
        } catch (PasswordEncryptionException e) {
            if (!ignoreDecryptErrors) {
                throw new ConfigurationDecryptException("Cannot decrypt " + propertyName + " " + sourceDescription
                        + ": " + e.getMessage(), e);
            }
        }
        return propertyValue;
    }
}
