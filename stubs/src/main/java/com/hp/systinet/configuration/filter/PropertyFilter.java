/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Changes or drops a property's value.
 */
package com.hp.systinet.configuration.filter;

public interface PropertyFilter {

    /**
     * Passes every value through unchanged.
     */
    PropertyFilter IDENTITY = new PropertyFilter() {
        public <T> T process(String propertyName, T propertyValue) {
            return propertyValue;
        }
    };

    /**
     * Returns the value to keep, or null to drop the property.
     */
    <T> T process(String propertyName, T propertyValue);
}
