package mapping;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Map;

/**
 * Turns Java context data (maps, lists and plain values) into the maps and arrays React Native
 * hands to JavaScript. Integers go over as ints, other numbers as doubles; maps and arrays already
 * made for JavaScript are kept, and any other object goes over as its text.
 */
public class ContextDataMapper {

    /**
     * A null map gives null.
     */
    public static WritableMap toWritableMap(Map<String, Object> values) {
        if (values == null) {
            return null;
        }
        WritableMap map = Arguments.createMap();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = toJsValue(entry.getValue());
            // A null value still puts its key, as an explicit null.
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof ReadableMap) {
                map.putMap(key, (ReadableMap) value);
            } else if (value instanceof ReadableArray) {
                map.putArray(key, (ReadableArray) value);
            } else {
                // After toJsValue the only type left is String, so this cast holds.
                map.putString(key, (String) value);
            }
        }
        return map;
    }

    /**
     * The value as JavaScript gets it: null, Boolean, Integer, Double, String, a map or an array.
     */
    public static Object toJsValue(Object value) {
        // These types pass as they are; nested maps and arrays already made for JavaScript are not
        // copied.
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof String
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        } else if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Map) {
            // Nested maps and lists are converted recursively. Keys of a nested map must be
            // Strings, or reading an entry's key fails.
            return toWritableMap((Map<String, Object>) value);
        } else if (value instanceof List) {
            return toWritableArray((List<Object>) value);
        } else {
            return value.toString();
        }
    }

    /**
     * Called only from toJsValue, which never passes a null list.
     */
    private static WritableArray toWritableArray(List<Object> values) {
        WritableArray array = Arguments.createArray();
        for (Object item : values) {
            Object value = toJsValue(item);
            if (value == null) {
                array.pushNull();
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof ReadableMap) {
                array.pushMap((ReadableMap) value);
            } else if (value instanceof ReadableArray) {
                array.pushArray((ReadableArray) value);
            } else {
                array.pushString((String) value);
            }
        }
        return array;
    }
}
