package com.hp.systinet.ifwk.ant.configuration;

import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.db.DBConfiguration;
import com.hp.systinet.configuration.db.DBConfigurationHelper;
import com.hp.systinet.ifwk.ant.L10nIFTask;
import com.hp.systinet.ifwk.core.ConfigurationJDBCConstants;
import com.hp.systinet.ifwk.core.SpringContextHelper;
import com.hp.systinet.lang.Pair;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Base of the Ant tasks that work on the configuration kept in the database. The connection
 * settings come from the Ant properties named in {@link ConfigurationJDBCConstants}, password
 * encryption from password.encryption.enabled and password.encryption.passphrase.
 */
public abstract class AbstractDatabaseConfigurationTask extends Task {

    private static final String[] HELP_WORDS = {"--help", "-?", "-h"};

    /**
     * Logs the usage on a help word; otherwise opens the database configuration, hands it to
     * executeInternal and releases the connection, also when the task fails.
     */
    public void execute() throws BuildException {
        if (isHelp()) {
            log(new L10nIFTask("ADC_USAGE").getString());
            return;
        }
        SpringContextHelper.init(getProperty("install.location"));
        boolean peEnabled = Boolean.parseBoolean(getProperty("password.encryption.enabled"));
        String pePassphrase = getProperty("password.encryption.passphrase");
        DBConfiguration dbCfg = DBConfigurationHelper.getDBConfiguration(
                getProperty(ConfigurationJDBCConstants.JDBC_URL),
                getProperty(ConfigurationJDBCConstants.JDBC_USERNAME),
                getProperty(ConfigurationJDBCConstants.JDBC_PASSWORD),
                getProperty(ConfigurationJDBCConstants.JDBC_DRIVER_CLASS),
                getProperty(ConfigurationJDBCConstants.JDBC_DRIVER_DIR_PROPERTY_DIR),
                peEnabled, pePassphrase, false);
        try {
            executeInternal(new ExportImportClasses(), dbCfg, peEnabled, pePassphrase);
        } finally {
            DBConfigurationHelper.releaseConnection(dbCfg);
        }
    }

    protected abstract void executeInternal(ExportImportClasses classes, Configuration dbCfg, boolean peEnabled,
            String pePassphrase) throws BuildException;

    /**
     * A help word among the import or export arguments.
     */
    protected boolean isHelp() {
        Map<String, String> args = parseArgs(getProperty(ImportDatabaseConfigurationTask.CONFIGURATION_IMPORT_ARGS_PROPERTY_NAME));
        args.putAll(parseArgs(getProperty(ExportPrefixedPropertyTask.CONFIGURATION_EXPORT_ARGS_PROPERTY_NAME)));
        for (String word : HELP_WORDS) {
            if (contains(args, word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads an Ant property; null when it is not set.
     */
    String getProperty(String name) {
        return getProject().getProperty(name);
    }

    /**
     * Splits words separated by white space; "key=value" maps the key to the value, and a bare word
     * maps to an empty string. Null gives an empty map.
     */
    Map<String, String> parseArgs(String args) {
        Map<String, String> parsed = new HashMap<String, String>();
        if (args != null) {
            for (String word : args.trim().split("\\s+")) {
                int eq = word.indexOf('=');
                if (eq > 0) {
                    parsed.put(word.substring(0, eq), word.substring(eq + 1));
                } else if (word.length() > 0) {
                    parsed.put(word, "");
                }
            }
        }
        return parsed;
    }

    boolean contains(Map<String, String> parsedArgs, String key) {
        return parsedArgs.containsKey(key);
    }

    /**
     * The prefixes of the chosen classes (first) and of all the others (second).
     */
    Pair<Set<String>, Set<String>> extractPrefixes(EnumSet<PropertyClass> classes, ExportImportClasses eic) {
        Set<String> include = new HashSet<String>();
        Set<String> exclude = new HashSet<String>();
        for (PropertyClass c : PropertyClass.values()) {
            (classes.contains(c) ? include : exclude).addAll(eic.getPrefixes(c));
        }
        return new Pair<Set<String>, Set<String>>(include, exclude);
    }

    /**
     * True when the name starts with an include prefix and no longer exclude prefix matches it, so
     * the longest matching prefix decides the class.
     */
    static boolean testCandidateProperty(String name, Set<String> include, Set<String> exclude) {
        int included = longestPrefix(name, include);
        return included >= 0 && longestPrefix(name, exclude) <= included;
    }

    private static int longestPrefix(String name, Set<String> prefixes) {
        int longest = -1;
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                longest = Math.max(longest, prefix.length());
            }
        }
        return longest;
    }
}
