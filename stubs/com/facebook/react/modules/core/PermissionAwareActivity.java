package com.facebook.react.modules.core;

/** Stand-in for React Native: an activity that requests permissions for modules. */
public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
