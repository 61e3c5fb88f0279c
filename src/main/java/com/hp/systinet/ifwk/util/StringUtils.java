package com.hp.systinet.ifwk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String helpers used by the installer framework.
 */
public class StringUtils {

    /**
     * Returns the full stack trace of the throwable, causes included.
     */
    public static String exceptionToString(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /**
     * Replaces every occurrence of search literally, so "${x}" needs no escaping. A null
     * replacement counts as the text "null", as in String.valueOf.
     */
    public static String replace(String text, String search, String replacement) {
        return text.replace(search, String.valueOf(replacement));
    }
}
