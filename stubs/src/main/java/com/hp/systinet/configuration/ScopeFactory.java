/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Hands out scopes by name, and the one used by calls that name none.
 */
package com.hp.systinet.configuration;

import com.hp.systinet.configuration.scope.Scope;

public interface ScopeFactory {

    Scope getDefaultScope();

    Scope getScope(String name);
}
