package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** Stand-in for React Native: runs no JavaScript. It creates the React context with every package's modules and
 * view managers on the first start, and tells the context which activity is in front. */
public class ReactInstanceManager {
    private final Application mApplication;
    private final String mJSBundleFile;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, String jsBundleFile, List<ReactPackage> packages,
                         boolean useDeveloperSupport) {
        mApplication = application;
        mJSBundleFile = jsBundleFile;
        mPackages = packages;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    synchronized void createReactContextIfNeeded() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
                context.addViewManager(viewManager);
            }
        }
        for (NativeModule module : context.getNativeModules()) {
            module.initialize();
        }
        mCurrentReactContext = context;
    }

    /** The running context, where JavaScript's side reaches the modules; null before the first start. */
    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.setCurrentActivity(activity);
        }
    }

    /** As in React Native, a paused activity stays the current one until another resumes or it ends. */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (mCurrentReactContext != null && mCurrentReactContext.getCurrentActivity() == activity) {
            mCurrentReactContext.setCurrentActivity(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** As in React Native, the dev menu shows only with developer support on. */
    public void showDevOptionsDialog() {
        Activity activity = mCurrentReactContext == null ? null : mCurrentReactContext.getCurrentActivity();
        if (mUseDeveloperSupport && activity != null) {
            new AlertDialog.Builder(activity).setTitle("React Native").setMessage(mJSBundleFile).show();
        }
    }
}
