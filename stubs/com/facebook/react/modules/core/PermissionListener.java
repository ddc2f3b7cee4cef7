package com.facebook.react.modules.core;

/** Stand-in for React Native: receives a permission request's result. */
public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
