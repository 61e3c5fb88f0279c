/*
 * Ant build logger that writes both normal and error output as UTF-8 to one stream. When the
 * system property debug.profile.ant is "true", each message is prefixed with the time elapsed
 * since the first timestamped message, as [Tmm:ss.mmm].
 */
package com.hp.systinet.ifwk.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.util.DateUtils;

public class UTF8Logger extends DefaultLogger {

	public static final String PROFILE_ANT_CALLS_PROP = "debug.profile.ant";
	/**
	 * Read once at class load, so changing the property later has no effect.
	 */
	private static final boolean PROFILE_ANT_CALLS = Boolean.parseBoolean(
			System.getProperty(PROFILE_ANT_CALLS_PROP));

	
	public UTF8Logger(OutputStream out, int outputLevel) {
		this.out = createUTF8PrintStream(out);
		this.err = createUTF8PrintStream(out);
		setMessageOutputLevel(outputLevel);
		setEmacsMode(false);
	}

	public static PrintStream createUTF8PrintStream(final OutputStream out) {
		try {
			return new PrintStream(out, true, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		    // Falls back to the platform default encoding if UTF-8 cannot be used.
		    return new PrintStream(out, true);
		}
	}
	
	protected static String formatTime(long millis) {
		return DateUtils.formatElapsedTime(millis);
	}
	
	public void printMessage(String message, PrintStream stream, int priority) {
		if (PROFILE_ANT_CALLS) {
			stream.print("[T");
			stream.print(getTime());
			stream.print("] ");
		}
		stream.println(message);
	}

	/**
	 * Shared by all instances, so the clock starts at the first prefixed message of any logger.
	 */
	static long firstTime = 0;
	
	private static String getTime() {
		if (firstTime == 0) {
			firstTime = System.currentTimeMillis();
		}
		
		// UTC keeps the time zone offset out of the elapsed value; only minutes, seconds and
		// milliseconds are read, so 65,007 ms prints 01:05.007.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(System.currentTimeMillis() - firstTime);
		
		StringBuffer out = new StringBuffer(64);
		int min = c.get(Calendar.MINUTE);
		if (min < 10) {
			out.append('0');
		}
		out.append(min);
		out.append(':');
		int sec = c.get(Calendar.SECOND);
		if (sec < 10) {
			out.append('0');
		}
		out.append(sec);
		out.append('.');
		int ms = c.get(Calendar.MILLISECOND);
		if (ms < 100) {
			out.append('0');
		}
		if (ms < 10) {
			out.append('0');
		}
		out.append(ms);
		return out.toString();
	}
}
