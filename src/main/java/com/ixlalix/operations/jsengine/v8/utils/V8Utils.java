package com.ixlalix.operations.jsengine.v8.utils;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.LogTags;
import app.codec.ValueCodec;

public class V8Utils {
    /**
     * This field is public and not final, so any caller can change the log tag.
     */
    public static String TAG = "V8Utils";

    /**
     * Add a V8Object to a V8Object (release underlying V8Runtime array)
     *
     * @param key           Key to add the value to
     * @param v8Object      V8Object to add the value to
     * @param objectToAdd   Object to add to the V8Object
     */
    private static void addV8ObjectToV8Object(String key, V8Object v8Object, V8Object objectToAdd) {
        // A missing key or target is a programming error, but a missing value is not: it is
        // written as JS null.
        if (null == key || null == v8Object) {
            throw new IllegalArgumentException("Cannot add a V8Object to a V8Object without valid key and/or valid V8Object.");
        }

        if (null != objectToAdd) {
            // The target keeps its own reference, so objectToAdd is released right after being
            // added, and the caller must not reuse it.
            v8Object.add(key, objectToAdd);

            // Release V8Object
            releaseV8Object(objectToAdd);
        } else {
            v8Object.addNull(key);
        }
    }

    /**
     * Check if a field is defined in a V8Object
     *
     * @param v8Object the V8Object to check
     * @param fieldKey the key expected to be in the V8Object
     * @return true if the key is defined, false otherwise
     */
    public static boolean containsDefinedField(V8Object v8Object, String fieldKey) {
        // This logs every field lookup, which runs many times for each query conversion.
        Log.d(TAG, "containsDefinedField: fieldKey=" + fieldKey);

        if (null != v8Object && v8Object.contains(fieldKey)) {
            // get returns a V8 handle for object values, including undefined; that handle must be
            // released to avoid leaking native memory.
            Object fieldObject = v8Object.get(fieldKey);

            // Only V8Object values can represent undefined, so primitives and JS null count as
            // defined.
            if (null != fieldObject && fieldObject instanceof V8Object) {
                V8Object fieldV8Object = (V8Object) fieldObject;

                boolean isUndefined = fieldV8Object.isUndefined();

                // Release V8Object
                releaseV8Object(fieldV8Object);

                // Return true if the field isn't undefined
                return !isUndefined;
            } else {
                // A field holding null counts as defined, so callers must null-check it separately
                // (see thingId).
                return true;
            }
        }

        return false;
    }

    /**
     * Deserialize an object to a V8 object.
     *
     * @param v8Runtime V8Runtime instance
     * @param object    native object
     * @return object deserialized
     */
    public static Object deserialize2V8Object(final V8 v8Runtime, final Object object) {
        // Map and List become V8 values owned by the caller; any other type is returned unchanged.
        return null != object ? nativeObject2OptV8Object(v8Runtime, object) : null;
    }

    /**
     * Deserialize any supported type into a V8 type
     *
     * @param v8Runtime V8Runtime instance
     * @param data      serialized object
     * @return V8 object or null
     */
    public static Object deserialize2V8Object(final V8 v8Runtime, final byte[] data) {
        // Both null and empty input give null without calling the codec.
        return null != data && data.length > 0
                ? nativeObject2OptV8Object(v8Runtime, ValueCodec.deserialize(data))
                : null;
    }

    /**
     * Convert a list of objects to a V8 array object
     *
     * @param v8Runtime V8Runtime instance
     * @param list      The list to convert to a V8 array object
     * @return The corresponding V8Array
     */
    public static V8Array list2V8Array(final V8 v8Runtime, final List list) {
        V8Array v8Array = null;

        if (null != list) {
            v8Array = new V8Array(v8Runtime);

            // Element order is kept; any element type outside the supported set aborts the whole
            // conversion with an IllegalArgumentException.
            for (int index = 0; index < list.size(); index++) {
                Object object = list.get(index);

                if (null == object) {
                    v8Array.pushNull();
                } else if (object instanceof String) {
                    v8Array.push((String) object);
                } else if (object instanceof Byte) {
                    v8Array.push(((Byte) object).intValue());
                } else if (object instanceof Short) {
                    v8Array.push(((Short) object).intValue());
                } else if (object instanceof Integer) {
                    v8Array.push((Integer) object);
                } else if (object instanceof Long) {
                    // Long is pushed as a double because JS numbers are doubles; values beyond
                    // 2^53 lose precision, for example 9007199254740993 becomes 9007199254740992.
                    v8Array.push(((Long) object).doubleValue());
                } else if (object instanceof Float) {
                    v8Array.push(((Float) object).doubleValue());
                } else if (object instanceof Double) {
                    v8Array.push((Double) object);
                } else if (object instanceof Boolean) {
                    v8Array.push((Boolean) object);
                } else {
                    V8Object v8Object = null;

                    if (object instanceof Map) {
                        // Nested containers are converted recursively; a cycle in the input
                        // recurses without end.
                        v8Object = map2V8Object(v8Runtime, (Map<String, Object>) object);
                    } else if (object instanceof List) {
                        v8Object = list2V8Array(v8Runtime, (List) object);
                    } else {
                        throw new IllegalArgumentException("Could not convert object at index " + index + ".");
                    }

                    // This releases the nested handle after pushing it into the array.
                    pushV8ObjectToV8Array(v8Array, v8Object);
                }
            }
        }

        return v8Array;
    }

