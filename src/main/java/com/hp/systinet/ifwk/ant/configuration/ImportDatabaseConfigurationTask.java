/*
 * Loads a configuration file and copies selected properties from it into the database
 * configuration. It first tries the XML file at configuration.import.file, decrypting it with the
 * passphrase import argument or else the passed passphrase. If that is not a file, it falls back
 * to the properties file at configuration.import.file.BC, and fails when neither exists. The
 * parsed arguments choose the property classes, which extractPrefixes turns into include and
 * exclude prefixes. The database is optionally cleared, then each file property that passes the
 * exclude filters and the prefix test is written with its original scope.
 */
package com.hp.systinet.ifwk.ant.configuration;

import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.file.EncryptedFileConfiguration;
import com.hp.systinet.configuration.file.FileConfiguration;
import com.hp.systinet.configuration.filter.CombinedFilter;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.pe.ConfigurationDecryptException;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.ifwk.ant.L10nIFTask;
import com.hp.systinet.ifwk.core.dao.FileSystemConfigurationPropertiesDAO;
import com.hp.systinet.ifwk.core.filter.DatabaseExcludeFilter;
import com.hp.systinet.ifwk.core.filter.ProductExceptExcludeFilter;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;
import com.hp.systinet.ifwk.core.properties.CommentedProperties;
import com.hp.systinet.ifwk.core.properties.ConfigurationMerger;
import com.hp.systinet.lang.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;

/**
 * Imports file containing product configuration into database. If parameter called
 * configuration.import.reset is true, then the whole database configuration is cleared
 * before the import.
 *
 */
public class ImportDatabaseConfigurationTask extends AbstractDatabaseConfigurationTask {

    /**
     * Name of the ant property that, when it reads "true", clears the whole database configuration
     * before the import.
     */
    static final String IMPORT_RESET_PROPERTY_NAME = "configuration.import.reset";

    public static final String CONFIGURATION_IMPORT_ARGS_PROPERTY_NAME = "configuration.import.args";


    @Override
    protected void executeInternal(ExportImportClasses classes, Configuration dbCfg, boolean peEnabled, String pePassphrase) throws BuildException {
        String importFilePath = getProperty("configuration.import.file");
        String importFilePathBC = getProperty("configuration.import.file.BC");
        String args = getProperty(CONFIGURATION_IMPORT_ARGS_PROPERTY_NAME);
        // The arguments read from this map are passphrase, all, force, application, system and
        // license.
        Map<String, String> parsedArgs = parseArgs(args);
        File importFile = new File(importFilePath);
        FileConfiguration fileCfg;
        // isFile already implies existence, so a directory at this path counts as missing and
        // leads to the fallback file.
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
                // If the DAO reports its source unavailable, fileCfg stays empty and nothing is
                // imported.
                if (dao.isSourceAvailable()) {
                    CommentedProperties props = dao.load(false);
                    ConfigurationMerger.merge(props, fileCfg, true);
                }
            } else {
                FileNotFoundException ff = new FileNotFoundException(new L10nIFTask("IDC_importFileDoesNotExist", importFilePath, importFilePathBC).getString());
                throw new BuildException(ff);
            }
        }


        // The default is application properties only. Example: the argument system alone gives
        // {SYSTEM}, application with license gives {APPLICATION, LICENSE}, and all or force gives
        // every class, including DISTRIBUTION and SECURITY, which no single argument selects.
        EnumSet<PropertyClass> expClass = EnumSet.of(PropertyClass.APPLICATION);
        if (contains(parsedArgs, "all") || contains(parsedArgs, "force")) {
            expClass = EnumSet.allOf(PropertyClass.class);
        } else {
            if (contains(parsedArgs, "application") || contains(parsedArgs, "system") || contains(parsedArgs, "license")) {
                // Any explicit class argument replaces the default set rather than adding to it,
                // so system alone drops APPLICATION.
                expClass = EnumSet.noneOf(PropertyClass.class);
            }
            if (contains(parsedArgs, "application")) {
                expClass.add(PropertyClass.APPLICATION);
            }
            if (contains(parsedArgs, "system")) {
                expClass.add(PropertyClass.SYSTEM);
            }
            if (contains(parsedArgs, "license")) {
                expClass.add(PropertyClass.LICENSE);
            }
        }

        // Logs one summary line when every class is chosen, else one line each for APPLICATION,
        // SYSTEM and LICENSE; DISTRIBUTION and SECURITY are not reported.
        if (expClass.containsAll(EnumSet.allOf(PropertyClass.class))) {
            log(new L10nIFTask("IDC_all").getString());
        } else {
            log(new L10nIFTask(expClass.contains(PropertyClass.APPLICATION) ? "IDC_application" : "IDC_ignoring_application").getString());
            log(new L10nIFTask(expClass.contains(PropertyClass.SYSTEM) ? "IDC_system" : "IDC_ignoring_system").getString());
            log(new L10nIFTask(expClass.contains(PropertyClass.LICENSE) ? "IDC_license" : "IDC_ignoring_license").getString());
        }

        // The first set holds the prefixes to include and the second the prefixes to exclude, both
        // passed to testCandidateProperty for each name.
        Pair<Set<String>, Set<String>> pair = extractPrefixes(expClass, classes);
        final Set<String> inclPrefs = pair.getFirst();
        final Set<String> exclPrefs = pair.getSecond();

        // Boolean.parseBoolean gives false for an unset property or any text other than "true" in
        // any letter case.
        boolean reset = Boolean.parseBoolean(getProperty(IMPORT_RESET_PROPERTY_NAME));

        // Clearing comes after the import file has loaded, so a missing file or a bad passphrase
        // leaves the database untouched.
        if (reset) {
            dbCfg.clear();
        }

        // The filters run before the prefix test, and a property whose value they turn into null
        // is skipped.
        final CombinedFilter filter = new CombinedFilter(new PropertyFilter[]{new ProductExceptExcludeFilter(), new DatabaseExcludeFilter()});
        PropertyCallbackProcessor exporter = new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                // The parameter is reassigned so that the filtered value, not the raw one, is what
                // gets stored.
                value = filter.process(name, value);
                if (value != null && testCandidateProperty(name, inclPrefs, exclPrefs)) {
                    dbCfg.setProperty(scope, name, value);
                }
            }
        };
        fileCfg.iterateAll(exporter);
    }
}
