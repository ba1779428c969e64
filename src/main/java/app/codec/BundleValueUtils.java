package app.codec;

import android.os.Bundle;

import java.util.Map;

/**
 * Utility class for Bundle Value manipulation
 *
 */
@SuppressWarnings("WeakerAccess")
public class BundleValueUtils {
    /**
     * Add an object to bundle.
     * Only a restricted set of types are supported:
     *   - String
     *   - Short (converted to Integer)
     *   - Integer
     *   - Long
     *   - Double
     *   - Float (converted to Double)
     *   - Boolean
     *   - Map (accepted, but its entries are not added)
     *
     * @param obj Object which may be String, Integer, Long, Double, Float, Short, Boolean or
     *            Map.
     * @param bundle which is used to hold the given object
     */
    public static void putValue(final Bundle bundle, String key, Object obj) {

        // A null bundle, key or value is rejected rather than skipped.
        if (bundle == null || obj == null || key == null) {
            throw new IllegalArgumentException("addObject2Bundle() requires non null values for "
                    + "bundle, key and object.");
        }

        if (obj instanceof String) {
            bundle.putString(key, (String) obj);
        } else if (obj instanceof Short) {
            // Short is widened to int, so it must be read back with getInt, not getShort.
            bundle.putInt(key, (Short) obj);
        } else if (obj instanceof Integer) {
            bundle.putInt(key, (Integer) obj);
        } else if (obj instanceof Long) {
            bundle.putLong(key, (Long) obj);
        } else if (obj instanceof Double) {
            bundle.putDouble(key, (Double) obj);
        } else if (obj instanceof Float) {
            // Float is widened to double and must be read back with getDouble.
            bundle.putDouble(key, ((Float) obj).doubleValue());
        } else if (obj instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Map) {
            // No entry at all is put under key for a Map, so the key is absent afterwards.
            Bundle mapBundle = new Bundle();
            Map<?, ?> map = (Map<?, ?>) obj;
            // The map entries are not copied into the bundle.
        } else {
            // Any other type throws, including arrays and Character.
            throw new IllegalArgumentException("Could not convert object with key: " + key + " / "+
                    obj.getClass().getSimpleName());
        }
    }
}