    /**
     * Convert a map to a V8Object
     *
     * @param v8Runtime V8Runtime instance
     * @param map       Map to convert
     * @return V8Object corresponding to a map
     */
    public static V8Object map2V8Object(
            final V8 v8Runtime,
            final Map<String, Object> map) {
        V8Object v8Object = null;

        if (null != map) {
            v8Object = new V8Object(v8Runtime);

            // Key order in the result follows the iteration order of the map.
            for (String key : map.keySet()) {
                Object object = map.get(key);

                if (null == object) {
                    v8Object.addNull(key);
                } else if (object instanceof String) {
                    v8Object.add(key, (String) object);
                } else if (object instanceof Byte) {
                    // Byte and Short go through the Integer overload, because Java widens and then
                    // boxes them.
                    v8Object.add(key, (Byte) object);
                } else if (object instanceof Short) {
                    v8Object.add(key, (Short) object);
                } else if (object instanceof Integer) {
                    v8Object.add(key, (Integer) object);
                } else if (object instanceof Long) {
                    v8Object.add(key, ((Long) object).doubleValue());
                } else if (object instanceof Float) {
                    v8Object.add(key, ((Float) object).doubleValue());
                } else if (object instanceof Double) {
                    v8Object.add(key, (Double) object);
                } else if (object instanceof Boolean) {
                    v8Object.add(key, (Boolean) object);
                } else {
                    V8Object objectV8Object = null;

                    // Unlike list2V8Array, only ArrayList is accepted here, so a different List
                    // implementation as a map value throws.
                    if (object instanceof ArrayList) {
                        objectV8Object = list2V8Array(v8Runtime, (ArrayList) object);
                    } else if (object instanceof Map) {
                        objectV8Object = map2V8Object(v8Runtime, (Map<String, Object>) object);
                    } else {
                        throw new IllegalArgumentException("Could not convert object with key: " + key + " / " + object.getClass().getSimpleName());
                    }

                    // This releases the nested handle after it has been added under the key.
                    addV8ObjectToV8Object(key, v8Object, objectV8Object);
                }
            }
        }

        return v8Object;
    }

    /**
     * Convert an object natively into a V8 object.
     *
     * @param v8Runtime     V8Runtime instance
     * @param nativeObject  object to convert natively
     * @return V8 object result or null
     */
    public static Object nativeObject2OptV8Object(final V8 v8Runtime, final Object nativeObject) {
        if (null != nativeObject) {
            // Only Map and List are converted; any other value, such as a String or a boxed
            // number, is returned as is.
            return nativeObject instanceof Map
                    ? map2V8Object(v8Runtime, (Map<String, Object>) nativeObject)
                    : nativeObject instanceof List
                    ? list2V8Array(v8Runtime, (List<Object>) nativeObject)
                    : nativeObject;
        }
        return null;
    }

