package com.facebook.react.bridge;

import java.util.ArrayList;

/** Stand-in for React Native: an array from JavaScript. */
public interface ReadableArray {
    ArrayList<Object> toArrayList();
}
