/*
 * Hosts a bottom-navigation screen whose five tabs each show one fragment, kept in a single
 * container and switched by hiding and showing them by tag rather than replacing them. At creation
 * it sends an HTTP request whose answer may turn on the third navigation item. It also shows a
 * one-time agreement dialog on each start until accepted, and serves as the React Native
 * permission and loading-dialog host through PermissionAwareActivity and IReactNativeModule. The
 * shared state is currentFragmentName for the visible tab, mUserUploadAuth written off the UI
 * thread, and a weakly held loading dialog closed by a timer through the main-looper handler.
 */
package com.dorvovel.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.brimeto.shuidikt.provider.FactoryManager;
import com.brimeto.shuidikt.react.BaseReactNativeFragment;
import com.brimeto.shuidikt.react.ReactInstanceManagerCreater;
import com.brimeto.shuidikt.util.SystemUITool;
import com.brimeto.shuidikt.view.CommonReactPageActivity;
import com.brimeto.shuidikt.view.CourseFragment;
import com.brimeto.shuidikt.view.DownloadFragment;
import com.brimeto.shuidikt.view.ExamFragment;
import com.brimeto.shuidikt.view.IReactNativeModule;
import com.brimeto.shuidikt.view.PrivatePolicyActivity;
import com.brimeto.shuidikt.view.ShortVideoFragment;
import com.brimeto.shuidikt.view.UserFragment;
import com.brimeto.shuidikt.view.dialog.LoadDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements PermissionAwareActivity, IReactNativeModule {
    public static final int MSG_DISMISS = 1;
    private Timer mTimer;
    private volatile BottomNavigationView mNavigation;
    private String currentFragmentName;
    private volatile String mUserUploadAuth;
    private WeakReference<LoadDialog> mDialogRef;
    private PermissionListener mPermissionListener;
    /**
     * Bound to the main looper, so removeLoadDialog always runs on the UI thread, even when the
     * message is posted from the Timer thread in autoCancel.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS) {
                removeLoadDialog();
            }
        }
    };

    /**
     * Maps a tab index to a menu id in the order exam, course, short video, download, me, so 0
     * selects exam and 4 selects me; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException
     * on the UI thread. Selecting the item fires the navigation listener, which loads the
     * fragment.
     */
    public void switchTab(int tabIndex) {
        final int[] tabIds = new int[]{R.id.navigation_exam, R.id.navigation_course, R.id.navigation_shortvideo,
                R.id.navigation_download, R.id.navigation_me};
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNavigation.setSelectedItemId(tabIds[tabIndex]);
            }
        });

    }

    /**
     * Translates each menu id into the fragment tag that loadFragment and getFragmentByName share;
     * returning true marks the item as selected, while an unknown id returns false and leaves the
     * selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_exam:
                    loadFragment("exam");
                    return true;
                case R.id.navigation_course:
                    loadFragment("course");
                    return true;
                case R.id.navigation_download:
                    loadFragment("download");
                    return true;
                case R.id.navigation_me:
                    loadFragment("user");
                    return true;
                case R.id.navigation_shortvideo:
                    loadFragment("shortvideo");
                    return true;
            }
            return false;
        }

    };


    /**
     * Looks the fragment up by tag before the transaction is built, so a tab visited earlier is
     * shown again with its state rather than recreated. The previous tab is hidden in the same
     * transaction, and only the first visit adds a new instance to fl_main_container.
     */
    protected void loadFragment(String fragmentName) {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(fragmentName);

        FragmentTransaction tran = this.getSupportFragmentManager().beginTransaction();
        if (currentFragmentName != null) {
            Log.d("MainActivity", "currentFragmentName " + currentFragmentName);

            Fragment oldFragment = this.getSupportFragmentManager().findFragmentByTag(currentFragmentName);

            if (oldFragment != null) {
                tran.hide(oldFragment);
            }


        }
        Log.d("MainActivity", "add Fragment " + fragmentName);
        // Updated before the commit so that onActivityResult and the next tab switch find the
        // fragment that is now visible.
        currentFragmentName = fragmentName;

        if (fragment != null) {
            Log.d("MainActivity", "has oldFragment " + fragmentName);
            tran.show(fragment).commit();
        } else {
            tran.add(R.id.fl_main_container, getFragmentByName(fragmentName), fragmentName).commit();
        }
    }

    /**
     * Any name outside the five known ones falls back to a new ExamFragment, which loadFragment
     * still stores under the unknown tag.
     */
    protected Fragment getFragmentByName(String fragmentName) {
        switch (fragmentName) {
            case "exam":
                return new ExamFragment();
            case "course":
                return new CourseFragment();
            case "download":
                return new DownloadFragment();
            case "user":
                return new UserFragment();
            case "shortvideo":
                return new ShortVideoFragment();
            default:
                return new ExamFragment();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate because the window's theme must be in place
        // before any view is created.
        setTheme(R.style.TranslucentTheme);
        super.onCreate(savedInstanceState);
        SystemUITool.setStatusBarTint(this.getWindow().getDecorView());


        // Enqueues the request before the layout exists; whichever of this method and the network
        // callback sees both the answer and mNavigation first makes the item visible.
        initUserAuthConfig();
        // Sleeps 1500 ms on the UI thread, so the request above may already have answered before
        // the navigation view is found.
        pauseScreen();
        setContentView(R.layout.activity_main);
        FactoryManager.getInstance().initContext(getApplicationContext());
        loadFragment("exam");

        mNavigation = findViewById(R.id.navigation);
        mNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        mNavigation.setItemIconTintList(null);

        // Covers the case where the answer arrived during the pause, when the callback returned
        // early because mNavigation was still null.
        if (!TextUtils.isEmpty(mUserUploadAuth) && "1".equals(mUserUploadAuth)) {
            Menu menu = mNavigation.getMenu();
            if (null != menu) {
                MenuItem menuItem = menu.getItem(2);
                if (null != menuItem) {
                    menuItem.setVisible(true);
                }
            }
        }
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        initBugly();
    }

    /**
     * Runs the request asynchronously; the callback runs on an OkHttp thread, which is why the
     * field it writes is volatile and why the visibility change is posted with runOnUiThread. A
     * failed request only logs, and the value is also saved to the "config" preferences under
     * "userUploadAuth".
     */
    private void initUserAuthConfig() {
        OkHttpClient httpClient = new OkHttpClient();
        // The service's origin is the "host" setting of the "config" preferences.
        String host = getSharedPreferences("config", MODE_PRIVATE).getString("host", "https://service.example");
        Request request = new Request.Builder()
                .url(host + "/api/plugins/Thzsw/Setting/get/Auth/get")
                .addHeader("Accept", "application/vnd.edusoho.v2+json")
                .get()
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("MainActivity", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // optString yields an empty string when the key is absent, so a missing key
                    // never makes the item visible.
                    mUserUploadAuth = jsonObject.optString("userUploadAuth");
                    SharedPreferences pref = getSharedPreferences("config", MODE_PRIVATE);
                    pref.edit().putString("userUploadAuth", mUserUploadAuth).commit();
                    if ("1".equals(mUserUploadAuth)) {
                        // Returns when onCreate has not yet assigned the navigation view; onCreate
                        // then applies the value itself.
                        if (mNavigation == null) return;
                        final Menu menu = mNavigation.getMenu();
                        if (null != menu) {
                            final MenuItem menuItem = menu.getItem(2);
                            if (null != menuItem) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        menuItem.setVisible(true);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    // 增加用户协议
    private void showPrivateAgree() {
        // Runs on every onStart but returns at once once "isShow" is true, which only the accept
        // button writes.
        SharedPreferences prefs = getSharedPreferences("private_agree", MODE_PRIVATE);
        if (prefs.getBoolean("isShow", false)) {
            return;
        }
        View viewDialog = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_private_agree_layout,
                null);
        TextView tvContent = viewDialog.findViewById(R.id.tv_pa_content);
        SpannableString string = new SpannableString(getString(R.string.private_agree_txt));

        // The clickable ranges are character offsets into the private_agree_txt string, 34 to 38
        // and 40 to 45 with the end exclusive, so they must be moved if that text changes.
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 用户协议
                showPrivateAgreeActivity();
            }
        }, 34, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 隐私政策
                showPrivatePolicyActivity();
            }
        }, 40, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(string);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Not cancellable, so back or an outside tap cannot close it; the user must either accept,
        // which saves the flag, or exit, which finishes the activity and shows the dialog again on
        // the next start.
        new AlertDialog.Builder(this)
                .setTitle("用户协议和隐私政策")
                .setView(viewDialog)
                .setCancelable(false)
                .setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSharedPreferences("private_agree", MODE_PRIVATE).edit().putBoolean("isShow",
                                true).commit();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.this.finish();
                    }
                })
                .create().show();
    }

    /**
     * Opens the agreement as a React Native page: the extras name the JS bundle asset, main module
     * and component, and the nested bundle gives the page its title and the view to render.
     */
    private void showPrivateAgreeActivity() {
        Intent intent = new Intent(getBaseContext(), CommonReactPageActivity.class);
        intent.putExtra(BaseReactNativeFragment.BUNDLE_ASSET_NAME, "index.android.bundle");
        intent.putExtra(BaseReactNativeFragment.JS_MAIN_MODULE_PATH, "index");
        intent.putExtra(BaseReactNativeFragment.COMPONENT, "CommonControllerProject");
        Bundle bundle = new Bundle();
        bundle.putString("title", "用户协议");
        bundle.putString("viewName", "UserPrivacyAgreementView");
        intent.putExtra(BaseReactNativeFragment.PARAMS, bundle);
        startActivity(intent);
    }

    private void showPrivatePolicyActivity() {
        Intent intent = new Intent(getBaseContext(), PrivatePolicyActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // 弹出窗口同意用户协议
        showPrivateAgree();
    }


    private void initBugly() {
        // The final true argument turns on Bugly's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    // Keeps the launch screen visible for a moment
    private void pauseScreen() {
        try {
            Thread.sleep(1500);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.react_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the React Native developer menu from the shared instance manager.
        if (id == R.id.menu_react_debug) {
            ReactInstanceManagerCreater.getInstance().getReactInstanceManager().showDevOptionsDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards each result to the fragment that is visible at that moment; fragments that are
     * hidden receive nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragmentName != null) {
            Log.d("MainActivity", "currentFragmentName " + currentFragmentName);
            Fragment oldFragment = this.getSupportFragmentManager().findFragmentByTag(currentFragmentName);
            if (oldFragment != null) {
                oldFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Holds only one listener, so a second request before the first result replaces the first
     * caller's listener.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        this.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is not cleared after use, so later permission results also reach the last
        // registered caller.
        if (mPermissionListener != null) {
            mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Held weakly, so the activity does not keep a dialog that nothing else references; if the
     * dialog has been collected, the dismissal is skipped.
     */
    @Override
    public void addLoadDialog(LoadDialog loadDialog) {
        mDialogRef = new WeakReference<>(loadDialog);
    }

    @Override
    public void autoCancel(int seconds) {
        // Each call replaces the Timer of the call before, which is cancelled; the delay is
        // seconds * 1000 ms, so 3 gives 3000 ms.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The handler already posts to the main looper, so this extra hop only changes
                // which thread queues the message; a negative seconds makes schedule throw
                // IllegalArgumentException.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUIHandler.obtainMessage(MSG_DISMISS).sendToTarget();
                    }
                });
            }
        }, seconds * 1000);
    }

    @Override
    public void removeLoadDialog() {
        // Clearing after the dismissal makes a second call, whether from the timer or from the
        // caller, do nothing.
        if (mDialogRef != null && mDialogRef.get() != null) {
            mDialogRef.get().dismiss();
            mDialogRef.clear();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every call replaces the resources' configuration with Configuration defaults, for example
     * fontScale 1.0, so text sizes ignore the system font-size setting; the second
     * super.getResources call returns the same updated object.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return super.getResources();
    }
}
