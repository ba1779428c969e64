// Stand-in for React Native's DefaultHardwareBackBtnHandler: the activity's default back action,
// run when JavaScript leaves a back press unhandled.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
