package app.codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {
	/**
	 * Turns a JSON array into plain Java lists; a null array yields an empty list, and JSON null
	 * entries stay null.
	 */
	public static List<Object> toList(h8.i_2 array) {
		List<Object> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				final h8.l_2 value = array.u(i);

				Object value2 = null;
				if (value.m()) {
				} else if (value.s()) {
					value2 = toPrimitive(value.e());
				} else if (value.g()) {
					value2 = toList(value.a());
				} else if (value.n()) {
					value2 = toMap(value.d());
				} else {
					// Any element type not handled above aborts the whole conversion.
					throw new IllegalArgumentException("Could not convert object at index " + i + ".");
				}

				list.add(value2);
			}
		}
		return list;
	}

	/**
	 * Same conversion for a JSON object; a null object yields an empty map.
	 */
	public static Map<String, Object> toMap(h8.o_2  values) {
		Map<String, Object> map = new HashMap<>();
		if (values != null) {
			for (Map.Entry<String, h8.l_2> value : values.u()) {
				final String key = value.getKey();
				final h8.l_2 jsonElement = value.getValue();

				Object value2 = null;
				if (jsonElement.m()) {
				} else if (jsonElement.s()) {
					value2 = toPrimitive(jsonElement.e());
				} else if (jsonElement.g()) {
					value2 = toList(jsonElement.a());
				} else if (jsonElement.n()) {
					value2 = toMap(jsonElement.d());
				} else {
					throw new IllegalArgumentException("Could not convert object with key " + key + ".");
				}

				map.put(key, value2);
			}
		}
		return map;
	}

	private static Object toPrimitive(h8.r_2 primitive) {
		if (primitive != null) {
			if (primitive.m()) {
				return null;
			} else if (primitive.A()) {
				return primitive.t();
			} else if (primitive.E()) {
				return primitive.z();
			} else if (primitive.D()) {
				// Numbers are typed by their text: "1.5" gives Double, "42" gives Integer, and
				// "5000000000" falls back to Long after Integer overflows.
				String s = primitive.z();
				if (s.contains(".")) {
					return Double.valueOf(s).doubleValue();
				} else {
					try {
						return Integer.valueOf(s).intValue();
					} catch (NumberFormatException e) {
						return Long.valueOf(s).longValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for a null string or a top-level value of none of the three handled kinds.
	 */
	public static Object fromJson(String json) {
		if (json != null) {
			final h8.l_2 jsonElement = h8.q_2.c(json);
			if (jsonElement != null) {
				if (jsonElement.s()) {
					return toPrimitive(jsonElement.e());
				} else if (jsonElement.g()) {
					return toList(jsonElement.a());
				} else if (jsonElement.n()) {
					return toMap(jsonElement.d());
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for a null object instead of the JSON literal null.
	 */
	public static String toJson(Object object) {
		if (object != null) {
			final h8.g_2 builder = new h8.g_2();
			return builder.e().b().r(object);
		}

		return null;
	}
}
