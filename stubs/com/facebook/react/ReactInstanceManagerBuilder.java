package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for React Native: collects what the instance is built from. No dev server runs here, so the main module
 * path and the initial lifecycle state are taken and not kept. */
public class ReactInstanceManagerBuilder {
    private Application mApplication;
    private String mJSBundleFile;
    private final List<ReactPackage> mPackages = new ArrayList<>();
    private boolean mUseDeveloperSupport;

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        mJSBundleFile = "assets://" + bundleAssetName;
        return this;
    }

    /** The bundle file replaces an asset name set before. */
    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        mJSBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        return this;
    }

    public ReactInstanceManager build() {
        return new ReactInstanceManager(mApplication, mJSBundleFile, mPackages, mUseDeveloperSupport);
    }
}
