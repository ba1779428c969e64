/*
 * Null-check helpers and small utility functions. Every throwing path builds a
 * NullPointerException and passes it through trimStackTrace, which drops the frames from this
 * class so the trace starts at the caller. checkParamNotNull also names the calling method by
 * reading the live thread stack at a fixed depth.
 */
package app.intrinsics;

import java.util.Arrays;

/**
 * Null-check helpers that remove their own frames from the thrown exception's stack trace.
 */
public class NullChecksKt {
    public static String concatenate(String str, Object obj) {
        // Uses Java string concatenation, so a null obj appears as "null".
        return str + obj;
    }

    public static boolean areEqual(Object obj, Object obj2) {
        // Null-safe equality: two nulls are equal, and otherwise obj's own equals decides.
        return obj == null ? obj2 == null : obj.equals(obj2);
    }

    public static void checkNotNull(Object p0) {
        if (p0 == null) {
            throwNpe();
        }
    }

    public static void checkNotNullMessage(Object p0, String message) {
        if (p0 == null) {
            // For example, the message "name" gives "name must not be null".
            NullPointerException exc = new NullPointerException(message + " must not be null");
            throw trimStackTrace(exc);
        }
    }

    public static void checkParamNotNull(Object p0, String paramName) {
        if (p0 == null) {
            throwParamNpe(paramName);
        }
    }

    private NullChecksKt() {
    }

    private static String buildNullParamMessage(String str) {
        // The fixed index 4 depends on the exact call chain checkParamNotNull → throwParamNpe →
        // here. Adding or removing a method in that chain changes which frame is named.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        String message = "Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + str;
        return message;
    }

    private static <T extends Throwable> T trimStackTrace(T t) {
        return (T) trimStackTraceAbove(t, NullChecksKt.class.getName());
    }

    /**
     * Removes the stack trace entries up to and including the last entry whose class has the given name.
     *
     * @return The same exception with <code>stackTrace</code> modified.
     */
    static <T extends Throwable> T trimStackTraceAbove(T t, String className) {
        StackTraceElement[] stackTraceElementArr = t.getStackTrace();
        int i = 0;
        int length = stackTraceElementArr.length;
        int i2 = -1;
        while (i < length) {
            StackTraceElement element = stackTraceElementArr[i];
            if (className.equals(element.getClassName())) {
                i2 = i;
            }
            i++;
        }
        // Keeps only the entries after the last match. For [NullChecksKt.throwNpe,
        // NullChecksKt.checkNotNull, Caller.run] the last match is index 1, so only [Caller.run]
        // remains. With no match i2 stays -1 and the whole trace is kept.
        i = i2 + 1;
        t.setStackTrace(Arrays.copyOfRange(stackTraceElementArr, i, length));
        return t;
    }

    public static void throwNpe() {
        throw trimStackTrace(new NullPointerException());
    }

    private static void throwParamNpe(String str) {
        String msg = buildNullParamMessage(str);
        throw trimStackTrace(new NullPointerException(msg));
    }
}
