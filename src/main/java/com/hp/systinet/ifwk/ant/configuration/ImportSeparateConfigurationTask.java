/*
 * Loads a configuration file and copies each of its properties, with its scope, into the database
 * configuration, with no class or prefix filtering. The source is the XML file at
 * configuration.import.file, decrypted with the passphrase import argument or else the passed
 * passphrase. If that path is not a file, the source is the properties file at
 * configuration.import.file.BC instead. When neither exists, the task fails with a BuildException
 * wrapping a FileNotFoundException that names both paths.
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
import com.hp.systinet.ifwk.core.dao.FileSystemConfigurationPropertiesDAO;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;
import com.hp.systinet.ifwk.core.properties.CommentedProperties;
import com.hp.systinet.ifwk.core.properties.ConfigurationMerger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.tools.ant.BuildException;

/**
 * Imports file containing product configuration into database. All properties from the file
 * are copied without filtering.
 *
 */
public class ImportSeparateConfigurationTask extends AbstractDatabaseConfigurationTask {

    static final String IMPORT_RESET_PROPERTY_NAME = "configuration.import.reset";

    public static final String CONFIGURATION_IMPORT_ARGS_PROPERTY_NAME = "configuration.import.args";


    @Override
    protected void executeInternal(ExportImportClasses classes, Configuration dbCfg, boolean peEnabled, String pePassphrase) throws BuildException {
        String importFilePath = getProperty("configuration.import.file");
        String importFilePathBC = getProperty("configuration.import.file.BC");
        String args = getProperty(CONFIGURATION_IMPORT_ARGS_PROPERTY_NAME);
        // Only the passphrase entry of the parsed arguments is consulted here.
        Map<String, String> parsedArgs = parseArgs(args);
        File importFile;
        FileConfiguration fileCfg;

        importFile = new File(importFilePath);
        // isFile already implies existence, so a directory at this path falls through to the
        // fallback file.
        if (importFile.isFile() && importFile.exists()) {
            log(new L10nIFTask("IDC_importingXML", importFilePath).getString());
            EncryptedFileConfiguration efc = new EncryptedFileConfiguration(new File(importFilePath));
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
                fileCfg = efc;
            } catch (ConfigurationDecryptException e) {
                if (cfgPassphraseSupplied) {
                    throw new BuildException(new L10nIFTask("IDC_cfgPassphraseWrong").getString());
                } else {
                    throw new BuildException(new L10nIFTask("IDC_cfgPassphraseMissing").getString());
                }
            }
        } else {
            importFile = new File(importFilePathBC);
            if (importFile.isFile() && importFile.exists()) {
                // The fallback creates a FileConfiguration without a file and fills it from the
                // properties file.
                fileCfg = new FileConfiguration();
                log(new L10nIFTask("IDC_importingProps", importFilePathBC).getString());
                FileSystemConfigurationPropertiesDAO dao = new FileSystemConfigurationPropertiesDAO(importFilePathBC);
                // If the DAO reports its source unavailable, fileCfg stays empty and the database
                // receives nothing.
                if (dao.isSourceAvailable()) {
                    CommentedProperties props = dao.load(false);
                    ConfigurationMerger.merge(props, fileCfg, true);
                }
            } else {
                FileNotFoundException ff = new FileNotFoundException(new L10nIFTask("IDC_importFileDoesNotExist", importFilePath, importFilePathBC).getString());
                throw new BuildException(ff);
            }
        }

        // Every property visited is written into the database with the scope it had in the file.
        PropertyCallbackProcessor exporter = new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                dbCfg.setProperty(scope, name, value);
            }
        };
        // The writes happen during this iteration, and the database configuration is not cleared
        // beforehand.
        fileCfg.iterateAll(exporter);
    }
}
