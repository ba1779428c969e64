// Replacement of J2V8's V8 runtime (com.eclipsesource.v8) over Rhino (org.mozilla:rhino): one global scope
// whose scripts and functions Rhino runs. Each call enters a Rhino Context on the calling thread and leaves
// it on return, so a runtime may be used from any thread, one thread at a time. The runtime counts the
// V8Object/V8Array handles not yet released. Only the members this app calls.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

public class V8 extends V8Object {
    int objectReferences;

    private V8() {
        super(null, standardObjects());
        runtime = this;
    }

    /**
     * Unlike J2V8, whose runtime throws an Error when used from a thread other than the one
     * holding its locker, this runtime runs on whichever thread calls it.
     */
    public static V8 createV8Runtime() {
        return new V8();
    }

    public void executeVoidScript(String script) {
        try (Context cx = enter()) {
            cx.evaluateString(object, script, "script", 1, null);
        } catch (RhinoException e) {
            throw error(e);
        }
    }

    /** Returns the function's result as V8Object.get does (an object result is a handle to release). */
    public Object executeFunction(String name, V8Array parameters) {
        return toJava(this, call(name, parameters));
    }

    /**
     * A result that is not a string gives null here, where J2V8 throws V8ResultUndefined.
     */
    public String executeStringFunction(String name, V8Array parameters) {
        Object result = call(name, parameters);
        return result instanceof CharSequence ? result.toString() : null;
    }

    public void executeVoidFunction(String name, V8Array parameters) {
        call(name, parameters);
    }

    public int getObjectReferenceCount() {
        return objectReferences;
    }

    /** With reportMemoryLeaks, handles still unreleased are an IllegalStateException. */
    public void release(boolean reportMemoryLeaks) {
        if (released) {
            return;
        }
        released = true;
        if (reportMemoryLeaks && objectReferences > 0) {
            throw new IllegalStateException(objectReferences + " Object(s) still exist in runtime");
        }
    }

    private Object call(String name, V8Array parameters) {
        try (Context cx = enter()) {
            Object function = ScriptableObject.getProperty(object, name);
            if (!(function instanceof Function)) {
                throw new V8ScriptExecutionException("TypeError: " + name + " is not a function", null);
            }
            Object[] args = parameters == null ? new Object[0] : cx.getElements(parameters.object);
            return ((Function) function).call(cx, object, object, args);
        } catch (RhinoException e) {
            throw error(e);
        }
    }

    static Context enter() {
        Context cx = Context.enter();
        // No class generation: scripts run in Rhino's interpreter.
        cx.setInterpretedMode(true);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    private static Scriptable standardObjects() {
        try (Context cx = enter()) {
            return cx.initStandardObjects();
        }
    }

    static Scriptable newObject(V8 v8, boolean array) {
        try (Context cx = enter()) {
            return array ? cx.newArray(v8.object, 0) : cx.newObject(v8.object);
        }
    }

    /**
     * A syntax error is a plain V8ScriptException here, where J2V8 throws its subclass
     * V8ScriptCompilationException.
     */
    private static RuntimeException error(RhinoException e) {
        // Rhino reports a syntax error as a plain EvaluatorException; everything else failed while running.
        return e instanceof EvaluatorException && !(e instanceof WrappedException)
                ? new V8ScriptException(e.getMessage(), e)
                : new V8ScriptExecutionException(e.getMessage(), e);
    }

    /** A JavaScript value as J2V8 hands it to Java; objects and arrays become new handles. */
    static Object toJava(V8 v8, Object value) {
        if (value == null || value instanceof Boolean) {
            return value;
        } else if (value instanceof CharSequence) {
            return value.toString();
        } else if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == (int) number) {
                return (int) number;
            }
            return number;
        } else if (value instanceof NativeArray) {
            return new V8Array(v8, (Scriptable) value);
        } else if (value instanceof Scriptable && !Undefined.isUndefined(value)) {
            return new V8Object(v8, (Scriptable) value);
        }
        return new V8Object(v8, null);
    }

    /** A Java value (a V8Value, String, Boolean, Number or null) as a JavaScript value. */
    static Object toJs(Object value) {
        if (value instanceof V8Value) {
            V8Value v8Value = (V8Value) value;
            return v8Value.object == null ? Undefined.instance : v8Value.object;
        } else if (value instanceof Number && !(value instanceof Integer)) {
            return ((Number) value).doubleValue();
        } else if (value == null || value instanceof String || value instanceof Boolean || value instanceof Integer) {
            return value;
        }
        throw new IllegalArgumentException("Unknown return type: " + value.getClass());
    }

    static int typeOf(Object value) {
        if (value == null) {
            return NULL;
        } else if (value instanceof CharSequence) {
            return STRING;
        } else if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == (int) number ? INTEGER : DOUBLE;
        } else if (value instanceof Boolean) {
            return BOOLEAN;
        } else if (value instanceof NativeArray) {
            return V8_ARRAY;
        } else if (value instanceof Function) {
            return V8_FUNCTION;
        }
        return value instanceof Scriptable && !Undefined.isUndefined(value) ? V8_OBJECT : UNDEFINED;
    }

    static String string(Object value) {
        return value == null || Undefined.isUndefined(value) ? null : Context.toString(value);
    }
}
