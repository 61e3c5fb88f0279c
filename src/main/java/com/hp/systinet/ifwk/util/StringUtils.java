package com.hp.systinet.ifwk.util;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * String helpers used by the installer framework.
 */
public class StringUtils {

    /**
     * Returns the full stack trace of the throwable, causes included.
     */
    public static String exceptionToString(Throwable t) {
        return ExceptionUtils.getStackTrace(t);
    }

    /**
     * Replaces every occurrence of search literally, so "${x}" needs no escaping. A null
     * replacement leaves the text as it is.
     */
    public static String replace(String text, String search, String replacement) {
        return org.apache.commons.lang.StringUtils.replace(text, search, replacement);
    }
}
