/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. Tells password properties from the others.
 */
package com.hp.systinet.configuration.pe;

public class EncryptedPasswordHelper {

    /**
     * A name containing "password", in any case, apart from the password.encryption settings.
     */
    public static boolean isPasswordProperty(String name) {
        return name.toLowerCase().contains("password") && !name.startsWith(Constants.PASSWORD_ENCRYPTION_PREFIX);
    }
}
