/*
 * Value types coded 1 to 6, so numbering starts at 1. fromCode returns null for 0 and for any
 * other unlisted code.
 */
package app.config;

public enum ValueType {
	INT(1),
	FLOAT(2),
	STRING(3),
	BOOLEAN(4),
	ANY(5),
	BLOB_BASE64(6);

	public final int code;

	ValueType(int code) {
		this.code = code;
	}

	public static ValueType fromCode(int code) {
		switch (code) {
		case 1:
			return INT;
		case 2:
			return FLOAT;
		case 3:
			return STRING;
		case 4:
			return BOOLEAN;
		case 5:
			return ANY;
		case 6:
			return BLOB_BASE64;
		default:
			return null;
		}
	}
}
