package devtools;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The splash screen: shown full screen over the activity when it attaches, until JavaScript closes
 * it (closeSplashScreen) with no animation, a fade or a fade while growing. show and hide put it
 * up again and take it down at once, as a loading indicator.
 */
public class DevTools {

    public static final int ANIMATION_NONE = 0;
    public static final int ANIMATION_FADE = 1;
    public static final int ANIMATION_SCALE = 2;

    /**
     * splash is touched on the UI thread, except when closeSplashScreen runs without an activity.
     */
    private static DevTools instance;

    private Activity activity;
    private Dialog splash;

    public static synchronized DevTools getInstance() {
        if (instance == null) {
            instance = new DevTools();
        }
        return instance;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        show();
    }

    /**
     * Takes the splash down and lets go of the activity.
     */
    public void detach() {
        hide();
        this.activity = null;
    }

    public void show() {
        // Copied to a local so that a detach before the runnable runs cannot clear the activity it
        // uses.
        final Activity host = activity;
        if (host == null) {
            return;
        }
        host.runOnUiThread(() -> {
            // The null check keeps repeated show calls from stacking dialogs. A finishing activity
            // gets no splash.
            if (splash == null && !host.isFinishing()) {
                TextView label = new TextView(host);
                label.setText(host.getApplicationInfo().loadLabel(host.getPackageManager()));
                label.setGravity(Gravity.CENTER);
                splash = new Dialog(host, android.R.style.Theme_NoTitleBar_Fullscreen);
                splash.setContentView(label);
                // Not cancelable, so the back key cannot remove it; only closeSplashScreen takes
                // it down.
                splash.setCancelable(false);
                splash.show();
            }
        });
    }

    public void hide() {
        // Uses the attached activity to reach the UI thread. detach calls this before clearing the
        // activity.
        closeSplashScreen(activity, ANIMATION_NONE, 0);
    }

    /**
     * Fade and scale run for durationMs before the splash goes; any other type takes it down at
     * once. Without an activity the splash is taken down on the calling thread.
     */
    public void closeSplashScreen(Activity activity, final int animationType, final int durationMs) {
        Runnable close = () -> {
            final Dialog closing = splash;
            if (closing == null) {
                return;
            }
            // Cleared before animating, so a show during the fade builds a fresh splash and a
            // second close finds nothing to do.
            splash = null;
            View content = closing.getWindow().getDecorView();
            switch (animationType) {
                case ANIMATION_FADE:
                    content.animate().alpha(0f).setDuration(durationMs).withEndAction(closing::dismiss);
                    break;
                case ANIMATION_SCALE:
                    // The splash grows to 1.5 times its size while it fades out.
                    content.animate().alpha(0f).scaleX(1.5f).scaleY(1.5f).setDuration(durationMs).withEndAction(closing::dismiss);
                    break;
                default:
                    closing.dismiss();
            }
        };
        if (activity != null) {
            activity.runOnUiThread(close);
        } else {
            close.run();
        }
    }
}
