package com.hp.systinet.ifwk.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.condition.Condition;

/**
 * Condition to check if String contains non-Ascii characters.
 *
 */
public class CheckNonAscii implements Condition {

    private String value;
    private boolean extended;

    public CheckNonAscii() {
    }

    public CheckNonAscii(String value) {
        this.value = value;
    }

    public boolean eval() throws BuildException {
        if (value != null) {
            // The limit is 127 for ASCII and 255 for extended. The check returns true at the first
            // character above it, and false for a null value.
            char max = (extended) ? (char) 255 : (char) 127;
            int j = value.length();
            for (int i = 0; i < j; i++) {
                if (value.charAt(i) > max) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set string to test.
     *
     * @param value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Extended Ascii means chars with ascii code to 255.
     * Ascii means chars with ascii code to 127.
     *
     * @param extended
     */
    public void setExtended(String extended) {
        // Only "true", in any case, enables extended mode. Null and other values disable it.
        this.extended = Boolean.parseBoolean(extended);
    }
}
