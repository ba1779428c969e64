/*
 * Converts Gson trees into plain Java values: objects become HashMaps, arrays become ArrayLists,
 * and primitives become Boolean, String, Double, Integer or Long, with JSON null mapped to null.
 * toList and toMap recurse into each other through nested containers and hand leaves to
 * toPrimitive. fromJson parses a string and dispatches on the root type, while toJson serializes
 * back with nulls kept.
 */
package app.codec;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {
	/**
	 * A null array yields an empty list. JSON null elements stay as null entries, so indexes match
	 * the source.
	 */
	public static List<Object> toList(JsonArray array) {
		List<Object> list = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				final JsonElement value = array.get(i);

				Object value2 = null;
				if (value.isJsonNull()) {
				} else if (value.isJsonPrimitive()) {
					value2 = toPrimitive(value.getAsJsonPrimitive());
				} else if (value.isJsonArray()) {
					value2 = toList(value.getAsJsonArray());
				} else if (value.isJsonObject()) {
					value2 = toMap(value.getAsJsonObject());
				} else {
					throw new IllegalArgumentException("Could not convert object at index " + i + ".");
				}

				list.add(value2);
			}
		}
		return list;
	}

	/**
	 * A null object yields an empty map. Null members stay as keys mapped to null, and HashMap
	 * does not keep the source key order.
	 */
	public static Map<String, Object> toMap(JsonObject  values) {
		Map<String, Object> map = new HashMap<>();
		if (values != null) {
			for (Map.Entry<String, JsonElement> value : values.entrySet()) {
				final String key = value.getKey();
				final JsonElement jsonElement = value.getValue();

				Object value2 = null;
				if (jsonElement.isJsonNull()) {
				} else if (jsonElement.isJsonPrimitive()) {
					value2 = toPrimitive(jsonElement.getAsJsonPrimitive());
				} else if (jsonElement.isJsonArray()) {
					value2 = toList(jsonElement.getAsJsonArray());
				} else if (jsonElement.isJsonObject()) {
					value2 = toMap(jsonElement.getAsJsonObject());
				} else {
					throw new IllegalArgumentException("Could not convert object with key " + key + ".");
				}

				map.put(key, value2);
			}
		}
		return map;
	}

	private static Object toPrimitive(JsonPrimitive primitive) {
		if (primitive != null) {
			if (primitive.isJsonNull()) {
				return null;
			} else if (primitive.isBoolean()) {
				return primitive.getAsBoolean();
			} else if (primitive.isString()) {
				return primitive.getAsString();
			} else if (primitive.isNumber()) {
				String s = primitive.getAsString();
				// Numbers are typed by their text. Any '.' gives Double; otherwise Integer is
				// tried, and values past int range fall back to Long. For example, "42" gives
				// Integer, "3000000000" gives Long and "1.5" gives Double. An exponent form
				// without '.', such as "1e5", fails both integer parses and throws
				// NumberFormatException.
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
	 * Returns null for null input or a JSON null root. Malformed text throws from JsonParser.
	 */
	public static Object fromJson(String json) {
		if (json != null) {
			final JsonElement jsonElement = JsonParser.parseString(json);
			if (jsonElement != null) {
				if (jsonElement.isJsonPrimitive()) {
					return toPrimitive(jsonElement.getAsJsonPrimitive());
				} else if (jsonElement.isJsonArray()) {
					return toList(jsonElement.getAsJsonArray());
				} else if (jsonElement.isJsonObject()) {
					return toMap(jsonElement.getAsJsonObject());
				}
			}
		}
		return null;
	}

	public static String toJson(Object object) {
		if (object != null) {
			final GsonBuilder builder = new GsonBuilder();
			// serializeNulls writes null map values as explicit null members instead of dropping
			// them.
			return builder.serializeNulls().create().toJson(object);
		}

		return null;
	}
}
