/*
 * Two component scopes, each carrying an int code; fromCode returns null for codes other than 0
 * and 1.
 */
package app.config;

public enum ComponentScope {
	STANDARD(0),
	MASTERDATA(1);

	public final int code;

	ComponentScope(int code) {
		this.code = code;
	}

	public static ComponentScope fromCode(int code) {
		switch (code) {
			case 0:
				return STANDARD;
			case 1:
				return MASTERDATA;
			default:
				return null;
		}
	}
}
