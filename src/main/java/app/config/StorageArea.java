/*
 * Storage areas coded 0 to 4 in declaration order. fromCode returns null for any other code.
 * allValues builds a new ArrayList of all five in code order on each call, so callers may modify
 * it.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

public enum StorageArea {
	APPLICATIONDATA(0),
	BUSINESSOBJECTS(1),
	MASTERDATA(2),
	BLOBSTORAGE(3),
	ERRORS(4);

	public final int code;

	StorageArea(int code) {
		this.code = code;
	}

	public static StorageArea fromCode(int code) {
		switch (code) {
		case 0:
			return APPLICATIONDATA;
		case 1:
			return BUSINESSOBJECTS;
		case 2:
			return MASTERDATA;
		case 3:
			return BLOBSTORAGE;
		case 4:
			return ERRORS;
		default:
			return null;
		}
	}

	public static List<StorageArea> allValues() {
		List<StorageArea> ret = new ArrayList<StorageArea>();
		ret.add(APPLICATIONDATA);
		ret.add(BUSINESSOBJECTS);
		ret.add(MASTERDATA);
		ret.add(BLOBSTORAGE);
		ret.add(ERRORS);
		return ret;
	}

}
