package com.hp.systinet.ifwk.ant;

import com.hp.systinet.configuration.pe.EncryptionPasswordManager;
import com.hp.systinet.configuration.pe.PasswordEncryptionException;
import com.hp.systinet.ifwk.core.SpringContextHelper;
import com.hp.systinet.ifwk.core.pe.EncryptedPasswordHelper;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task which encrypts given plain text using the given passphrase.
 */
public class EncryptPasswordTask extends Task {

    /**
     * Plain text to encrypt.
     */
    protected String value = null;

    /**
     * Passphrase
     */
    protected String passphrase = null;

    /**
     * The name of the Ant property to be set to the encrypted text.
     */
    protected String encrypted = null;

    /**
     * <pre>
     * Controls whether the encryption password manager is created on the client side or server
     * side. See EncryptedPasswordHelper.createClientEPManager and
     * EncryptedPasswordHelper.createServerEPManager.
     * </pre>
     */
    protected String serverside = null;

    public void setValue(String value) {
        this.value = value;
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

    /**
     * Writes the encrypted form of value into the property named by encrypted. A value the manager
     * already recognises as encrypted is passed through unchanged, so running the task twice does
     * not encrypt twice.
     */
    public void execute() throws BuildException {
        validateAttributes();

        try {
            // init the spring context
            SpringContextHelper.init(getProject().getProperty("install.location"));
            
            EncryptionPasswordManager m;
            // Only the exact string "true" selects the server-side manager. Any other value,
            // including null, selects the client side.
            if("true".equals(serverside)) {
                m = EncryptedPasswordHelper.createServerEPManager(passphrase);
            } else {
                m = EncryptedPasswordHelper.createClientEPManager(passphrase);
            }
            String result;
            if(m.isEncrypted(value)) {
                result = value;
            } else {
                result = m.encrypt(value);
            }

            Project proj = this.getProject();
            proj.setUserProperty(encrypted, result);
            // If reading the property back does not give the new value, it is set again as an
            // inherited property so the result is visible.
            if(!result.equals(proj.getProperty(encrypted))) {
                proj.setInheritedProperty(encrypted, result);
            } 
        } catch(PasswordEncryptionException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Validate the attributes passed to this task.
     */
    protected void validateAttributes() throws BuildException {
        // value, passphrase and encrypted are required; serverside is optional.
        if(value == null || passphrase == null || encrypted == null) {
            throw new LocalizedBuildException(new L10nIFTask("ENCRYPT_PW_TASK_PARAM_MISSING"));
        }
    }
}
