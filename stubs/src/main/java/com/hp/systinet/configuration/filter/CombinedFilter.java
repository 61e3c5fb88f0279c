/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Applies its filters in order; null entries are skipped and a null result ends the chain.
 */
package com.hp.systinet.configuration.filter;

public class CombinedFilter implements PropertyFilter {

    private final PropertyFilter[] filters;

    public CombinedFilter(PropertyFilter[] filters) {
        this.filters = filters;
    }

    public <T> T process(String propertyName, T propertyValue) {
        T value = propertyValue;
        for (PropertyFilter filter : filters) {
            if (value == null) {
                break;
            }
            if (filter != null) {
                value = filter.process(propertyName, value);
            }
        }
        return value;
    }
}
