// Replacement of J2V8's V8Object (com.eclipsesource.v8) over Rhino: a handle on a JavaScript object. Values
// read from it come back as Integer, Double, Boolean, String, null, or a new V8Object/V8Array handle (an
// undefined value as an undefined V8Object). Only the members this app calls.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.Method;

public class V8Object extends V8Value {
    public V8Object(V8 v8) {
        this(v8, V8.newObject(v8, false));
    }

    V8Object(V8 v8, Scriptable object) {
        super(v8, object);
    }

    public boolean isUndefined() {
        return object == null;
    }

    public V8Object add(String key, V8Value value) {
        return put(key, V8.toJs(value));
    }

    public V8Object add(String key, String value) {
        return put(key, value);
    }

    public V8Object add(String key, int value) {
        return put(key, value);
    }

    public V8Object add(String key, double value) {
        return put(key, value);
    }

    public V8Object add(String key, boolean value) {
        return put(key, value);
    }

    public V8Object addNull(String key) {
        return put(key, null);
    }

    public boolean contains(String key) {
        try (Context cx = V8.enter()) {
            return ScriptRuntime.hasObjectElem(object, key, cx);
        }
    }

    public Object get(String key) {
        return read(key, value -> V8.toJava(runtime, value));
    }

    /**
     * A missing or undefined value gives null here, and any other value is converted to a string;
     * J2V8 throws V8ResultUndefined when the value is not a String.
     */
    public String getString(String key) {
        return read(key, V8::string);
    }

    /**
     * A value that is not an integer is truncated here (2.7 gives 2, "abc" gives 0), where J2V8
     * throws V8ResultUndefined.
     */
    public int getInteger(String key) {
        return read(key, value -> (int) Context.toNumber(value));
    }

    public double getDouble(String key) {
        return read(key, Context::toNumber);
    }

    /**
     * Any value is converted by JavaScript truthiness here (0 gives false, "x" gives true), where
     * J2V8 throws V8ResultUndefined for a value that is not a boolean.
     */
    public boolean getBoolean(String key) {
        return read(key, Context::toBoolean);
    }

    public V8Array getArray(String key) {
        return (V8Array) get(key);
    }

    public V8Object getObject(String key) {
        return (V8Object) get(key);
    }

    public int getType(String key) {
        return read(key, V8::typeOf);
    }

    public String[] getKeys() {
        Object[] ids = object.getIds();
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = String.valueOf(ids[i]);
        }
        return keys;
    }

    /**
     * Makes object.methodName(parameterTypes) callable from JavaScript as this.jsFunctionName. Arguments are
     * converted as by get (missing ones are undefined); V8Value arguments and a V8Value result are released
     * after the call. An exception of the method is thrown into the script.
     */
    public V8Object registerJavaMethod(Object target, String methodName, String jsFunctionName, Class<?>[] parameterTypes) {
        final Method method;
        try {
            method = target.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        try (Context cx = V8.enter()) {
            return put(jsFunctionName, new LambdaFunction(runtime.object, jsFunctionName, parameterTypes.length, (cx2, scope, thisObj, args) -> {
                Object[] values = new Object[parameterTypes.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = V8.toJava(runtime, i < args.length ? args[i] : Undefined.instance);
                }
                try {
                    Object result = method.invoke(target, values);
                    Object js = method.getReturnType() == void.class ? Undefined.instance : V8.toJs(result);
                    if (result instanceof V8Value) {
                        ((V8Value) result).release();
                    }
                    return js;
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    throw Context.throwAsScriptRuntimeEx(e);
                } finally {
                    for (Object value : values) {
                        if (value instanceof V8Value) {
                            ((V8Value) value).release();
                        }
                    }
                }
            }));
        }
    }

    <T> T read(Object key, java.util.function.Function<Object, T> as) {
        try (Context cx = V8.enter()) {
            return as.apply(ScriptRuntime.getObjectElem(object, key, cx));
        }
    }

    V8Object put(Object key, Object value) {
        try (Context cx = V8.enter()) {
            ScriptRuntime.setObjectElem(object, key, value, cx);
        }
        return this;
    }
}
