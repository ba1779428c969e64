package app.codec;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

public class WindowUtils {
    /**
     * Utility method to scale dimensions based on device density.
     *
     * @param size scale size in pixels
     * @param context Context object
     * @return device-scaled value of size
     */
    public static float toPixels(float size, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so a 320 dpi screen gives 2.0 and size 10 becomes 20 pixels.
        float density = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return size * density;
    }

    /**
     * Hides the navigation bar in sticky immersive mode. Does nothing if window is null.
     *
     * @param window The window for which the system ui should be hidden.
     */
    public static void applyWindowStyle(Window window) {
        if (window != null) {
            // This replaces all previously set system UI flags. The sticky flag lets a swipe show
            // the bar briefly.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
