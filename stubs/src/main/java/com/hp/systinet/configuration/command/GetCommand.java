/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Names a property to read.
 */
package com.hp.systinet.configuration.command;

import com.hp.systinet.configuration.scope.Scope;

public class GetCommand {

    private final Scope scope;
    private final String name;

    public GetCommand(Scope scope, String name) {
        this.scope = scope;
        this.name = name;
    }

    public Scope getScope() {
        return scope;
    }

    public String getName() {
        return name;
    }
}
