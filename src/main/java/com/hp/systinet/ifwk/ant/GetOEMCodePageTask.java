/*
 * Sets an Ant property to a charset name taken from the Windows "cmd.exe /C chcp" command, using
 * the text after the last colon on its first output line. tryToUse sets the property for the first
 * candidate that testCharset accepts through Charset.forName, and each test is logged. If the
 * command cannot run, its output has no colon, or no candidate is accepted, a second list of
 * fallbacks is tried. If none of those works, the property is set to the empty string.
 */
package com.hp.systinet.ifwk.ant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GetOEMCodePageTask extends Task {

    private String property;

    public void execute() throws BuildException {
        // The target property is checked before any process is started.
        if (property == null) {
            throw new LocalizedBuildException(new L10nIFTask("GOCP_PARAM_ERR"));
        }

        final String fileEncoding = System.getProperty("file.encoding");
        Process p = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            p = runtime.exec("cmd.exe /C chcp");
            if (p != null) {
                InputStream inputStream = p.getInputStream();
                if (inputStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String codePage = reader.readLine();
                    reader.close();
                    if (codePage != null) {
                        int i = codePage.lastIndexOf(":");
                        if (i > -1) {
                            // For example, an output line ending in ": 850" gives "850". The
                            // candidates are then tried in this order: "850", "Cp850", the JVM's
                            // file.encoding, and UTF-8.
                            codePage = codePage.substring(i + 1).trim();
                            if (tryToUse(codePage)
                                    || tryToUse("Cp" + codePage)
                                    || tryToUse(fileEncoding)
                                    || tryToUse("UTF-8")) {
                                // Returning here keeps the property set by the first accepted
                                // candidate. The finally block still destroys the process.
                                return;
                            }
                        }
                    }
                }
            }
        } catch (IOException ignore) {
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        // This is reached when chcp fails or none of its candidates is accepted. file.encoding and
        // UTF-8 are tried again, then "437" and "Cp437".
        if (!tryToUse(fileEncoding) && !tryToUse("UTF-8") && !tryToUse("437") && !tryToUse("Cp437")) {
            getProject().setUserProperty(property, "");
        }
    }

    /**
     * Try to use <code>charset</code> when possible.
     * 
     * @param charset -
     *            charset to use
     * @return <code>true</code> when charset is retrieved, <code>false</code> otherwise.
     */
    private boolean tryToUse(String charset) {
        // A null name, such as an unset file.encoding, is skipped without being tested or logged.
        if (charset != null && testCharset(charset)) {
            this.getProject().setUserProperty(property, charset);
            return true;
        }
        return false;
    }

    /**
     * Tests whether <code>charset</code> is usable.
     * 
     * @param charset -
     *            charset to use
     * @return <code>true</code> when charset is usable, <code>false</code> otherwise.
     */
    private boolean testCharset(String charset) {
        boolean ok = false;
        try {
            Charset.forName(charset);
            ok = true;
        } catch (IllegalCharsetNameException ie) {
        } catch (UnsupportedCharsetException ue) {
        }
        // Every tested name is logged together with the result, whether it succeeded or failed.
        log(new L10nIFTask("GOCP_TESTING_CHARSET", charset, Boolean.toString(ok)).getString());

        return ok;
    }

    /**
     * Set attribute `property'
     * 
     * @param prop -
     *            name of property to set code page
     */
    public void setProperty(String prop) {
        property = prop;
    }

}
