package com.hp.systinet.ifwk.ant;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class MD5Base64EncodeTask extends Task {
    
    private String inputString;

    /**
     * Stores the Base64-encoded MD5 hash of the input string in the property `md5base64.output'.
     * Expects a non-null input string.
     */
    public void execute() throws BuildException {
        // The input is hashed as UTF-8 bytes. The 16-byte MD5 digest becomes 24 Base64 characters
        // ending in "==".
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();

            messageDigest.update(inputString.getBytes("UTF-8"));

            byte[] hash = messageDigest.digest();

            String result = new String(Base64.encodeBase64(hash), "US-ASCII");
            // setNewProperty leaves an existing md5base64.output untouched, so a second run in the
            // same project keeps the first result.
            getProject().setNewProperty("md5base64.output", result);

        } catch(NoSuchAlgorithmException e) {
            throw new LocalizedBuildException(e.getMessage());
        } catch(UnsupportedEncodingException e) {
            throw new LocalizedBuildException(e.getMessage());
        }
    }

    /**
     * Set attribute `string'
     * @param inputString - the string to encode
     */
    public void setString(String inputString) {
        this.inputString = inputString;
    }
}
