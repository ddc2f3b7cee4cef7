/*
 * Native module "ModalProvider" that shows a LoadDialog over the current activity and removes it
 * again. The activity itself holds the dialog through IReactNativeModule add and remove calls.
 * show replaces any earlier dialog. When the title is not "load", it schedules a one-second Timer
 * that posts MSG_DISMISS to a Handler, which calls hide. hide and the bridge teardown both act on
 * the shared mTimer and mUIHandler fields.
 */
package com.brimeto.shuidikt.react;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brimeto.shuidikt.view.IReactNativeModule;
import com.brimeto.shuidikt.view.dialog.LoadDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ModalProvider extends ReactContextBaseJavaModule {
    /**
     * The only message code handleMessage acts on; it triggers hide(null).
     */
    public static final int MSG_DISMISS = 1;

    private WeakReference<LoadDialog> mDialogRef;
    /**
     * Timer for the pending auto-dismiss, or null when none is pending.
     */
    private Timer mTimer;
    /**
     * Handler replaced on every non-"load" show; the timer thread posts through it so that hide
     * runs on the Handler's thread rather than on the Timer thread.
     */
    private Handler mUIHandler;

    public ModalProvider(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        // Cancels a pending auto-dismiss so no message is posted after the bridge is torn down.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public String getName() {
        return "ModalProvider";
    }

    @ReactMethod
    public void show(final String title, final String duration) {
        final Activity activity = getCurrentActivity();

        // A finishing activity cannot host a new window, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Only activities implementing IReactNativeModule can hold the dialog, so on other screens
        // show does nothing.
        if (!(activity instanceof IReactNativeModule)) {
            return;
        }

        final IReactNativeModule reactNativePage = (IReactNativeModule) activity;

        // Removes any dialog already shown before adding the new one, so at most one dialog is
        // tracked per activity.
        reactNativePage.removeLoadDialog();

        final LoadDialog loadDialog = new LoadDialog(activity, title, duration);
        try {
            // Showing can fail with BadTokenException when the window token is no longer valid;
            // hide then clears the activity's dialog state and nothing is tracked.
            loadDialog.show(activity.getWindow().getDecorView());
        } catch (WindowManager.BadTokenException e) {
            hide(null);
            return;
        }

        reactNativePage.addLoadDialog(loadDialog);
        // The earlier dialog is gone, so its pending dismiss must not close this one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Non-loading dialogs are dismissed automatically after one second
        if(!"load".equals(title)){
            // new Handler() binds to the Looper of the thread that calls show.
            mUIHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == MSG_DISMISS) {
                        ModalProvider.this.hide(null);
                    }
                }
            };

            // mTimer keeps only the latest timer; the next show or onCatalystInstanceDestroy cancels it.
            mTimer = new Timer();
            // The delay is a fixed 1000 ms; the duration argument goes only to the LoadDialog and
            // does not change this timing. For example, show("Saved", "3") is still removed after
            // one second.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mUIHandler == null) {
                        return;
                    }
                    Message dismiss = mUIHandler.obtainMessage(MSG_DISMISS);
                    dismiss.sendToTarget();
                }
            }, 1000);
        }
    }

    @ReactMethod
    public void hide(Promise promise) {
        // Settled first, so that every return below leaves the caller's promise settled; the
        // timer's own call passes null.
        if (promise != null) {
            promise.resolve("success");
        }
        // Without a current activity, or with one that is not an IReactNativeModule, there is no
        // dialog to remove and hide only settles the promise.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        if (!(activity instanceof IReactNativeModule)) {
            return;
        }

        ((IReactNativeModule) activity).removeLoadDialog();
    }
}
