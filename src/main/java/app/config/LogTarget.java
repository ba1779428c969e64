/*
 * Log output targets with int codes 0, 1 and 99; fromCode maps those codes back to their
 * constants.
 */
package app.config;

public enum LogTarget {
	MONITORING(0),
	FILE(1),
	CONSOLE_ONLY(99);

	public final int code;

	LogTarget(int code) {
		this.code = code;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static LogTarget fromCode(int code) {
		switch (code) {
		case 0:
			return MONITORING;
		case 1:
			return FILE;
		case 99:
			return CONSOLE_ONLY;
		default:
			return null;
		}
	}
}
