package com.facebook.react.bridge;

/** Stand-in for React Native: a map that a module hands to JavaScript. */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);
}
