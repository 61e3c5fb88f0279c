/*
 * Access to the installer's persistent configuration, by name or by scope, plus in-memory session
 * values that are never saved. The configuration can be written to a file or to the shared
 * database.
 */
package com.hp.systinet.ifwk.core;

import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.scope.Scope;

import java.io.File;
import java.util.Properties;

public interface RuntimeContext {
    public String getProperty(String name);

    public void setProperty(String name, String value);

    public void setProperty(Scope scope, String name, String value);
    
    public Properties getProperties();

    public Properties getSessionProperties();

    public void setSessionProperty(String name, Object value);

    public Object getSessionProperty(String name);

    public void save(File file, PropertyFilter filter);
    
    /**
     * Returns whether the database write took place rather than throwing when the database cannot
     * be reached.
     */
    public boolean saveToDB(PropertyFilter filter, String driverDir);
}
