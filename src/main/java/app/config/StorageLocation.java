/*
 * Storage locations coded 0 to 2. fromCode returns null outside that range, and allValues builds a
 * new ArrayList of the three in code order on each call.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

public enum StorageLocation {
	REMOVABLESDCARD(0),
	INTERNALSDCARD(1),
	SANDBOX(2);

	public final int code;

	StorageLocation(int code) {
		this.code = code;
	}

	public static StorageLocation fromCode(int code) {
		switch (code) {
		case 0:
			return REMOVABLESDCARD;
		case 1:
			return INTERNALSDCARD;
		case 2:
			return SANDBOX;
		default:
			return null;
		}
	}

	public static List<StorageLocation> allValues() {
		List<StorageLocation> ret = new ArrayList<StorageLocation>();
		ret.add(REMOVABLESDCARD);
		ret.add(INTERNALSDCARD);
		ret.add(SANDBOX);
		return ret;
	}

}
