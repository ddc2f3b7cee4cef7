/*
 * Gives JS a UserProvider native module for reading, saving and clearing the stored user. Each
 * method fetches a UserProvider from FactoryManager. get resolves its promise with the user
 * converted to a native map, save parses the JSON string, sets it and persists it, and remove
 * clears it.
 */
package com.brimeto.shuidikt.react;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brimeto.shuidikt.provider.FactoryManager;
import com.brimeto.shuidikt.provider.UserProvider;
import com.brimeto.shuidikt.util.JSONUtil;

public class UserModule extends ReactContextBaseJavaModule {
    public UserModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UserProvider";
    }

    @ReactMethod
    public void get(Promise promise) {
        UserProvider userProvider = getAppUserProvider();
        // getUser's result goes through Arguments.makeNativeMap so JS receives a plain object.
        promise.resolve(Arguments.makeNativeMap(userProvider.getUser()));
    }

    @ReactMethod
    public void save(String userJSON) {
        UserProvider userProvider = getAppUserProvider();
        userProvider.setUser(JSONUtil.fromString(userJSON));
        // setUser must come before saveUser, because saveUser persists whatever user is currently
        // set.
        userProvider.saveUser();
    }

    @ReactMethod
    public void remove() {
        getAppUserProvider().clear();
    }

    /**
     * Looked up on every call rather than cached, and protected so a subclass can supply a
     * different provider.
     */
    protected UserProvider getAppUserProvider() {
        return (UserProvider) FactoryManager.getInstance().create(UserProvider.class);
    }
}
