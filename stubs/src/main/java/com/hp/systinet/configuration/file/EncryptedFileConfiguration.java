/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. A file configuration whose password properties are written encrypted when
 * encryption is enabled, and whose encrypted values are decrypted when it is loaded.
 */
package com.hp.systinet.configuration.file;

import com.hp.systinet.configuration.ConfigurationException;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.pe.ConfigurationDecryptException;
import com.hp.systinet.configuration.pe.EncryptedPasswordHelper;
import com.hp.systinet.configuration.pe.EncryptionPasswordManager;
import com.hp.systinet.configuration.pe.PasswordEncryptionException;

import java.io.File;

public class EncryptedFileConfiguration extends FileConfiguration {

    private final File file;
    private EncryptionPasswordManager passwordManager;
    private boolean encryptionEnabled;
    private boolean ignoreDecryptErrors;

    public EncryptedFileConfiguration(File file) {
        super(file);
        this.file = file;
    }

    public void setPasswordManager(EncryptionPasswordManager passwordManager) {
        this.passwordManager = passwordManager;
    }

    public void setEncryptionEnabled(boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
    }

    /**
     * A value that cannot be decrypted throws ConfigurationDecryptException.
     */
    public void load(PropertyFilter filter) {
        load(filter, false);
    }

    /**
     * With ignoreDecryptErrors, a value that cannot be decrypted is kept as read.
     */
    public void load(PropertyFilter filter, boolean ignoreDecryptErrors) {
        this.ignoreDecryptErrors = ignoreDecryptErrors;
        super.load(filter);
    }

    protected Object loadValue(String name, String value) {
        try {
            return passwordManager.isEncrypted(value) ? passwordManager.decrypt(value) : value;
        } catch (PasswordEncryptionException e) {
            if (ignoreDecryptErrors) {
                return value;
            }
            throw new ConfigurationDecryptException("The configuration file " + file
                    + " could not be decrypted (property " + name + "): " + e.getMessage(), e);
        }
    }

    protected String saveValue(String name, String value) {
        try {
            if (encryptionEnabled && EncryptedPasswordHelper.isPasswordProperty(name)
                    && !passwordManager.isEncrypted(value)) {
                return passwordManager.encrypt(value);
            }
            return value;
        } catch (PasswordEncryptionException e) {
            throw new ConfigurationException(e);
        }
    }
}
