/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Properties live in scopes; scopes compare by name.
 */
package com.hp.systinet.configuration.scope;

public final class Scope {

    private final String name;

    public Scope(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof Scope && name.equals(((Scope) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
