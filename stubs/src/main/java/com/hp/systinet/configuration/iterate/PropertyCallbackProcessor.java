/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Called once for each property a configuration holds.
 */
package com.hp.systinet.configuration.iterate;

import com.hp.systinet.configuration.scope.Scope;

public interface PropertyCallbackProcessor {

    void onProperty(Scope scope, String name, Object value);
}
