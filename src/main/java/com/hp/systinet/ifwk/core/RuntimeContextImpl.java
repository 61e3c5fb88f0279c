package com.hp.systinet.ifwk.core;

import com.hp.systinet.configuration.ConfigurationScopeFactory;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.db.DBConfiguration;
import com.hp.systinet.configuration.db.DBConfigurationHelper;
import com.hp.systinet.configuration.file.EncryptedFileConfiguration;
import com.hp.systinet.configuration.file.FileConfiguration;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.configuration.util.PropertiesFacade;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;
import com.hp.systinet.ifwk.core.properties.ConfigurationMerger;
import com.hp.systinet.ifwk.core.properties.UnmodifiableProperties;

import java.io.File;
import java.util.Properties;

/**
 * Keeps the merged persistent configuration, a second configuration that records names removed
 * through setProperty, and session values held only in memory. Setting a value trims it and
 * cancels any recorded removal; setting null deletes it and records the removal. save writes only
 * the persistent configuration to a file. saveToDB writes the filtered persistent values along
 * with the recorded removals and then forgets the removals.
 */
public class RuntimeContextImpl implements RuntimeContext {
    private FileConfiguration persistentProperties;
    /**
     * Each removed name maps to the marker "removed"; entries stay until saveToDB succeeds or the
     * same name is set again.
     */
    private FileConfiguration removedProperties;
    private ScopeFactory scopes = ConfigurationScopeFactory.instance();
    private Properties sessionProperties = new Properties();
    
    public RuntimeContextImpl() {
        this(new FileConfiguration(), new FileConfiguration());
    }

    public RuntimeContextImpl(FileConfiguration persistentProperties, FileConfiguration removedProperties) {
        this.persistentProperties = persistentProperties;
        this.removedProperties = removedProperties;
    }
    
    public String getProperty(String name) {
        return (String) persistentProperties.getProperty(name);
    }

    /**
     * E.g. setProperty("a", " x ") stores "x" and drops any removal mark for "a"; setProperty("a",
     * null) deletes "a" and marks it removed.
     */
    public void setProperty(String name, String value) {
        if (value != null) {
            persistentProperties.setProperty(name, value.trim());
            removedProperties.removeProperty(name);
        } else {
            persistentProperties.removeProperty(name);
            removedProperties.setProperty(name, "removed");
        }
    }

    public void setProperty(Scope scope, String name, String value) {
        if (value != null) {
            persistentProperties.setProperty(scope, name, value.trim());
            removedProperties.removeProperty(scope, name);
        } else {
            persistentProperties.removeProperty(scope, name);
            removedProperties.setProperty(scope, name, "removed");
        }
    }

    public void setSessionProperty(String name, Object value) {
        if (value != null) {
            // Strings are trimmed and other objects stored as they are; null removes the entry,
            // since Properties does not accept null values.
            sessionProperties.put(name, (value instanceof String) ? ((String) value).trim() : value);
        } else {
            sessionProperties.remove(name);
        }
    }

    public Object getSessionProperty(String name) {
        return sessionProperties.get(name);
    }

    /**
     * Both getters return read-only views built on each call.
     */
    public Properties getProperties() {
        return new UnmodifiableProperties(new PropertiesFacade(persistentProperties, scopes));
    }

    public Properties getSessionProperties() {
        return new UnmodifiableProperties(sessionProperties);
    }
    
    /**
     * Encryption is switched on only if password.encryption.enabled parses as true (a missing
     * value means off), and the passphrase is read from the context right before writing, so
     * values set earlier through setProperty take effect.
     */
    public void save(File file, PropertyFilter filter) {
        if (persistentProperties instanceof EncryptedFileConfiguration) {
            final EncryptedFileConfiguration encrypted = (EncryptedFileConfiguration) persistentProperties;
            final boolean peEnabled = Boolean.parseBoolean(getProperty("password.encryption.enabled"));
            final String pePassphrase = getProperty("password.encryption.passphrase");
            encrypted.setEncryptionEnabled(peEnabled);
            encrypted.setPasswordManager(EncryptedPasswordHelper.createEPManager(pePassphrase, false));
        }
        persistentProperties.save(file, filter);

    }

    /**
     * Returns false, without writing, when building the database configuration or the probe read
     * of "check" throws.
     */
    public boolean saveToDB(PropertyFilter filter, String driverDir) {
        DBConfiguration dbConfiguration = null;

        try {
            try {
                dbConfiguration = DBConfigurationHelper.getDBConfiguration(persistentProperties, driverDir, true);
                dbConfiguration.getProperty("check");
            } catch (Exception e) {
                return false;
            }

            // Only what the filter keeps is written; removals are applied as they are.
            FileConfiguration filtered = new FileConfiguration();
            ConfigurationMerger.merge(persistentProperties, filtered, scopes, filter);
            ConfigurationMerger.merge(filtered, removedProperties, dbConfiguration);
            // Reached only when both merges finish; if either throws, the removals are kept and
            // the exception propagates after the connection is released.
            removedProperties.clear();
            return true;
        } finally {
            if (dbConfiguration != null) {
                DBConfigurationHelper.releaseConnection(dbConfiguration);
            }
        }
    }


}
