// Stand-in for React Native's PermissionListener: receives a permission request's result; true
// when it handled it.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
