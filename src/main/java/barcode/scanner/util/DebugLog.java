package barcode.scanner.util;

import android.util.Log;

/**
 * The reader's trace log: log for steps, logDetail for per-frame detail.
 */
public class DebugLog {

    /**
     * Steps log at debug level; logDetail logs at the lower verbose level.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logDetail(String tag, String message) {
        Log.v(tag, message);
    }
}
