/*
 * Contract for modules installed into, and later removed from, a V8 runtime.
 */
package com.ixlalix.operations.jsengine.v8;

import com.eclipsesource.v8.V8;

public interface V8Module {
    void init(V8 v8);

    void release();
}
