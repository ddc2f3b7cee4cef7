package com.brimeto.shuidikt.view;

import android.os.Bundle;

import com.brimeto.shuidikt.react.BaseReactNativeFragment;

/**
 * The download tab. It loads the "DownloadProject" component from "index.android.bundle" with debug on and no
 * initial props.
 */
public class DownloadFragment extends BaseReactNativeFragment {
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
        return "DownloadProject";
    }
}
