package barcode.scanner.model;

import android.content.Context;

/**
 * The decoder's saved performance settings (DPM, data formatting and parsing), kept in the
 * "CDSDK_Settings" preferences file whose presence BarcodeReader checks.
 */
public class PerfSettings {

    /**
     * Renaming this file loses the saved settings and changes what BarcodeReader's presence check
     * finds.
     */
    private static final String PREFS_NAME = "CDSDK_Settings";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
