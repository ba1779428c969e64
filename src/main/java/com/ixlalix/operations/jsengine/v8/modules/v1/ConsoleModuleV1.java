/*
 * Gives scripts a global console object whose log call prints its single argument to standard
 * output. init must come before release, since the console object handle is created there.
 */
package com.ixlalix.operations.jsengine.v8.modules.v1;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.ixlalix.operations.jsengine.v8.V8Module;
import com.ixlalix.operations.jsengine.v8.utils.V8Utils;

public class ConsoleModuleV1 implements V8Module {
    public static final String NAME = "console";

    public static final String FUNC_NAME_LOG = "log";

    private final String TAG = ConsoleModuleV1.class.getSimpleName();

    private V8 v8;
    private V8Object consoleV8Object;

    public ConsoleModuleV1() {
    }

    @Override
    public void init(V8 v8) {
        this.v8 = v8;

        consoleV8Object = new V8Object(this.v8);
        this.v8.add(NAME, consoleV8Object);

        // Binds the JavaScript name log to the Java method log, which takes a single Object
        // parameter.
        consoleV8Object.registerJavaMethod(this, FUNC_NAME_LOG, FUNC_NAME_LOG, new Class<?>[]{Object.class});
    }

    public void log(Object msg) {
        // A null message prints as "null".
        System.out.println(msg != null ? msg.toString() : null);
    }

    @Override
    public void release() {
        // Releases only the console object; the runtime itself is released by its owner.
        V8Utils.releaseV8Object(consoleV8Object);
    }
}
