/*
 * Routes tagged messages at debug, warning or error level through one log method. That method
 * first reports to AppContext when the target is MONITORING, then writes to Android's Log. Tags
 * render as bracketed segments, so ["A","B"] becomes "[A][B]", prefixed with "[OPS]" and followed
 * by the caller's simple class name. When the debug flag resolves false, only warnings and errors
 * reach Log.
 */
package app.codec;

import app.config.LogLevel;
import app.config.LogTarget;
import app.config.OperationType;

import app.host.AppContext;

import android.util.Log;

import java.util.List;

public class OpsLogger {
	
	// Debug
	public static void debug(List<String> tags, String message, LogTarget target, Class<?> caller) {
		log(tags, message, null, target, LogLevel.DEBUG, caller);
	}
	
	
	// Warning
	public static void warning(List<String> tags, String message, Exception e, LogTarget target, Class<?> caller) {
		log(tags, message, e, target, LogLevel.WARNING, caller);
	}
	
	
	// Error
	public static void error(List<String> tags, String message, Exception e, LogTarget target, Class<?> caller) {
		log(tags, message, e, target, LogLevel.ERROR, caller);
	}


	// Utils
	/**
	 * Describes an exception to allow logging with one line only.
	 */
	public static String describeException(Exception e) {
		return "(" + (e != null ? e.getMessage() : "unknown exception message") + ")";
	}

	private static String formatTags(List<String> tags) {
		// generate log tags
		StringBuilder tagBuilder = new StringBuilder();
		// A null tags list throws NullPointerException here.
		for(String tag : tags) {
			tagBuilder.append("[");
			tagBuilder.append(tag);
			tagBuilder.append("]");
		}

		return tagBuilder.toString();
	}

	private static void log(List<String> tags, String message, Exception e, LogTarget target, LogLevel level, Class<?> caller) {
		final boolean ENABLE_DEBUG = (FeatureFlags.parseBooleanOrDefault("false", true));

		// 1:
		// monitoring logs
		if (target != null && target == LogTarget.MONITORING) {
			// The monitoring report runs before the level filter, so it is sent even for debug
			// messages when debug output is off.
			AppContext.getInstance().reportError((short)0, formatTags(tags), (e != null ? StackTraces.format(e) : null), message, level, OperationType.EXECUTE);
		}


		// 2:
		// android log messages
		// only log warnings and errors when logging is disabled
		if(ENABLE_DEBUG == false) {
			if(level != LogLevel.WARNING && level != LogLevel.ERROR) {
				return;
			}
		} 

		StringBuilder tagBuilder = new StringBuilder();
		tagBuilder.append("[OPS]");
		tagBuilder.append(formatTags(tags));
		
		if(caller != null) {
			tagBuilder.append(" (");
			tagBuilder.append(caller.getSimpleName());
			tagBuilder.append(")");
		}

		StringBuilder builder = new StringBuilder();
		builder.append(message);
		
		// The formatted stack trace is appended after the message so the whole entry stays in one
		// Log call.
		if(e != null) {
			builder.append(", Stacktrace: ");
			builder.append(StackTraces.format(e));
		}

		switch(level) {
		case DEBUG:
			Log.d(tagBuilder.toString(), builder.toString());
			break;
		case INFO:
			Log.i(tagBuilder.toString(), builder.toString());
			break;
		case WARNING:
			Log.w(tagBuilder.toString(), builder.toString());
			break;
		case ERROR:
			Log.e(tagBuilder.toString(), builder.toString());
			break;
		}
	}
}
