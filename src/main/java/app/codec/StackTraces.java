package app.codec;

import android.util.Log;

/**
 * Prints an exception's stack trace to a string.
 */
public class StackTraces {
	public static String format(Exception e) {
		// For a null exception Android's helper returns an empty string rather than throwing.
		return Log.getStackTraceString(e);
	}
}
