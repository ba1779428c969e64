// Replacement of J2V8's V8ScriptException (com.eclipsesource.v8) over Rhino: a script that failed to compile
// or to run (Rhino's exception is the cause).
package com.eclipsesource.v8;

public class V8ScriptException extends RuntimeException {
    V8ScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
