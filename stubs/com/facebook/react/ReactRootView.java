// Stand-in for React Native's ReactRootView. No JavaScript runs, so instead of the app's views it
// shows, in one TextView child, which JavaScript component (bundle) it was asked to start and with
// which initial props; it starts the instance manager's React context.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.TreeSet;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.createReactContextInBackground();
        removeAllViews();
        TextView content = new TextView(getContext());
        content.setText(moduleName + " " + describe(initialProperties));
        addView(content);
    }

    public void unmountReactApplication() {
        removeAllViews();
    }

    /**
     * Keys in sorted order, e.g. {numPendingPushDataMessages=0, trigger=t1}; nested bundles alike.
     */
    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(value instanceof Bundle ? describe((Bundle) value) : String.valueOf(value));
        }
        return text.append('}').toString();
    }
}
