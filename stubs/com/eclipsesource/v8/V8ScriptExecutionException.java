// Replacement of J2V8's V8ScriptExecutionException (com.eclipsesource.v8) over Rhino: a script that threw
// while running, including a Java exception thrown by a registered Java method.
package com.eclipsesource.v8;

public class V8ScriptExecutionException extends V8ScriptException {
    V8ScriptExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
