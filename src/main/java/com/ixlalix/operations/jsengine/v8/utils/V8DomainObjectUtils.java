/*
 * Builds the Java query objects CountQuery and SelectQuery from a V8Object whose fields carry the
 * query parts. Each converter reads a fixed set of keys, using null wherever
 * V8Utils.containsDefinedField reports a key as absent or undefined. Array fields become String
 * arrays through V8Utils.v8Array2StringArray. The source object is then released with
 * V8Utils.releaseV8Object, so a caller passing a non-null object must not touch it afterwards.
 */
package com.ixlalix.operations.jsengine.v8.utils;

import app.config.CountQuery;
import app.config.SelectQuery;

import com.eclipsesource.v8.V8Object;

/**
 * Stateless holder of two static converters that share one field-reading pattern and differ only
 * in the keys read and the constructor called.
 */
public class V8DomainObjectUtils {
    /**
     * Convert a V8Object into a BOCountQuery object
     *
     * @param v8Object the v8 object to map
     * @return the mapped BOCountQuery object
     */
    public static CountQuery convertV8Object2BOCountQuery(V8Object v8Object) {
        // Remains null only when the input is null; nothing is read or released in that case.
        CountQuery countQuery = null;
        if (null != v8Object) {
            // Arguments are evaluated left to right in the order CountQuery's constructor expects:
            // applicationname, poolname, thingId, selection, selectionArgs, joins.
            // containsDefinedField also returns true for a key holding JavaScript null, so thingId
            // gets an extra null check and yields a null Integer instead of reaching getInteger.
            // Each array field is released inside v8Array2StringArray before the parent object is
            // released below.
            countQuery =
                    new CountQuery(
                            V8Utils.containsDefinedField(v8Object, "applicationname")
                                    ? v8Object.getString("applicationname")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "poolname")
                                    ? v8Object.getString("poolname")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "thingId")
                                    && null != v8Object.get("thingId")
                                    ? v8Object.getInteger("thingId")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "selection")
                                    ? v8Object.getString("selection")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "selectionArgs")
                                    ? V8Utils.v8Array2StringArray(
                                    v8Object.getArray("selectionArgs"))
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "joins")
                                    ? V8Utils.v8Array2StringArray(v8Object.getArray("joins"))
                                    : null);

            // Release V8Object
            V8Utils.releaseV8Object(v8Object);
        }

        // Result is null for null input and otherwise a fully built query whose missing fields are
        // null.
        return countQuery;
    }

    /**
     * Convert a V8Object into a BOQuery (select query) object
     *
     * @param v8Object the v8 object to map
     * @return the mapped select query object
     */
    public static SelectQuery convertV8Object2BOQuery(V8Object v8Object) {
        // Like the count converter; it remains null only for a null input.
        SelectQuery selectQuery = null;
        if (null != v8Object) {
            // Fourteen arguments in SelectQuery's constructor order: applicationname, poolname,
            // thingId, key, distinct, columns, joins, selection, selectionArgs, groupBy, having,
            // orderBy, limit, keys. distinct becomes a boxed Boolean, null when absent, and limit
            // is read as a string, not a number. Only thingId carries the explicit JavaScript-null
            // check.
            selectQuery =
                    new SelectQuery(
                            V8Utils.containsDefinedField(v8Object, "applicationname")
                                    ? v8Object.getString("applicationname")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "poolname")
                                    ? v8Object.getString("poolname")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "thingId")
                                    && null != v8Object.get("thingId")
                                    ? v8Object.getInteger("thingId")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "key")
                                    ? v8Object.getString("key")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "distinct")
                                    ? v8Object.getBoolean("distinct")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "columns")
                                    ? V8Utils.v8Array2StringArray(
                                    v8Object.getArray("columns"))
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "joins")
                                    ? V8Utils.v8Array2StringArray(v8Object.getArray("joins"))
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "selection")
                                    ? v8Object.getString("selection")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "selectionArgs")
                                    ? V8Utils.v8Array2StringArray(
                                    v8Object.getArray("selectionArgs"))
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "groupBy")
                                    ? v8Object.getString("groupBy")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "having")
                                    ? v8Object.getString("having")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "orderBy")
                                    ? v8Object.getString("orderBy")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "limit")
                                    ? v8Object.getString("limit")
                                    : null,
                            V8Utils.containsDefinedField(v8Object, "keys")
                                    ? V8Utils.v8Array2StringArray(v8Object.getArray("keys"))
                                    : null);

            // Release V8Object
            V8Utils.releaseV8Object(v8Object);
        }

        // Release has already happened, so the returned query holds only Java values and no handle
        // on the V8 runtime.
        return selectQuery;
    }
}
