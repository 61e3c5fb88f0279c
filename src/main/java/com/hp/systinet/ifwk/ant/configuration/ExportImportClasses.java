/*
 * Loads the property-name prefixes of each PropertyClass from a resource in this class's package
 * and hands them out per class. AbstractDatabaseConfigurationTask creates one instance for each
 * execution and calls getPrefixes for every constant to split names into included and excluded
 * prefixes.
 */
package com.hp.systinet.ifwk.ant.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;

/**
 * The property-name prefixes of each {@link PropertyClass}, read from
 * export-import-classes.properties beside this class: one key per class (its
 * {@link PropertyClass#getKey()}), its prefixes separated by commas.
 */
public class ExportImportClasses {

    private static final String RESOURCE = "export-import-classes.properties";

    /**
     * The constructor puts a set, possibly empty, for every PropertyClass constant, so a lookup by
     * a constant finds an entry.
     */
    private final Map<PropertyClass, Set<String>> prefixes = new EnumMap<PropertyClass, Set<String>>(PropertyClass.class);

    public ExportImportClasses() {
        Properties props = new Properties();
        // A name without a leading slash is resolved relative to this class's package.
        try (InputStream in = ExportImportClasses.class.getResourceAsStream(RESOURCE)) {
            props.load(in);
        } catch (IOException e) {
            // Wrapped in BuildException so that a read error fails the Ant build.
            throw new BuildException(e);
        }
        for (PropertyClass c : PropertyClass.values()) {
            Set<String> set = new LinkedHashSet<String>();
            // A missing key yields "", whose split gives one blank word that is skipped; "a.,
            // b.,," gives {"a.", "b."}, in file order, with duplicates dropped.
            for (String prefix : props.getProperty(c.getKey(), "").split(",")) {
                if (prefix.trim().length() > 0) {
                    set.add(prefix.trim());
                }
            }
            prefixes.put(c, set);
        }
    }

    /**
     * Returns the set held in the map, not a copy.
     */
    public Set<String> getPrefixes(PropertyClass propertyClass) {
        return prefixes.get(propertyClass);
    }
}
