/*
 * Exposes a ScreenProvider native module that lets JS lock the current activity to portrait or
 * landscape, plus a StatusBarHeight constant that is always 0.
 */
package com.brimeto.shuidikt.react;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ScreenModule extends ReactContextBaseJavaModule {
    public ScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ScreenProvider";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("StatusBarHeight", 0);

        return constants;
    }

    @ReactMethod
    public void request(int orientation) {
        Activity activity = getCurrentActivity();
        // With no current activity attached, the request is dropped.
        if (activity == null)
            return;

        // Only the two Android constants pass: 1 (portrait) or 0 (landscape) is applied, while any
        // other value, such as 4 (sensor), returns without changing the orientation.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                break;
            default:
                return;
        }

        activity.setRequestedOrientation(orientation);
    }
}
