/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Encrypts the password properties that are not encrypted yet.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.filter.PropertyFilter;

public class PropertyEncryptor implements PropertyFilter {

    private final EncryptionPasswordManager manager;

    public PropertyEncryptor(EncryptionPasswordManager manager) {
        this.manager = manager;
    }

    @SuppressWarnings("unchecked")
    public <T> T process(String propertyName, T propertyValue) {
        try {
            if (propertyValue instanceof String && EncryptedPasswordHelper.isPasswordProperty(propertyName)
                    && !manager.isEncrypted((String) propertyValue)) {
                return (T) manager.encrypt((String) propertyValue);
            }
        } catch (PasswordEncryptionException e) {
            throw new ConfigurationException(e);
        }
        return propertyValue;
    }
}
