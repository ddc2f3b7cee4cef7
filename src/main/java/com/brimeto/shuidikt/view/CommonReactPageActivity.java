/*
 * Takes a React page's setup from the intent that started it. The base activity calls
 * progressIntent first in onCreate, which copies five extras into fields. The getters then hand
 * those fields to the fragment the base activity builds.
 */
package com.brimeto.shuidikt.view;

import android.content.Intent;
import android.os.Bundle;

import com.brimeto.shuidikt.react.BaseReactNativeFragment;

/**
 * A React page whose bundle asset, JS module path, component, debug flag and props come from the
 * intent's extras, under the keys that BaseReactNativeFragment defines.
 */
public class CommonReactPageActivity extends BaseReactNativeActivity {
    private String mBundleAssetName;
    private String mJSMainModulePath;
    private String mComponent;
    private boolean mDebug;
    private Bundle mParams;

    @Override
    protected void progressIntent() {
        Intent intent = getIntent();
        // Absent string extras leave these fields null, and they go that way into the fragment's
        // arguments.
        mBundleAssetName = intent.getStringExtra(BaseReactNativeFragment.BUNDLE_ASSET_NAME);
        mJSMainModulePath = intent.getStringExtra(BaseReactNativeFragment.JS_MAIN_MODULE_PATH);
        mComponent = intent.getStringExtra(BaseReactNativeFragment.COMPONENT);
        // A missing debug extra means debug off.
        mDebug = intent.getBooleanExtra(BaseReactNativeFragment.DEBUG, false);
        // Stays null when the intent carries no params, so the page gets no initial props, as the
        // navigation test expects for startView("detail", null).
        mParams = intent.getBundleExtra(BaseReactNativeFragment.PARAMS);
    }

    @Override
    protected String getJSMainModulePath() {
        return mJSMainModulePath;
    }

    @Override
    protected Bundle getBundleParams() {
        return mParams;
    }

    @Override
    protected String getComponent() {
        return mComponent;
    }

    @Override
    protected String getBundleAssetName() {
        return mBundleAssetName;
    }

    @Override
    protected boolean isDebug() {
        return mDebug;
    }
}
