/*
 * Defines the string keys under which install-framework properties are looked up. Because it
 * extends the password-encryption constants interface, any class implementing it also sees those
 * inherited constants.
 */
package com.hp.systinet.ifwk;

/**
 * Contains constant names for properties used in install framework
 *
 */

public interface Constants extends com.hp.systinet.configuration.pe.Constants {

    public static final String INSTALL_LOCATION = "install.location";
    public static final String INSTALL_IN_PROGRESS = "install.in.progress";

    public static final String INSTALL_EXTENSIONS_SKIP = "install.extensions.skip";
    public static final String INSTALL_EXTENSIONS_SKIP_PLATFORM = "install.extensions.skip.platform";
    public static final String INSTALL_EXTENSIONS_SKIP_POLICYMGR = "install.extensions.skip.policymgr";
    public static final String INSTALL_EXTENSIONS_SKIP_REPORTING = "install.extensions.skip.reporting";

    /**
     * The artifact-name keys do not share a prefix: the core extension and EAR names use shared.,
     * while each web archive name uses its own component prefix.
     */
    public static final String  CORE_EXTENSION_NAME    = "shared.core.extension.name";
    public static final String  EAR_NAME               = "shared.ear.name";
    public static final String  PLATFORM_WAR_NAME      = "platform.war.name";
    public static final String  REPORTING_WAR_NAME     = "reporting.war.name";
    public static final String  POLICYMGR_WAR_NAME     = "policymgr.war.name";
}
