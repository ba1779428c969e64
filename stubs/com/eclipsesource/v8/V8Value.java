// Replacement of J2V8's V8Value (com.eclipsesource.v8) over Rhino: a handle on one JavaScript value of a V8
// runtime, with the type constants the callers switch on. Only the members this app calls.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

public abstract class V8Value {
    public static final int NULL = 0;
    public static final int INTEGER = 1;
    public static final int DOUBLE = 2;
    public static final int BOOLEAN = 3;
    public static final int STRING = 4;
    public static final int V8_ARRAY = 5;
    public static final int V8_OBJECT = 6;
    static final int V8_FUNCTION = 7;
    static final int UNDEFINED = 99;

    V8 runtime;
    // The JavaScript object; null stands for undefined.
    final Scriptable object;
    boolean released;

    V8Value(V8 runtime, Scriptable object) {
        this.runtime = runtime;
        this.object = object;
        if (runtime != null && object != null) {
            runtime.objectReferences++;
        }
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        if (!released && object != null) {
            released = true;
            runtime.objectReferences--;
        }
    }
}