    /**
     * Converts an object into a V8Array natively
     *
     * @param v8Runtime     V8Runtime instance
     * @param nativeObject  object to convert natively
     * @return V8Array result or null
     */
    public static V8Array nativeObject2V8Array(final V8 v8Runtime, final Object nativeObject) {
        V8Array v8Array = null;

        if (null != nativeObject) {
            // Wraps a single value into a one-element array; a Map or List becomes one nested
            // element and is not spread.
            v8Array = new V8Array(v8Runtime);

            if (nativeObject instanceof String) {
                v8Array.push((String) nativeObject);
            } else if (nativeObject instanceof Byte) {
                v8Array.push(((Byte) nativeObject).intValue());
            } else if (nativeObject instanceof Short) {
                v8Array.push(((Short) nativeObject).intValue());
            } else if (nativeObject instanceof Integer) {
                v8Array.push((Integer) nativeObject);
            } else if (nativeObject instanceof Long) {
                v8Array.push(((Long) nativeObject).doubleValue());
            } else if (nativeObject instanceof Float) {
                v8Array.push(((Float) nativeObject).doubleValue());
            } else if (nativeObject instanceof Double) {
                v8Array.push((Double) nativeObject);
            } else if (nativeObject instanceof Boolean) {
                v8Array.push((Boolean) nativeObject);
            } else {
                V8Object v8Object = null;

                if (nativeObject instanceof Map) {
                    v8Object = map2V8Object(v8Runtime, (Map<String, Object>) nativeObject);
                } else if (nativeObject instanceof List) {
                    v8Object = list2V8Array(v8Runtime, (List) nativeObject);
                } else {
                    // This message has no separator between the text and the value's toString.
                    throw new IllegalArgumentException("Could not convert object" + nativeObject);
                }

                pushV8ObjectToV8Array(v8Array, v8Object);
            }
        }

        return v8Array;
    }

    /**
     * Convert a V8Object object to its initial type (if V8Object)
     *
     * @param object the object to convert
     * @return the converted object
     */
    public static Object optV8Object2NativeObject(Object object) {
        Object convertedObject = null;

        if (null != object) {
            if (object instanceof V8Array) {
                // The array is released by v8Array2List.
                convertedObject = v8Array2List((V8Array) object);
            } else if (object instanceof V8Object) {
                V8Object v8Object = (V8Object) object;

                // Undefined maps to null. A non-undefined object is converted and released, so the
                // caller's handle becomes unusable.
                if (!v8Object.isUndefined()) {
                    convertedObject = v8Object2Map(v8Object);
                }
            } else {
                convertedObject = object;
            }
        }

        return convertedObject;
    }

    /**
     * Push a V8Object to a V8Array (release underlying V8Runtime array)
     *
     * @param v8Array   V8Array to push the V8Object to
     * @param v8Object  V8Object to push
     */
    private static void pushV8ObjectToV8Array(V8Array v8Array, V8Object v8Object) {
        if (null == v8Array) {
            throw new IllegalArgumentException("Cannot push a V8Object to a V8Array without valid V8Array to push to.");
        }

        if (null != v8Object) {
            // The array keeps its own reference, so the pushed handle is released right away.
            v8Array.push(v8Object);

            // Release V8Object
            releaseV8Object(v8Object);
        } else {
            v8Array.pushNull();
        }
    }

    /**
     * Release V8Object element (and sub-elements) to restore memory consumption.
     *
     * @param v8Object element to release
     */
    public static void releaseV8Object(V8Object v8Object) {
        // The undefined and released checks make repeated calls harmless and skip handles that
        // cannot be released.
        if (null != v8Object && !v8Object.isUndefined() && !v8Object.isReleased()) {
            String[] v8ObjectKeys = v8Object.getKeys();

            for (String v8ObjectKey : v8ObjectKeys) {
                // Each get returns a new handle to the child. Releasing it recursively frees the
                // child's own nested handles, while the parent stays usable until its release
                // below.
                Object v8ObjectElement = v8Object.get(v8ObjectKey);

                if (null != v8ObjectElement) {
                    if (v8ObjectElement instanceof V8Object) {
                        releaseV8Object((V8Object) v8ObjectElement);
                    }
                }
            }

            // Release parent V8Object
            v8Object.release();
        }
    }

