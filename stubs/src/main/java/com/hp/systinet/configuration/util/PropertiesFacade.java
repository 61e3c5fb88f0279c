/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. A live, read-only Properties view of the text values in a configuration's
 * default scope.
 */
package com.hp.systinet.configuration.util;

import com.hp.systinet.configuration.Configuration;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PropertiesFacade extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    private final transient Configuration configuration;
    private final transient ScopeFactory scopes;

    public PropertiesFacade(Configuration configuration, ScopeFactory scopes) {
        this.configuration = configuration;
        this.scopes = scopes;
    }

    /**
     * The configuration as it is now.
     */
    private Map<Object, Object> current() {
        final Map<Object, Object> values = new TreeMap<Object, Object>();
        final Scope scope = scopes.getDefaultScope();
        configuration.iterateAll(new PropertyCallbackProcessor() {
            public void onProperty(Scope s, String name, Object value) {
                if (scope.equals(s) && value instanceof String) {
                    values.put(name, value);
                }
            }
        });
        return values;
    }

    public String getProperty(String key) {
        return (String) current().get(key);
    }

    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    public Object get(Object key) {
        return current().get(key);
    }

    public boolean containsKey(Object key) {
        return current().containsKey(key);
    }

    public boolean contains(Object value) {
        return current().containsValue(value);
    }

    public boolean containsValue(Object value) {
        return current().containsValue(value);
    }

    public boolean isEmpty() {
        return current().isEmpty();
    }

    public int size() {
        return current().size();
    }

    public Set<Object> keySet() {
        return Collections.unmodifiableSet(current().keySet());
    }

    public Set<Map.Entry<Object, Object>> entrySet() {
        return Collections.unmodifiableSet(current().entrySet());
    }

    public Collection<Object> values() {
        return Collections.unmodifiableCollection(current().values());
    }

    public Enumeration<Object> keys() {
        return Collections.enumeration(current().keySet());
    }

    public Enumeration<Object> elements() {
        return Collections.enumeration(current().values());
    }

    public Enumeration<?> propertyNames() {
        return keys();
    }

    public Set<String> stringPropertyNames() {
        Set<String> names = new java.util.TreeSet<String>();
        for (Object key : current().keySet()) {
            names.add((String) key);
        }
        return names;
    }

    public String toString() {
        return current().toString();
    }
}
