/*
 * Stand-in for the outside option library (org.systinet.getopt): hands the passphrase given on the
 * command line to the configuration loaders.
 */
package org.systinet.getopt;

public class PassphraseUtil {

    /**
     * The configuration loaders read the passphrase from this system property.
     */
    public static final String PASSPHRASE_PROPERTY = "password.encryption.passphrase";

    public static void setPassphraseSystemProperty(String passphrase) {
        System.setProperty(PASSPHRASE_PROPERTY, passphrase);
    }
}
