package com.brimeto.shuidikt.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.brimeto.shuidikt.react.BaseReactNativeFragment;
import com.brimeto.shuidikt.view.dialog.LoadDialog;

import java.lang.ref.WeakReference;

/**
 * Hosts a React page in an activity. Subclasses supply the bundle asset, JS module path, component
 * name, debug flag and initial props; the view is shown by a ModalReactNativeFragment built from
 * them. An intent extra "lifeView" keeps the page's end from telling the instance its host is gone.
 */
public abstract class BaseReactNativeActivity extends AppCompatActivity implements IReactNativeModule {
    public static final String LIFE_VIEW = "lifeView";

    private WeakReference<LoadDialog> mDialogRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called first, so that the getters below can read the intent.
        progressIntent();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, createFragment(getComponent(), getBundleParams(),
                            getIntent().getBooleanExtra(LIFE_VIEW, false)))
                    .commit();
        }
    }

    protected Fragment createFragment(String component, Bundle params, boolean lifeView) {
        Bundle arguments = new Bundle();
        arguments.putString(BaseReactNativeFragment.BUNDLE_ASSET_NAME, getBundleAssetName());
        arguments.putString(BaseReactNativeFragment.JS_MAIN_MODULE_PATH, getJSMainModulePath());
        arguments.putString(BaseReactNativeFragment.COMPONENT, component);
        arguments.putBoolean(BaseReactNativeFragment.DEBUG, isDebug());
        arguments.putBundle(BaseReactNativeFragment.PARAMS, params);
        arguments.putBoolean(LIFE_VIEW, lifeView);

        Fragment fragment = new ModalReactNativeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    protected abstract String getJSMainModulePath();

    protected abstract Bundle getBundleParams();

    protected abstract String getComponent();

    protected abstract String getBundleAssetName();

    protected abstract boolean isDebug();

    protected abstract void progressIntent();

    @Override
    public void addLoadDialog(LoadDialog loadDialog) {
        mDialogRef = new WeakReference<>(loadDialog);
    }

    @Override
    public void autoCancel(int seconds) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeLoadDialog();
            }
        }, seconds * 1000);
    }

    @Override
    public void removeLoadDialog() {
        if (mDialogRef != null && mDialogRef.get() != null) {
            mDialogRef.get().dismiss();
            mDialogRef.clear();
        }
    }
}
