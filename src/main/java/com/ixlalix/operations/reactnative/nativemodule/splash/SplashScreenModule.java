/*
 * Lets JavaScript close the splash screen. getConstants exposes the animation codes none 0, fade 1
 * and scale 2 under animationType. close reads an options map and, after the requested delay, asks
 * DevTools to close the splash screen on the current activity with the chosen animation and
 * duration.
 */
package com.ixlalix.operations.reactnative.nativemodule.splash;

import android.os.Handler;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import devtools.DevTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SplashScreenModule extends ReactContextBaseJavaModule {

    public SplashScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Both the outer map and the nested animationType map are unmodifiable, so JavaScript sees
        // fixed codes that match the integers close reads.
        return Collections.unmodifiableMap(
                new HashMap<String, Object>() {
                    {
                        put("animationType",
                                animationTypes()
                        );
                    }

                    private Map<String, Object> animationTypes() {
                        return Collections.unmodifiableMap(
                                new HashMap<String, Object>() {{
                                    put("none", 0 /* NONE */);
                                    put("fade", 1 /* FADE */);
                                    put("scale", 2 /* SCALE */);
                                }}
                        );
                    }
                });
    }

    @ReactMethod
    public void close(ReadableMap options) {
        // A null options map or any missing key falls back to 0, meaning no animation, zero
        // duration and no delay.
        int animationType = 0; // NONE;
        int duration = 0;
        int delay = 0;

        if (options != null) {
            if (options.hasKey("animationType")) {
                animationType = options.getInt("animationType");
            }
            if (options.hasKey("duration")) {
                duration = options.getInt("duration");
            }
            if (options.hasKey("delay")) {
                delay = options.getInt("delay");
            }
        }

        // Copied into final locals so the lambda can capture them; delay is passed straight to
        // postDelayed instead.
        final int finalAnimationType = animationType;
        final int finalDuration = duration;

        // The Handler uses the looper of the calling thread, so even with delay 0 the close runs
        // on a later message, and getCurrentActivity is read at that time rather than when close
        // was called.
        new Handler().postDelayed(
                () -> DevTools.getInstance().closeSplashScreen(getCurrentActivity(), finalAnimationType, finalDuration),
                delay
        );
    }

}
