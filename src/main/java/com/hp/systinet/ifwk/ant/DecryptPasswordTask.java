/*
 * Decrypts an encrypted password and stores it in the property named by result; a value that is
 * not encrypted is stored unchanged. It initializes the Spring context from the install.location
 * property and picks the server or client encryption manager according to serverside. A passphrase
 * is required only when the value really is encrypted.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.configuration.pe.EncryptionPasswordManager;
import com.hp.systinet.configuration.pe.PasswordEncryptionException;
import com.hp.systinet.ifwk.core.SpringContextHelper;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task to decrypt password.
 */
public class DecryptPasswordTask extends Task {

	protected String result = null;
	protected String passphrase = null;
	protected String encrypted = null;
	/**
	 * Only the exact string "true" selects the server manager; null, "TRUE" or any other value
	 * selects the client manager.
	 */
	protected String serverside = null;

    public void setResult(String result) {
        this.result = result;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}

    public void setServerside(String serverside) {
        this.serverside = serverside;
    }

	public void execute() throws BuildException {
        validateAttributes();

        try {
	        SpringContextHelper.init(getProject().getProperty("install.location"));
            EncryptionPasswordManager m;
            if ("true".equals(serverside)) {
                m = EncryptedPasswordHelper.createServerEPManager(passphrase);
            } else {
                m = EncryptedPasswordHelper.createClientEPManager(passphrase);
            }

            String decrypted = encrypted;
			if (m.isEncrypted(encrypted)) {
				// Checked only once the value is known to be encrypted, so a plain value passes
				// without a passphrase even though the manager was created with it.
				if (null == passphrase || 0 == passphrase.length()) {
					throw new LocalizedBuildException(new L10nIFTask("DECRYPT_PW_TASK_PASSPHRASE_MISSING"));
				}
				decrypted = m.decrypt(encrypted);
			}

			// An inherited property is also passed down to sub-projects started from this project.
			getProject().setInheritedProperty(result, decrypted);

		} catch (PasswordEncryptionException e) {
			// Every encryption failure, whatever its cause, is reported as a bad passphrase, with
			// the original exception attached.
			throw new LocalizedBuildException(new L10nIFTask("DECRYPT_PW_TASK_PASSPHRASE_BAD"), e);
		}
	}

	/**
	 * Only result and encrypted are required here; passphrase and serverside may be left unset.
	 */
	protected void validateAttributes() throws BuildException {
		if (result == null || encrypted == null) {
			throw new LocalizedBuildException(new L10nIFTask("ENCRYPT_PW_TASK_PARAM_MISSING"));
		}
	}
}
