// Stand-in for SoLoader (com.facebook.soloader): React Native's native-library loader. The React
// Native stand-in has no native libraries, so init loads nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
