// Stand-in for React Native's ReactApplicationContext: the React context an instance manager makes
// for its packages.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
