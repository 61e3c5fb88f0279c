/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Properties of the default scope, by name.
 */
package com.hp.systinet.configuration;

public interface ConfigurationFacade {

    /**
     * A missing name reads as null.
     */
    Object getProperty(String name);

    void setProperty(String name, Object value);
}
