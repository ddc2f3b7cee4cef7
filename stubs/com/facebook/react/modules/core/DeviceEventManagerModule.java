package com.facebook.react.modules.core;

import javax.annotation.Nullable;

/** Stand-in for React Native: the device event channel from native modules to JavaScript. */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, @Nullable Object data);
    }
}
