/*
 * Activity that shows the React component "IndexProject", loaded from the bundle asset
 * "index.android.bundle" with JS entry module "index". It runs in debug mode and passes no initial
 * props.
 */
package com.brimeto.shuidikt;

import android.os.Bundle;

import com.brimeto.shuidikt.view.BaseReactNativeActivity;

public class ReactIndexPageActivity extends BaseReactNativeActivity {
    @Override
    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    @Override
    protected String getJSMainModulePath() {
        return "index";
    }

    @Override
    protected boolean isDebug() {
        return true;
    }

    @Override
    protected Bundle getBundleParams() {
        return null;
    }

    @Override
    protected String getComponent() {
        return "IndexProject";
    }

    @Override
    protected void progressIntent() {

    }
}
