/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Wraps a database configuration; when encryption is enabled, password
 * properties are written encrypted and encrypted values are read decrypted.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.ConfigurationScopeFactory;
import com.hp.systinet.configuration.db.DBConfiguration;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;

import org.springframework.jdbc.core.JdbcTemplate;

public class EncryptedDBConfiguration implements DBConfiguration {

    private DBConfiguration configuration;
    private boolean encryptionEnabled;
    private EncryptionPasswordManager encrypter;

    public void setConfiguration(DBConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setEncryptionEnabled(boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
    }

    public void setEncrypter(EncryptionPasswordManager encrypter) {
        this.encrypter = encrypter;
    }

    public JdbcTemplate getJdbcTemplate() {
        return configuration.getJdbcTemplate();
    }

    public Object getProperty(String name) {
        return decrypt(name, configuration.getProperty(name));
    }

    public void setProperty(String name, Object value) {
        setProperty(ConfigurationScopeFactory.instance().getDefaultScope(), name, value);
    }

    public void setProperty(Scope scope, String name, Object value) {
        configuration.setProperty(scope, name, encrypt(name, value));
    }

    public void removeProperty(Scope scope, String name) {
        configuration.removeProperty(scope, name);
    }

    public void clear() {
        configuration.clear();
    }

    public void iterateAll(final PropertyCallbackProcessor processor) {
        configuration.iterateAll(new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                processor.onProperty(scope, name, decrypt(name, value));
            }
        });
    }

    private Object encrypt(String name, Object value) {
        return encryptionEnabled ? new PropertyEncryptor(encrypter).process(name, value) : value;
    }

    private Object decrypt(String name, Object value) {
        return new PropertyDecryptor(encryptionEnabled, encrypter, false, "from the database").process(name, value);
    }
}
