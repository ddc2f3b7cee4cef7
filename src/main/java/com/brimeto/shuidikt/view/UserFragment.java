package com.brimeto.shuidikt.view;

import android.os.Bundle;

import com.brimeto.shuidikt.react.BaseReactNativeFragment;

/**
 * The me tab. It loads the "UserProject" component from "index.android.bundle" with debug on and no
 * initial props.
 */
public class UserFragment extends BaseReactNativeFragment {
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
        return "UserProject";
    }
}
