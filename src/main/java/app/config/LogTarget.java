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
	 * CONSOLE_ONLY (99) has no case, so fromCode(99) returns null.
	 */
	public static LogTarget fromCode(int code) {
		switch (code) {
		case 0:
			return MONITORING;
		case 1:
			return FILE;
		default:
			return null;
		}
	}
}
