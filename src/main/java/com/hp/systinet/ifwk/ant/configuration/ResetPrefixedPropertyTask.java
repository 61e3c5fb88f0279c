/*
 * Deletes from the database configuration every property whose name starts with
 * configuration.prefix. Then, if configuration.import.file names an existing path, it loads that
 * path as an encrypted file configuration and copies all its properties into the database with
 * their scopes. The passphrase comes from the import arguments, else from the passed one. Removal
 * runs before the import, so imported properties under the prefix remain afterwards. isHelp
 * reports a help request when the import file property holds one of three help flags.
 */
package com.hp.systinet.ifwk.ant.configuration;

import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.file.EncryptedFileConfiguration;
import com.hp.systinet.configuration.file.FileConfiguration;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.pe.ConfigurationDecryptException;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.ifwk.ant.L10nIFTask;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;

import java.io.File;
import java.util.Map;

import org.apache.tools.ant.BuildException;

/**
 * Removes properties whose name has given prefix from given {@link com.hp.systinet.configuration.Configuration}. This
 * prefix is given in ant property configuration.prefix. If the file given in configuration.import.file exists,
 * its properties are then imported into the configuration.
 *
 */
public class ResetPrefixedPropertyTask extends AbstractDatabaseConfigurationTask {

    static final String IMPORT_RESET_PROPERTY_NAME = "configuration.import.reset";

    public static final String CONFIGURATION_IMPORT_ARGS_PROPERTY_NAME = "configuration.import.args";


    @Override
    protected void executeInternal(ExportImportClasses classes, final Configuration dbCfg, boolean peEnabled, String pePassphrase) throws BuildException {
        // The prefix must be set, because startsWith(null) throws NullPointerException inside the
        // callback; an empty prefix removes every property.
        final String prefix = getProperty("configuration.prefix");
        PropertyCallbackProcessor processor = new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                if (name.startsWith(prefix)) {
                    dbCfg.removeProperty(scope, name);
                }
            }
        };
        dbCfg.iterateAll(processor);

        String importFilePath = getProperty("configuration.import.file");
        String args = getProperty(CONFIGURATION_IMPORT_ARGS_PROPERTY_NAME);
        Map<String, String> parsedArgs = parseArgs(args);

        // importFile stays null when the property is unset, which skips the import step entirely.
        File importFile = null;
        if (importFilePath != null) {
            importFile = new File(importFilePath);
        }
        // Only exists is checked and there is no fallback file, so a missing file is skipped
        // silently rather than failing the task.
        if (importFile != null && importFile.exists()) {
            log(new L10nIFTask("IDC_importingXML", importFilePath).getString());
            EncryptedFileConfiguration efc = null;
            efc = new EncryptedFileConfiguration(new File(importFilePath));

            String cfgPassphrase = parsedArgs.get("passphrase");
            // Remembered so that a decryption failure can report either a wrong passphrase or a
            // missing one.
            boolean cfgPassphraseSupplied = cfgPassphrase != null;
            if (cfgPassphrase == null) {
                cfgPassphrase = pePassphrase;
            }
            efc.setPasswordManager(EncryptedPasswordHelper.createEPManager(cfgPassphrase, false));
            try {
                efc.load(PropertyFilter.IDENTITY);
            } catch (ConfigurationDecryptException e) {
                if (cfgPassphraseSupplied) {
                    throw new BuildException(new L10nIFTask("IDC_cfgPassphraseWrong").getString());
                } else {
                    throw new BuildException(new L10nIFTask("IDC_cfgPassphraseMissing").getString());
                }
            }
            FileConfiguration fileCfg = efc;
            PropertyCallbackProcessor exporter = new PropertyCallbackProcessor() {
                public void onProperty(Scope scope, String name, Object value) {
                    // Each property keeps the scope it had in the file.
                    dbCfg.setProperty(scope, name, value);
                }
            };
            fileCfg.iterateAll(exporter);
        }

    }

    @Override
    protected boolean isHelp() {
        String param = getProperty("configuration.import.file");
        // An unset property is not a help request; only the literal values --help, -? and -h are.
        return param != null && ("--help".equals(param) || "-?".equals(param) || "-h".equals(param));
    }

}
