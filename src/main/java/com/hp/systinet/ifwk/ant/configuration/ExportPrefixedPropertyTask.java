/*
 * Copies every property of the database configuration whose name starts with the
 * configuration.prefix value into a file configuration at configuration.export.file, then saves
 * it. When password encryption is enabled, the target is an encrypted file configuration whose
 * password manager is built from the passed passphrase. Otherwise it is a plain file
 * configuration. The anonymous callback fills the file configuration while iterateAll runs, so the
 * save has to come after the iteration.
 */
package com.hp.systinet.ifwk.ant.configuration;

import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.file.EncryptedFileConfiguration;
import com.hp.systinet.configuration.file.FileConfiguration;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * Exports Configuration into another one containing only properties having specific prefix. Prefix is given using
 * configuration.prefix ant property.
 *
 */
public class ExportPrefixedPropertyTask extends AbstractDatabaseConfigurationTask {

    public static final String CONFIGURATION_EXPORT_ARGS_PROPERTY_NAME = "configuration.export.args";

    @Override
    protected void executeInternal(ExportImportClasses classes, Configuration dbCfg, boolean peEnabled, String pePassphrase) throws BuildException {

        String fileName = getProperty("configuration.export.file");
        // The prefix must be set, because startsWith(null) throws NullPointerException inside the
        // callback; an empty prefix selects every property.
        final String prefix = getProperty("configuration.prefix");

        final FileConfiguration fileCfg;
        if (peEnabled) {
            final EncryptedFileConfiguration encryptedCfg = new EncryptedFileConfiguration(new File(fileName));
            encryptedCfg.setPasswordManager(EncryptedPasswordHelper.createEPManager(pePassphrase, false));
            encryptedCfg.setEncryptionEnabled(true);
            fileCfg = encryptedCfg;
        } else {
            fileCfg = new FileConfiguration(new File(fileName));
        }

        PropertyCallbackProcessor processor = new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                if (name.startsWith(prefix)) {
                    // The scope is passed through unchanged, so each copied property keeps the
                    // scope it had in the database.
                    fileCfg.setProperty(scope, name, value);
                }
            }
        };
        dbCfg.iterateAll(processor);
        // Saving happens once, only after the iteration has filled fileCfg.
        fileCfg.save(null);
    }

}
