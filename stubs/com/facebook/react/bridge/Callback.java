package com.facebook.react.bridge;

/** Stand-in for React Native: a JavaScript function handed to a module. */
public interface Callback {
    void invoke(Object... args);
}
