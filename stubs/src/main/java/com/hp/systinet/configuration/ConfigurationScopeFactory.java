/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. The shared scope factory.
 */
package com.hp.systinet.configuration;

import com.hp.systinet.configuration.scope.Scope;

public final class ConfigurationScopeFactory implements ScopeFactory {

    private static final ConfigurationScopeFactory INSTANCE = new ConfigurationScopeFactory();

    private static final Scope DEFAULT_SCOPE = new Scope("default");

    private ConfigurationScopeFactory() {
    }

    public static ConfigurationScopeFactory instance() {
        return INSTANCE;
    }

    public Scope getDefaultScope() {
        return DEFAULT_SCOPE;
    }

    /**
     * A null or empty name gives the default scope.
     */
    public Scope getScope(String name) {
        return name == null || name.length() == 0 ? DEFAULT_SCOPE : new Scope(name);
    }
}
