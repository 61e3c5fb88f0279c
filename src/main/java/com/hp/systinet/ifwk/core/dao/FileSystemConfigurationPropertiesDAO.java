/*
 * Stores configuration properties in a single properties file, decrypting password values as they
 * are read and encrypting them as they are written. Loading takes the passphrase from the
 * password.encryption.passphrase system property and, when it is set, copies it into the result.
 * Saving encrypts only when the given properties both enable encryption and carry that passphrase.
 * So properties loaded here and saved back are encrypted again with the same unhashed client-side
 * passphrase.
 */
package com.hp.systinet.ifwk.core.dao;

import com.hp.systinet.configuration.filter.CombinedFilter;
import com.hp.systinet.configuration.filter.PropertyFilter;
import com.hp.systinet.configuration.pe.PropertyDecryptor;
import com.hp.systinet.configuration.pe.PropertyEncryptor;
import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;
import com.hp.systinet.ifwk.core.properties.CommentedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSystemConfigurationPropertiesDAO extends AbstractConfigurationPropertiesDAO {
    private String filePath = "";

    /**
     * @param filePath path to configuration properties file
     */
    public FileSystemConfigurationPropertiesDAO(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSourceAvailable() {
        // The null check comes first because constructing a File from null throws; otherwise
        // availability means only that the path exists on disk, not that it is readable.
        return filePath != null && new File(filePath).exists();
    }

    public CommentedProperties load(boolean ignoreDecryptErrors) {
        String passphrase = System.getProperty("password.encryption.passphrase");
        // Decryption is switched on only when the system property is set; false keeps the
        // passphrase unhashed, matching the client-side manager that save uses.
        PropertyFilter filter = new PropertyDecryptor(passphrase != null,
                EncryptedPasswordHelper.createEPManager(passphrase, false), ignoreDecryptErrors,
                new L10nIFWK("FSCPD_fromFile", filePath).getString());
        CommentedProperties loaded = new CommentedProperties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            loaded.load(in, filter);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                    // do nothing.
                }
            }
        }


        // Putting the passphrase back into the result lets a later save find it and encrypt the
        // passwords again.
        if (passphrase != null) {
            loaded.put("password.encryption.passphrase", passphrase);
        }

        return loaded;
    }

    public void save(CommentedProperties props, PropertyFilter filter, boolean reset) {
        // client side passphrase: encrypt without hashing
        if (EncryptedPasswordHelper.isEncryptionEnabled(props)) {
            String clientSharedPassphrase = props.getProperty("password.encryption.passphrase");
            if (clientSharedPassphrase != null) {
                // The caller's filter and an encryptor are wrapped into one combined filter, which
                // store then applies to every property.
                filter = new CombinedFilter(new PropertyFilter[]{
                        filter,
                        new PropertyEncryptor(EncryptedPasswordHelper.createClientEPManager(clientSharedPassphrase))
                });
            }
        }

        FileOutputStream out = null;
        try {
            // Opening the stream truncates the file, so after store it holds only what the filter
            // lets through.
            out = new FileOutputStream(filePath);
            props.store(out, filter);
        } catch (IOException e) {
            // I/O failures surface as unchecked exceptions, while a failure during close is
            // ignored.
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                    // do nothing.
                }
            }
        }
    }
}
