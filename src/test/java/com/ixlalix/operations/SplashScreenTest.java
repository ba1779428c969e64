/*
 * Starts the app and checks that its splash dialog is showing. It then closes the dialog through
 * SplashScreenModule with a 500 ms delay and a 300 ms duration, advancing the main looper's clock
 * to see when it goes.
 */
package com.ixlalix.operations;

import android.app.Dialog;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.ixlalix.operations.reactnative.nativemodule.splash.SplashScreenModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void closeFromJavaScriptTakesTheSplashDownAfterTheDelayAndFade() throws Exception {
        TestApp.start(null);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());

        JavaOnlyMap options = new JavaOnlyMap();
        options.putInt("animationType", 1);
        options.putInt("duration", 300);
        options.putInt("delay", 500);
        TestApp.reactContext().getNativeModule(SplashScreenModule.class).close(options);
        // At 400 ms the delay hasn't elapsed, so the splash is still up. At 1.4 s, past the delay
        // plus duration of 800 ms, it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(splash.isShowing());
    }
}
