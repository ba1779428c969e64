/*
 * Null-coalescing helpers for boxed values and strings, plus an Object[] to String[] conversion.
 */
package app.codec;

public class ObjectUtils {

	public static Boolean coalesceBoolean(Boolean value, Boolean otherwise) {
		return value == null ? otherwise : value;
	}

	public static Integer coalesceInteger(Integer value, Integer otherwise) {
		return value == null ? otherwise : value;
	}
	
	public static Long coalesceLong(Long value, Long otherwise) {
		return value == null ? otherwise : value;
	}
	
	public static String coalesceString(String value, String otherwise) {
		return value == null ? otherwise : value;
	}

	/**
	 * Returns otherwise only when values is null. Each element is cast, so a non-String element
	 * throws ClassCastException, while null elements stay null.
	 */
	public static String[] toStringArray(Object[] values, String[] otherwise) {
		String[] stringArray = otherwise;
		if(values != null) {
			stringArray = new String[values.length];
			for(int i=0; i<values.length; i++) {
				stringArray[i] = (String) values[i];
			}
		}

		return stringArray;
	}
}