    /**
     * Serialize object to a byte buffer
     *
     * @param object object to serialize
     * @return serialized object
     * @throws ClientException exception raised
     */
    public static byte[] serialize(Object object) throws ClientException {
        // V8 values are turned into plain Java collections first, which also releases them; the
        // codec only sees native types.
        if (object instanceof V8Array) {
            object = V8Utils.v8Array2List((V8Array) object);
        } else if (object instanceof V8Object) {
            object = V8Utils.v8Object2Map((V8Object) object);
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream boxedOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            ValueCodec.writeObject(boxedOutputStream, object);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // Any codec failure is wrapped with the V8 log tag; the stream is still closed in
            // finally.
            throw new ClientException(ClientExceptionCode.V8UtilsError, e.getMessage(), LogTags.of("V8"), e);
        } finally {
            try {
                // A failure to close is only logged, so it never hides the result or the original
                // exception.
                boxedOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "V8Utils serialize error: " + e.getMessage());
            }
        }
    }

    /**
     * Convert a V8Array object to an equivalent list.
     *
     * @param v8Array the V8Array to convert
     * @return V8Array converted to an equivalent list object or null
     */
    public static List<Object> v8Array2List(V8Array v8Array) {
        List<Object> list = null;

        if (null != v8Array) {
            list = new ArrayList<>(v8Array.length());

            for (int index = 0; index < v8Array.length(); index++) {
                Object v8Object;
                // Each element's V8 type decides the Java type; undefined and other unlisted types
                // throw, and the array is then left unreleased.
                switch (v8Array.getType(index)) {
                    case V8Value.NULL:
                        v8Object = null;
                        break;
                    case V8Value.INTEGER:
                        // JS integers come back as Integer and other numbers as Double, so a Long
                        // that was pushed as a double returns as a Double.
                        v8Object = v8Array.getInteger(index);
                        break;
                    case V8Value.DOUBLE:
                        v8Object = v8Array.getDouble(index);
                        break;
                    case V8Value.BOOLEAN:
                        v8Object = v8Array.getBoolean(index);
                        break;
                    case V8Value.STRING:
                        v8Object = v8Array.getString(index);
                        break;
                    case V8Value.V8_ARRAY:
                        v8Object = v8Array2List(v8Array.getArray(index));
                        break;
                    case V8Value.V8_OBJECT:
                        v8Object = v8Object2Map(v8Array.getObject(index));
                        break;
                    default:
                        throw new IllegalArgumentException("Could not convert object at index " + index + ".");
                }

                // Populate list
                list.add(index, v8Object);
            }

            // Release V8Array
            v8Array.release();
        }

        return list;
    }

    /**
     * Convert a V8Array into a string table
     *
     * @param v8Array V8Array.
     * @return array converted in string table or null if V8Array is null
     */
    public static String[] v8Array2StringArray(V8Array v8Array) {
        String[] strings = null;

        if (null != v8Array) {
            List<String> stringsList = new ArrayList<>();

            // Populate list
            for (int index = 0; index < v8Array.length(); index++) {
                // Each element is read with getString, so non-string elements depend on how
                // getString handles them.
                stringsList.add(v8Array.getString(index));
            }

            // Convert list into array
            strings = stringsList.toArray(new String[0]);

            // Release V8Array
            v8Array.release();
        }

        return strings;
    }

    /**
     * Convert a V8Object object to a map.
     *
     * @param v8Object the V8Object to convert
     * @return V8Object converted to a map object or null
     */
    public static Map<String, Object> v8Object2Map(V8Object v8Object) {
        Map<String, Object> map = null;

        if (null != v8Object) {
            String[] v8ObjectKeys = v8Object.getKeys();

            map = new HashMap<>();

            for (String v8ObjectKey : v8ObjectKeys) {
                Object object;
                // Keys are visited in V8's getKeys order, but a HashMap keeps no order.
                switch (v8Object.getType(v8ObjectKey)) {
                    case V8Value.NULL:
                        object = null;
                        break;
                    case V8Value.INTEGER:
                        object = v8Object.getInteger(v8ObjectKey);
                        break;
                    case V8Value.DOUBLE:
                        object = v8Object.getDouble(v8ObjectKey);
                        break;
                    case V8Value.BOOLEAN:
                        object = v8Object.getBoolean(v8ObjectKey);
                        break;
                    case V8Value.STRING:
                        object = v8Object.getString(v8ObjectKey);
                        break;
                    case V8Value.V8_ARRAY:
                        object = v8Array2List(v8Object.getArray(v8ObjectKey));
                        break;
                    case V8Value.V8_OBJECT:
                        object = v8Object2Map(v8Object.getObject(v8ObjectKey));
                        break;
                    default:
                        // An unsupported type such as undefined or a function throws before
                        // release, so this object stays unreleased.
                        throw new IllegalArgumentException("Could not convert object with key: " + v8ObjectKey + ".");
                }

                // Populate object
                map.put(v8ObjectKey, object);
            }

            // Release V8Object
            v8Object.release();
        }

        return map;
    }
}
