/*
 * Stand-in for the outside configuration library (com.hp.systinet.configuration), which cannot be
 * had from a registry. The encryption engine, a Spring bean (setup.encryptionEngine in
 * conf/setupContext.xml): AES-GCM with a key derived from the passphrase by PBKDF2, and SHA-256
 * for hashing a passphrase. An encrypted value is "{AES}" followed by the Base64 of salt, nonce and
 * cipher text, so a wrong passphrase fails the authentication of the cipher text.
 */
package com.hp.systinet.configuration.pe;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionEngine {

    private static final String PREFIX = "{AES}";
    private static final int SALT_LENGTH = 16;
    private static final int NONCE_LENGTH = 12;

    private final SecureRandom random = new SecureRandom();

    private PassphraseLoader passphraseLoader;

    /**
     * The manager most recently handed this engine; it works with the loader set right after.
     */
    private EncryptionPasswordManager newestManager;

    /**
     * Asked for the passphrase whenever a value is encrypted or decrypted.
     */
    public void setPassphraseLoader(PassphraseLoader passphraseLoader) {
        this.passphraseLoader = passphraseLoader;
        if (newestManager != null) {
            newestManager.setPassphraseLoader(passphraseLoader);
        }
    }

    /**
     * Gives the manager the loader in force now.
     */
    void register(EncryptionPasswordManager manager) {
        newestManager = manager;
        manager.setPassphraseLoader(passphraseLoader);
    }

    public String hashPassphrase(String passphrase) throws PasswordEncryptionException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new PasswordEncryptionException(e.getMessage(), e);
        }
    }

    public boolean isEncrypted(String value) {
        return value != null && value.startsWith(PREFIX);
    }

    public String encrypt(PassphraseLoader loader, String value) throws PasswordEncryptionException {
        byte[] salt = new byte[SALT_LENGTH];
        byte[] nonce = new byte[NONCE_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(nonce);
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, loader, salt, nonce, value.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[SALT_LENGTH + NONCE_LENGTH + cipherText.length];
        System.arraycopy(salt, 0, all, 0, SALT_LENGTH);
        System.arraycopy(nonce, 0, all, SALT_LENGTH, NONCE_LENGTH);
        System.arraycopy(cipherText, 0, all, SALT_LENGTH + NONCE_LENGTH, cipherText.length);
        return PREFIX + Base64.getEncoder().encodeToString(all);
    }

    public String decrypt(PassphraseLoader loader, String value) throws PasswordEncryptionException {
        byte[] all;
        try {
            all = Base64.getDecoder().decode(value.substring(PREFIX.length()));
        } catch (IllegalArgumentException e) {
            throw new PasswordEncryptionException("Not an encrypted value", e);
        }
        if (all.length < SALT_LENGTH + NONCE_LENGTH) {
            throw new PasswordEncryptionException("Not an encrypted value");
        }
        byte[] salt = new byte[SALT_LENGTH];
        byte[] nonce = new byte[NONCE_LENGTH];
        byte[] cipherText = new byte[all.length - SALT_LENGTH - NONCE_LENGTH];
        System.arraycopy(all, 0, salt, 0, SALT_LENGTH);
        System.arraycopy(all, SALT_LENGTH, nonce, 0, NONCE_LENGTH);
        System.arraycopy(all, SALT_LENGTH + NONCE_LENGTH, cipherText, 0, cipherText.length);
        return new String(cipher(Cipher.DECRYPT_MODE, loader, salt, nonce, cipherText), StandardCharsets.UTF_8);
    }

    private byte[] cipher(int mode, PassphraseLoader loader, byte[] salt, byte[] nonce, byte[] input)
            throws PasswordEncryptionException {
        String passphrase = loader == null ? null : loader.getPasswordProtectionPassphrase();
        if (passphrase == null) {
            throw new PasswordEncryptionException("No passphrase given");
        }
        try {
            PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), salt, 4096, 128);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new PasswordEncryptionException("Wrong passphrase", e);
        }
    }
}
