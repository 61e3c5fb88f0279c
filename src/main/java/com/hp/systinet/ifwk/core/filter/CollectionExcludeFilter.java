/*
 * Drops any property whose name is in a collection and passes every other value through unchanged;
 * returning null is how these filters remove a property.
 */
package com.hp.systinet.ifwk.core.filter;

import com.hp.systinet.configuration.filter.PropertyFilter;

import java.util.Collection;
import java.util.HashSet;

public class CollectionExcludeFilter implements PropertyFilter {

    private Collection excludeProperties = new HashSet();

    public CollectionExcludeFilter() {
    }

    public CollectionExcludeFilter(Collection excludeSet) {
        // The given collection is kept as it is, not copied, so later changes to it change what is
        // excluded.
        excludeProperties = excludeSet;
    }

    public <T> T process(String propertyName, T propertyValue) {
        return getExcludeProperties().contains(propertyName) ? null : propertyValue;
    }

    public Collection getExcludeProperties() {
        return excludeProperties;
    }

    public void setExcludeProperties(Collection excludeProperties) {
        this.excludeProperties = excludeProperties;
    }
}
