/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Properties of every scope.
 */
package com.hp.systinet.configuration;

import com.hp.systinet.configuration.iterate.PropertyCallbackProcessor;
import com.hp.systinet.configuration.scope.Scope;

public interface Configuration extends ConfigurationFacade {

    /**
     * Visits every property of every scope with its stored value.
     */
    void iterateAll(PropertyCallbackProcessor processor);

    void setProperty(Scope scope, String name, Object value);

    /**
     * Removing a missing name does nothing.
     */
    void removeProperty(Scope scope, String name);

    void clear();
}
