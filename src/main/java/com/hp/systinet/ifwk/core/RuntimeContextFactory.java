/*
 * Builds and holds the single process-wide RuntimeContext. init loads configuration-properties.xml
 * from the directory of the default location. Over it go a user-supplied XML or properties file
 * with install-state keys stripped, then system properties with known prefixes, and, when asked,
 * values from the shared database reconciled with a backup copy. The result is stored as a
 * RuntimeContextImpl in a static field. initEmpty installs an empty context instead; getContext
 * throws until one of them has run, and each later call replaces the context.
 */
package com.hp.systinet.ifwk.core;

import com.hp.systinet.configuration.BinaryValueHolder;
import com.hp.systinet.configuration.ConfigurationScopeFactory;
import com.hp.systinet.configuration.db.DBConfiguration;
import com.hp.systinet.configuration.db.DBConfigurationHelper;
import com.hp.systinet.configuration.file.EncryptedFileConfiguration;
import com.hp.systinet.configuration.file.FileConfiguration;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.core.dao.FileSystemConfigurationPropertiesDAO;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;
import com.hp.systinet.ifwk.core.properties.CommentedProperties;
import com.hp.systinet.ifwk.core.properties.ConfigurationMerger;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public final class RuntimeContextFactory {
    private static final String FS = File.separator;
    public static final String CONFIG_FILE_NAME = "configuration-properties.xml";
    public static final String CONFIG_BACKUP_DIR = "backup";
    public static final String JDBC_DRIVER_DIR_NAME = "lib/jdbc";
    /**
     * Install-progress flags and deployment artifact names that a user-supplied configuration may
     * not set; the properties path removes them directly, the XML path through the filter below.
     */
    private static final String IGNORED_FROM_CUSTOM_CONFIG[] = {
        "install.resume.steps",
        "install.resume.scenario",
        "install.in.progress",
        "install.extensions.skip",
        "install.extensions.skip.platform",
        "install.extensions.skip.policymgr",
        "install.extensions.skip.reporting",
        "shared.core.extension.name",
        "shared.ear.name",
        "platform.war.name",
        "reporting.war.name",
        "policymgr.war.name"
    };    
    
    /**
     * Set copy of the array, used for membership checks in the filter.
     */
    private static final Set<String> IGNORED_FROM_CUSTOM_CONFIG_S = new HashSet<String>();
    static {
        IGNORED_FROM_CUSTOM_CONFIG_S.addAll(Arrays.asList(IGNORED_FROM_CUSTOM_CONFIG));
    }

    /**
     * Returns null for ignored names and passes every other value through unchanged.
     */
    private static final PropertyFilter IGNORED_FROM_CUSTOM_CONFIG_F = new PropertyFilter() {
        public <T> T process(String propertyName, T propertyValue) {
            return IGNORED_FROM_CUSTOM_CONFIG_S.contains(propertyName) ? null : propertyValue;
        }
    };
    
    private static RuntimeContext runtimeContext;

    /**
     * Convenience overload with no log stream and no database step.
     */
    public static void init(final String defaultConfigLocation, final String alternativeConfigLocation, final boolean ignoreDecryptErrors) {
        init(defaultConfigLocation, alternativeConfigLocation, ignoreDecryptErrors, null, false);
    }

    public static void init(final String defaultConfigLocation, final String alternativeConfigLocation, final boolean ignoreDecryptErrors, 
            final PrintStream logStream, final boolean useDB) {
        // Keeps everything up to and including the last platform separator, e.g.
        // "/opt/x/conf/setup.xml" gives "/opt/x/conf/"; with no separator lastIndexOf returns -1,
        // so configDir is "" and files resolve against the working directory.
        final String configDir = defaultConfigLocation.substring(0, defaultConfigLocation.lastIndexOf(FS) + 1);
        final String configFile = configDir + CONFIG_FILE_NAME;
        // E.g. "/opt/x/conf/backup/configuration-properties.xml".
        final String backupFile = configDir + CONFIG_BACKUP_DIR + FS + CONFIG_FILE_NAME;
        
        // A missing file yields an empty configuration bound to that path rather than an error.
        final FileConfiguration localCfg = loadFromFileSystem(configFile, ignoreDecryptErrors);
        final FileConfiguration removedProperties = new FileConfiguration();
        FileConfiguration backupCfg = null;
        // The backup is read only for the database step; otherwise backupCfg stays null and is
        // never used.
        if (useDB) {
            backupCfg = loadFromFileSystem(backupFile, ignoreDecryptErrors);
        }
        
        if (alternativeConfigLocation != null) {
            // FileUtils.isXMLFile decides whether the alternative file is read as XML
            // configuration or as plain properties; either way its values are handed to
            // ConfigurationMerger together with localCfg.
            if (FileUtils.isXMLFile(alternativeConfigLocation)) {
                final FileConfiguration altCfg = loadAlternativeXMLCfg(
                        alternativeConfigLocation, ignoreDecryptErrors, logStream);
                ConfigurationMerger.merge(altCfg, localCfg, ConfigurationScopeFactory.instance(), null);
            } else {
                // The properties loader takes no filter here, so the ignored keys are removed from
                // the loaded properties afterwards.
                final CommentedProperties altProps = loadPropsFromFileSystem(alternativeConfigLocation, ignoreDecryptErrors);
                for (String property : IGNORED_FROM_CUSTOM_CONFIG) {
                    altProps.remove(property);
                }
                ConfigurationMerger.merge(altProps, localCfg, true);
            }
        }

        // this line overrides config properties with submitted commandline parameters
        final Properties sysProps = System.getProperties();
        ConfigurationMerger.merge(sysProps, localCfg, new PropertyFilter() {
            public <T> T process(String propertyName, T propertyValue) {
                // Only names starting with one of these prefixes survive; e.g. shared.db.url
                // passed with -D is kept while java.home maps to null. The "password.encryption"
                // prefix has no trailing dot, so it also matches password.encryption.passphrase.
                return !propertyName.startsWith("shared.")
                        && !propertyName.startsWith("install.")
                        && !propertyName.startsWith("platform.")
                        && !propertyName.startsWith("policymgr.")
                        && !propertyName.startsWith("reporting.")
                        && !propertyName.startsWith("password.encryption")
                        ? null : propertyValue;
            }
        }, true);
        if (useDB) {
            // In install mode the driver directory comes from the shared.db.driver.dir property;
            // otherwise it is two levels above the config directory, e.g. "/opt/x/conf/" gives
            // "/opt/x/conf/../../lib/jdbc".
            final String dbDrivers = Main.isInstallMode()
                    ? ((String) localCfg.getProperty(ConfigurationJDBCConstants.JDBC_DRIVER_DIR_PROPERTY_DIR))
                    : (configDir + ".." + FS + ".." + FS + JDBC_DRIVER_DIR_NAME);

            // Any RuntimeException while opening or merging the database configuration is
            // discarded and the context is still created from localCfg.
            try {
                final DBConfiguration dbCfg = DBConfigurationHelper.getDBConfiguration(localCfg, dbDrivers, ignoreDecryptErrors);
                try {
                    ConfigurationMerger.merge(dbCfg, backupCfg, localCfg, null, removedProperties);
                } finally {
                    // The connection is released even when the merge throws.
                    DBConfigurationHelper.releaseConnection(dbCfg);
                }
            } catch (RuntimeException ignore) {
            }
        }

        // removedProperties is filled only by the database merge; in every other case it starts
        // empty.
        runtimeContext = new RuntimeContextImpl(localCfg, removedProperties);
    }

    /**
     * Loads the user XML without the ignored keys and drops each binary property whose source URL
     * cannot be opened, reporting it to logStream when one is given; with no log stream the
     * properties are still dropped, just silently.
     */
    private static FileConfiguration loadAlternativeXMLCfg(
            final String alternativeConfigLocation, final boolean ignoreDecryptErrors, 
            final PrintStream logStream) {
        
        final FileConfiguration altCfg = loadFromFileSystem(alternativeConfigLocation, ignoreDecryptErrors, IGNORED_FROM_CUSTOM_CONFIG_F);

        /* binary properties whose source cannot be opened
         * are reported and removed from the configuration
         */
        final Set<ScopeNamePair> brokenBinProperties = new HashSet<ScopeNamePair>();

        altCfg.iterateAll(new PropertyCallbackProcessor() {
            public void onProperty(Scope scope, String name, Object value) {
                if (value instanceof BinaryValueHolder) {
                    final URL source = ((BinaryValueHolder) value).getSource();
                    InputStream in = null;
                    try {
                        try {
                            in = source.openStream();
                        } catch (IOException e) {
                            if (logStream != null) {
                                // The header line is printed only before the first broken
                                // property, while the set is still empty.
                                if (brokenBinProperties.isEmpty()) {
                                    logStream.println(new L10nIFWK("RCF_INCOMPLETE_USER_CONFIG", 
                                            alternativeConfigLocation).getString());
                                }
                                // File URLs are reported as plain paths, other URLs in full.
                                String path = "file".equals(source.getProtocol())
                                        ? source.getPath() : source.toString();
                                logStream.println(new L10nIFWK("RCF_INCOMPLETE_DETAIL",
                                        path, name).getString());
                            }
                            brokenBinProperties.add(new ScopeNamePair(scope, name));
                        }
                    } finally {
                        // The stream is opened only as an availability check, so it is closed at
                        // once and close errors are ignored.
                        if (in != null)
                            try { in.close(); } catch (IOException ignore) { }
                    }
                }
            }
        });
        
        // The closing line appears only if at least one property was reported.
        if (logStream != null && !brokenBinProperties.isEmpty()) {
            logStream.println(new L10nIFWK("RCF_INCOMPLETE_USER_CONFIG_TAIL").getString());
        }

        // Removal is deferred until iterateAll has finished rather than done inside the callback.
        for (ScopeNamePair prop : brokenBinProperties) {
            altCfg.removeProperty(prop.scope, prop.name);
        }
        
        return altCfg;
    }
    
    /**
     * Set key for a broken property, equal only when both scope and name are equal.
     */
    private static class ScopeNamePair {
        private Scope scope;
        private String name;
        
        private ScopeNamePair(Scope scope, String name) {
            this.scope = scope; 
            this.name = name; 
        }

        @Override
        public int hashCode() {
            // Both fields must be non-null; a null scope or name throws here.
            return scope.hashCode() ^ name.hashCode();
        }
        
        @Override
        public boolean equals(Object obj) {
           return obj instanceof ScopeNamePair
           && scope.equals(((ScopeNamePair) obj).scope)
           && name.equals(((ScopeNamePair) obj).name);
        }
    }
    
    /**
     * Same as the three-argument form with decrypt errors not ignored.
     */
    public static void init(final String defaultConfigLocation, final String alternativeConfigLocation) {
        init(defaultConfigLocation, alternativeConfigLocation, false, null, false);
    }

    private static FileConfiguration loadFromFileSystem(String configLocation, boolean ignoreDecryptErrors) {
        return loadFromFileSystem(configLocation, ignoreDecryptErrors, null);
    }

    /**
     * The passphrase comes from the password.encryption.passphrase system property. When the file
     * does not exist nothing is loaded, but the returned object is still built on that path.
     */
    private static FileConfiguration loadFromFileSystem(String configLocation, boolean ignoreDecryptErrors, PropertyFilter filter) {
        final String passphrase = System.getProperty("password.encryption.passphrase");
        final File src = new File(configLocation);
        final EncryptedFileConfiguration cfg = new EncryptedFileConfiguration(src);
        cfg.setPasswordManager(EncryptedPasswordHelper.createEPManager(passphrase, false));
        if (src.exists()) cfg.load(filter, ignoreDecryptErrors);
        return cfg;
    }

    /**
     * A source that is not available gives empty properties instead of an error.
     */
    private static CommentedProperties loadPropsFromFileSystem(String configLocation, boolean ignoreDecryptErrors) {
        final FileSystemConfigurationPropertiesDAO dao = new FileSystemConfigurationPropertiesDAO(configLocation);
        if (dao.isSourceAvailable()) {
            return dao.load(ignoreDecryptErrors);
        }
        return new CommentedProperties();
    }
    
    public static void initEmpty() {
        runtimeContext = new RuntimeContextImpl();
    }

    /**
     * Throws IllegalStateException until init or initEmpty has stored a context.
     */
    public static RuntimeContext getContext() {
        if (runtimeContext == null) 
            throw new IllegalStateException(new L10nIFWK("RUNTIME_CTX_NOT_INITIALIZED").getString());
        
        return runtimeContext;
    }
}
