package com.facebook.react.modules.core;

/** Stand-in for React Native: what a back press that JavaScript does not take falls back to. */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
