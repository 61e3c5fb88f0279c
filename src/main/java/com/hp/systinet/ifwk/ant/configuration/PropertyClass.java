/*
 * Lists the five property classes, each carrying a lowercase key string returned by getKey.
 */
package com.hp.systinet.ifwk.ant.configuration;

/**
 * Defines configuration property class.
 *
 */
public enum PropertyClass {

    APPLICATION("application"),
    SYSTEM("system"),
    LICENSE("license"),
    DISTRIBUTION("distribution"),
    SECURITY("security");

    private String key;

    PropertyClass(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
