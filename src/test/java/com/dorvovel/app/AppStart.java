/*
 * Builds MainActivity through Robolectric's full setup and prints what is on screen at first
 * start. It prints the agreement dialog text, the titles of visible tabs, the React component of
 * the shown tab, the native modules in the React context and the crash-report app id.
 */
package com.dorvovel.app;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.brimeto.shuidikt.react.ReactInstanceManagerCreater;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does (KtApplication, then MainActivity) and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The latest dialog is the agreement, which shows only while it has not been accepted;
        // after acceptance there is no dialog and the next line fails.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("Agreement dialog: " + ((TextView) dialog.findViewById(R.id.tv_pa_content)).getText());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        StringBuilder tabs = new StringBuilder();
        // Hidden menu items, such as the tab the upload permission turns off, are left out.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                tabs.append(menu.getItem(i).getTitle()).append(' ');
            }
        }
        System.out.println("Tabs: " + tabs);
        // Hidden tab fragments are skipped; each tab fragment's view is a ReactRootView naming its
        // component.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                System.out.println("Tab shown: " + fragment.getClass().getSimpleName() + ", React component "
                        + ((ReactRootView) fragment.getView()).getJSModuleName());
            }
        }
        // setup() has started a root view by now, so the context exists and is not null.
        ReactApplicationContext context = ReactInstanceManagerCreater.getInstance().getReactInstanceManager()
                .getCurrentReactContext();
        StringBuilder modules = new StringBuilder();
        for (NativeModule module : context.getNativeModules()) {
            modules.append(module.getName()).append(' ');
        }
        System.out.println("React modules: " + modules);
        System.out.println("Crash reporting started for app id " + CrashReport.getAppID());
    }
}
