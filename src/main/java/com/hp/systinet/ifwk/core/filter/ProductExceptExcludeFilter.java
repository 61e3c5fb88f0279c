/*
 * Keeps only properties whose names start with one of four prefixes and drops all others.
 */
package com.hp.systinet.ifwk.core.filter;

import com.hp.systinet.configuration.filter.PropertyFilter;

public class ProductExceptExcludeFilter implements PropertyFilter {

    private static final String SC = "platform";
    private static final String PM = "policymgr";
    private static final String RS = "reporting";
    private static final String SH = "shared";

    public <T> T process(String propertyName, T propertyValue) {
        // This is plain prefix matching: shared.db.url is kept, other.key becomes null, and
        // platformX also passes.
        return propertyName.startsWith(SC)
                || propertyName.startsWith(PM)
                || propertyName.startsWith(RS)
                || propertyName.startsWith(SH)
                ? propertyValue : null;
    }
}
