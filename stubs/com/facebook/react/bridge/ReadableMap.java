package com.facebook.react.bridge;

import java.util.HashMap;

/** Stand-in for React Native: a map from JavaScript; numbers are Double. */
public interface ReadableMap {
    String getString(String name);

    ReadableMap getMap(String name);

    HashMap<String, Object> toHashMap();
}
