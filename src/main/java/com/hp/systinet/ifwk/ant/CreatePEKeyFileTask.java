/*
 * Hashes the passphrase with the password encryption manager and writes the result as one line to
 * the given file, creating any missing parent directories first. Both attributes must be set, and
 * errors opening the file or hashing become a BuildException.
 */
package com.hp.systinet.ifwk.ant;

import com.hp.systinet.configuration.pe.PasswordEncryptionException;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This ant task creates a password encryption key file containing the
 * hashed value of the given passphrase.
 */
public class CreatePEKeyFileTask extends Task {

	protected String passphrase = null;
	protected String file = null;
	
	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	public void execute() throws BuildException {
		// Both attributes are checked before any hashing or file access.
		validateAttributes();
		try {
            String ssPassphrase = EncryptedPasswordHelper.createEPManager().hashPassphrase(passphrase);
            // A bare file name has no parent, so it is written to the working directory. If the
            // directories cannot be created, opening the stream below fails with
            // FileNotFoundException.
            File outDir = new File(file).getParentFile();
            if (outDir != null && !outDir.exists()) {
            	outDir.mkdirs();
            }
            // The stream is closed in finally, so the file handle is released even if writing
            // fails.
            PrintWriter out = new PrintWriter(new FileOutputStream(file));
            try {
                out.println(ssPassphrase);
            } finally {
                out.close();
            }
		} catch (FileNotFoundException e) {
			throw new BuildException(e);
		} catch (PasswordEncryptionException e) {
			throw new BuildException(e);
		}
	}

	protected void validateAttributes() throws BuildException {
		if (passphrase == null || file == null) {
			throw new LocalizedBuildException(new L10nIFTask("CREATE_PE_KEY_TASK_PARAM_MISSING"));
		}
	}

}
