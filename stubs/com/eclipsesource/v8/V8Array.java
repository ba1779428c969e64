// Replacement of J2V8's V8Array (com.eclipsesource.v8) over Rhino: a handle on a JavaScript array; elements
// are read and typed as V8Object reads its properties. Only the members this app calls.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class V8Array extends V8Object {
    public V8Array(V8 v8) {
        super(v8, V8.newObject(v8, true));
    }

    V8Array(V8 v8, Scriptable array) {
        super(v8, array);
    }

    public int length() {
        return (int) ((NativeArray) object).getLength();
    }

    public V8Array push(V8Value value) {
        put(length(), V8.toJs(value));
        return this;
    }

    public V8Array push(String value) {
        put(length(), value);
        return this;
    }

    public V8Array push(int value) {
        put(length(), value);
        return this;
    }

    public V8Array push(double value) {
        put(length(), value);
        return this;
    }

    public V8Array push(boolean value) {
        put(length(), value);
        return this;
    }

    public V8Array pushNull() {
        put(length(), null);
        return this;
    }

    public int getType(int index) {
        return read(index, V8::typeOf);
    }

    public String getString(int index) {
        return read(index, V8::string);
    }

    /**
     * A non-integer element is converted and truncated here (2.7 gives 2, a non-numeric string
     * gives 0), where J2V8 throws V8ResultUndefined.
     */
    public int getInteger(int index) {
        return read(index, value -> (int) Context.toNumber(value));
    }

    public double getDouble(int index) {
        return read(index, Context::toNumber);
    }

    public boolean getBoolean(int index) {
        return read(index, Context::toBoolean);
    }

    public V8Array getArray(int index) {
        return (V8Array) read(index, value -> V8.toJava(runtime, value));
    }

    public V8Object getObject(int index) {
        return (V8Object) read(index, value -> V8.toJava(runtime, value));
    }
}
