/*
 * Turns exceptions into text, with the detail set by Main's debug flag: toString alone normally;
 * in debug mode, StringUtils output, and for Ant BuildExceptions their own toString plus that of
 * their deepest cause.
 */
package com.hp.systinet.ifwk.util;

import com.hp.systinet.ifwk.main.Main;

import org.apache.tools.ant.BuildException;

public class DebugUtils {

	public static boolean isDebugMode() {
		return Main.isDebugMode();
	}

	public static String exceptionToString(Throwable t) {
		return isDebugMode() ? 
			(t instanceof BuildException ?
				buildExceptionToString(t)
			:
				StringUtils.exceptionToString(t)
			)
		:
			t.toString()
		;
	}
	
	public static String buildExceptionToString(Throwable t) {
		String ex = t.toString();
		if(isDebugMode()) {
			ex = ex + '\n' + StringUtils.exceptionToString(rootCause(t));
		}
		return ex;
	}
	
	public static Throwable rootCause(Throwable t) {
		Throwable cause = t;
		// Stops at a throwable that is its own cause.
		while(cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		return cause;
	}
	
}
