package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

/** Stand-in for React Native: the context that views are made in, the activity that shows them. */
public class ThemedReactContext extends ReactApplicationContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
    }
}
