/*
 * Native module exposed to JS as "ConfigProvider" that stores string settings in the private
 * preferences file "configData" through the current activity. get resolves a stored value and save
 * writes one key. remove clears every key in the file. All three do nothing when no activity is
 * current. getAppUserProvider fetches the UserProvider through FactoryManager.
 */
package com.brimeto.shuidikt.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brimeto.shuidikt.provider.FactoryManager;
import com.brimeto.shuidikt.provider.UserProvider;

public class ConfigModule extends ReactContextBaseJavaModule {
    public ConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ConfigProvider";
    }

    @ReactMethod
    public void get(String key, Promise promise) {
        Activity context = getCurrentActivity();
        if (context == null) {
            return;
        }

        // A missing key resolves to the empty string rather than null, so JS cannot tell an unset
        // key from one saved as "".
        promise.resolve(context
                .getSharedPreferences("configData", Context.MODE_PRIVATE)
                .getString(key, ""));
    }

    @ReactMethod
    public void save(String key, String value) {
        Activity context = getCurrentActivity();
        if (context == null) {
            return;
        }

        // commit writes synchronously, so a get issued right after this call sees the new value.
        context.getSharedPreferences("configData", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit();
    }

    @ReactMethod
    public void remove() {
        Activity context = getCurrentActivity();
        if (context == null) {
            return;
        }

        // Takes no key and clears the whole "configData" file.
        context.getSharedPreferences("configData", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();
    }

    protected UserProvider getAppUserProvider() {
        // The cast assumes FactoryManager returns a UserProvider for this class key.
        return (UserProvider)FactoryManager.getInstance().create(UserProvider.class);
    }
}
