/*
 * Registers this app's React extensions: one view manager, ThReactWebViewManager, and eight native
 * modules, including navigation, user, modal, config, screen, video, pay and QQ. Each call builds
 * fresh instances bound to the given ReactApplicationContext. Anything not listed here is
 * invisible to JS.
 */
package com.brimeto.shuidikt.react;

import cn.reactnative.modules.qq.QQModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.brimeto.shuidikt.react.component.ThReactWebViewManager;

import java.util.ArrayList;
import java.util.List;

public class CustomReactPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> modules = new ArrayList<>();
        modules.add(new ThReactWebViewManager());
        return modules;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each module is reachable in JS under the name its getName returns, such as "Navigation",
        // "ModalProvider" or "ConfigProvider".
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NavigationModule(reactContext));
        modules.add(new UserModule(reactContext));
        modules.add(new ModalProvider(reactContext));
        modules.add(new ConfigModule(reactContext));
        modules.add(new ScreenModule(reactContext));
        modules.add(new VideoHandleProvider(reactContext));
        modules.add(new PayProvider(reactContext));
        modules.add(new QQModule(reactContext));
        return modules;
    }
}
