/*
 * Excludes the property names listed as keys in database-exclude.properties, loaded from this
 * class's package.
 */
package com.hp.systinet.ifwk.core.filter;

public class DatabaseExcludeFilter extends BlackListFilter {
    private static final String PROPERTIES_FILE_NAME = "database-exclude.properties";

    public DatabaseExcludeFilter() {
        super(PROPERTIES_FILE_NAME);
    }
}
