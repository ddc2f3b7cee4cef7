package com.brimeto.shuidikt.view;

import android.os.Bundle;

import com.brimeto.shuidikt.react.BaseReactNativeFragment;

/**
 * A React fragment that reads its bundle asset, JS module path, component, debug flag, props and
 * "lifeView" flag from its arguments.
 */
public class ModalReactNativeFragment extends BaseReactNativeFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDestroyActivity(!getArguments().getBoolean(BaseReactNativeActivity.LIFE_VIEW));
    }

    @Override
    protected String getJSMainModulePath() {
        return getArguments().getString(JS_MAIN_MODULE_PATH);
    }

    @Override
    protected Bundle getBundleParams() {
        return getArguments().getBundle(PARAMS);
    }

    @Override
    protected String getComponent() {
        return getArguments().getString(COMPONENT);
    }

    @Override
    protected String getBundleAssetName() {
        return getArguments().getString(BUNDLE_ASSET_NAME);
    }

    @Override
    protected boolean isDebug() {
        return getArguments().getBoolean(DEBUG);
    }
}
