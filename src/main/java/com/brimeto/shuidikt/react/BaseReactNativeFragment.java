/*
 * Fragment that hosts a React Native root view and forwards the host lifecycle to its
 * ReactInstanceManager. Subclasses supply the bundle asset, JS module path, debug flag, component
 * name and initial props. onCreateView builds the root view and obtains the manager from
 * ReactInstanceManagerCreater. It then starts the component. onPause, onResume and onDestroy each
 * relay the matching host event only when a manager and an attached activity exist. The string key
 * constants are the intent extra names that NavigationModule writes when it launches React pages.
 */
package com.brimeto.shuidikt.react;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.dorvovel.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DefaultHardwareBackBtnHandler because onResume registers this fragment as the
 * back-button handler with the instance manager.
 */
public abstract class BaseReactNativeFragment extends Fragment implements DefaultHardwareBackBtnHandler {

    /**
     * Request code checked in onActivityResult; checkPermissions also passes the literal 1, so
     * both kinds of result arrive with the same code.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;

    public static final String COMPONENT = "Component";
    public static final String BUNDLE_ASSET_NAME = "BundleAssetName";
    public static final String DEBUG = "debug";
    public static final String JS_MAIN_MODULE_PATH = "JSMainModulePath";
    public static final String PARAMS = "params";

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * When false, onDestroy skips onHostDestroy, so the shared instance manager keeps running
     * after this fragment goes; the root view is still unmounted.
     */
    private boolean destroyActivity = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mReactRootView = new ReactRootView(getContext());
        mReactRootView.setBackgroundColor(Color.WHITE);
        // Uses the Application rather than the activity, so the manager is not tied to this
        // activity's context; getActivity must be non-null when this runs.
        mReactInstanceManager = ReactInstanceManagerCreater
                .getInstance()
                .create(getActivity().getApplication(),
                        getBundleAssetName(),
                        getJSMainModulePath(),
                        isDebug());

        // Component name and params come from the subclass; the params Bundle becomes the
        // component's initial props.
        mReactRootView.startReactApplication(mReactInstanceManager, getComponent(), getBundleParams());
        return mReactRootView;
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void checkPermissions(String[] permissions) {
        List<String> needCheckPermissions = new ArrayList<>();
        Log.d("targetSdkVersion", Build.VERSION.SDK_INT + "");
        // Runtime permission checks exist only from API 23, so older devices return here and
        // request nothing.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }

        // Collects only permissions not yet granted; for example, if two are passed and one is
        // granted, a one-element array is requested.
        for (String permission : permissions) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needCheckPermissions.add(permission);
            }
        }
        if (!needCheckPermissions.isEmpty()) {
            String[] result = new String[needCheckPermissions.size()];
            needCheckPermissions.toArray(result);
            requestPermissions(result, 1);
        }
    }

    protected abstract String getJSMainModulePath();

    protected abstract Bundle getBundleParams();
    protected abstract String getComponent();
    protected abstract String getBundleAssetName();
    protected abstract boolean isDebug();

    protected void setDestroyActivity(boolean destroyActivity){
        this.destroyActivity = destroyActivity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the React debug menu item is handled here; any other item falls through to the
        // default handling.
        if(item.getItemId() == R.id.menu_react_debug) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mReactInstanceManager != null && getActivity() != null) {
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( mReactInstanceManager != null && getActivity() != null) {
            // Passing this registers the fragment as the handler React calls when JS does not
            // consume a back press.
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mReactInstanceManager != null && destroyActivity && getActivity() != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
        }

        if (mReactRootView != null) {
            // Unmounts the component even when destroyActivity is false, so this view releases its
            // JS root either way.
            mReactRootView.unmountReactApplication();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getContext())) {

                }
            }
        }
        // Every result, whatever its request code, is forwarded so that React modules that started
        // activities receive their results.
        mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }
}
