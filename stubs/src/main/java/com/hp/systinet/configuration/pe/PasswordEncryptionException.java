/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. A failure to encrypt or decrypt, such as a wrong or missing passphrase.
 */
package com.hp.systinet.configuration.pe;

public class PasswordEncryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public PasswordEncryptionException(String message) {
        super(message);
    }

    public PasswordEncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
