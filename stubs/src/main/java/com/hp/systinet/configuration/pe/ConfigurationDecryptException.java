/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. A configuration value that cannot be decrypted.
 */
package com.hp.systinet.configuration.pe;

import com.hp.systinet.configuration.ConfigurationException;

public class ConfigurationDecryptException extends ConfigurationException {

    private static final long serialVersionUID = 1L;

    public ConfigurationDecryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
