// Stand-in for React Native's PermissionAwareActivity: an activity that asks for permissions on a
// native module's behalf.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
