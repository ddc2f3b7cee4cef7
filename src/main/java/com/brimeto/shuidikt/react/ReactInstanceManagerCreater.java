/*
 * Holds one process-wide ReactInstanceManager, built on the first create call and returned
 * unchanged afterwards. create registers the core package, CustomReactPackage and several view,
 * picker and WeChat packages, and starts the lifecycle as RESUMED. Because debug is a compile-time
 * false, developer support is off and a JS bundle file path from ReactBundleManager is set on the
 * builder.
 */
package com.brimeto.shuidikt.react;

import android.app.Application;

import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.theweflex.react.WeChatPackage;

public class ReactInstanceManagerCreater {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ReactInstanceManagerCreater ourInstance = new ReactInstanceManagerCreater();
    private ReactInstanceManager mReactInstanceManager;

    public static ReactInstanceManagerCreater getInstance() {
        return ourInstance;
    }

    /**
     * Returns null until create has run once.
     */
    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    private ReactInstanceManagerCreater() {
    }

    /**
     * The lock plus the null check mean concurrent first callers build only one manager. Later
     * calls ignore their arguments, so a second call with a different bundle name still gets the
     * first manager.
     */
    public synchronized ReactInstanceManager create(Application app, String bundleAssetName, String jsMainModulePath, boolean debug) {
        if (mReactInstanceManager == null) {
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
            builder.setApplication(app)
                    .setBundleAssetName(bundleAssetName)
                    .setJSMainModulePath(jsMainModulePath)
                    .addPackage(new MainReactPackage())
                    .addPackage(new CustomReactPackage())
                    .addPackage(new SvgPackage())
                    .addPackage(new ReactVideoPackage())
                    .addPackage(new ReactSliderPackage())
                    .addPackage(new PickerPackage())
                    .addPackage(new WeChatPackage())
                    .setUseDeveloperSupport(ReactInstanceManagerCreater.debug)
                    .setInitialLifecycleState(LifecycleState.RESUMED);
            if (!ReactInstanceManagerCreater.debug) {
                // In non-debug builds the bundle file comes from ReactBundleManager's local path
                // for "index".
                builder.setJSBundleFile(new ReactBundleManager(app, "index").getLocalBundleFilePath());
            }
            mReactInstanceManager = builder.build();
        }
        return mReactInstanceManager;
    }

    public static final boolean debug = false;
}
