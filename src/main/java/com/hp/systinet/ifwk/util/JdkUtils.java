package com.hp.systinet.ifwk.util;

import java.io.IOException;
import java.io.InputStream;

public class JdkUtils {

	/**
	 * Compares java version of specified executable with specified version.
	 * Example : (compareJavaVersion("java" , "1.5") -> tests if default JRE from path is version 1.5
	 * @param javaExePath Path to specific JRE (or JDK).  
	 * @param version Version of JDK to compare
	 * @return Returns true if specified <code>javaExePath</code> contains <code>version</code> 
	 */
	public static boolean compareJavaVersion(String javaExePath, String version) {
		String[] commands = new String[] { javaExePath, "-version" };

		Process child = null;
		try {
			//check the jvm version
			child = Runtime.getRuntime().exec(commands);

			StringBuffer buf = new StringBuffer("");
			int c;
			InputStream err = child.getErrorStream();
			// The version banner is read from stderr, where java -version writes it. Each line is
			// tested as a plain substring, so "1.5" also matches a line containing "1.5.0".
			while ((c = err.read()) != -1) {
				// A line is tested only when its '\n' arrives.
				if (c == '\n') {
					if (buf.indexOf(version) > -1) {
						err.close();
						return true;
					}
					buf = new StringBuffer("");
				} else {
					buf.append((char) c);
				}
			}
			// Stream errors and a missing executable both end in false.
			err.close();
		} catch (IOException ex) {
		} finally {
			// Releases the child and its streams, also after a matching line returned early.
			if (child != null) {
				child.destroy();
			}
		}
		return false;
	}
	
}
