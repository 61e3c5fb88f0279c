/*
 * Configuration property names under which the shared database connection settings and the JDBC
 * driver directory are read, for example by RuntimeContextFactory.
 */
package com.hp.systinet.ifwk.core;

public final class ConfigurationJDBCConstants {
    public static final String JDBC_URL = "shared.db.url";
    public static final String JDBC_USERNAME = "shared.db.username";
    public static final String JDBC_PASSWORD = "shared.db.password";
    public static final String JDBC_DRIVER_CLASS = "shared.db.driver.class";
    public static final String JDBC_DRIVER_DIR_PROPERTY_DIR = "shared.db.driver.dir";
}
