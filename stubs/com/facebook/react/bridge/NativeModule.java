package com.facebook.react.bridge;

/** Stand-in for React Native: a native module that JavaScript reaches by its name. */
public interface NativeModule {
    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
