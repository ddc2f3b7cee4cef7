/*
 * Checks MainActivity end to end under Robolectric. The tests cover which tabs and fragments it
 * shows and how the upload permission fetched from the course service toggles a tab. They also
 * cover how the Navigation module switches tabs, the agreement dialog's links and buttons, and how
 * menu clicks, permission results, activity results and a timed loading popup are passed on. Each
 * test builds a new activity with start() and reaches the React side through JsSide; preferences
 * saved by one start are read by the next.
 */
package com.dorvovel.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimeto.shuidikt.react.JsSide;
import com.brimeto.shuidikt.react.ModalProvider;
import com.brimeto.shuidikt.react.NavigationModule;
import com.brimeto.shuidikt.view.CommonReactPageActivity;
import com.brimeto.shuidikt.view.CourseFragment;
import com.brimeto.shuidikt.view.DownloadFragment;
import com.brimeto.shuidikt.view.ExamFragment;
import com.brimeto.shuidikt.view.PrivatePolicyActivity;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ActivityEventListener;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.brimeto.shuidikt.react.JsSide.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Preferences read through this context are the ones the activity uses, so tests can seed the
     * host and read back saved flags.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the agreement dialog, tab fragments and React
     * context exist when it returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Menu tabs(MainActivity activity) {
        return ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
    }

    /**
     * Fragments are tagged exam, course and download; a tab never selected has no fragment, and
     * the lookup gives null.
     */
    private Fragment tab(MainActivity activity, String name) {
        return activity.getSupportFragmentManager().findFragmentByTag(name);
    }

    @Test
    public void startShowsExamTabWithFourTabsRegistersModulesAndStartsCrashReporting() {
        MainActivity activity = start();

        List<String> visible = new ArrayList<>();
        for (int i = 0; i < tabs(activity).size(); i++) {
            if (tabs(activity).getItem(i).isVisible()) {
                visible.add(tabs(activity).getItem(i).getTitle().toString());
            }
        }
        // Four titles, not five: the menu item at index 2 stays hidden unless the upload
        // permission allows it.
        assertEquals(Arrays.asList("考试", "课程", "下载", "我的"), visible);
        Fragment exam = tab(activity, "exam");
        assertTrue(exam instanceof ExamFragment && exam.isVisible());
        assertEquals("ExamProject", ((ReactRootView) exam.getView()).getJSModuleName());

        // The order follows the order in which the packages hand over their modules.
        assertEquals(Arrays.asList("Navigation", "UserProvider", "ModalProvider", "ConfigProvider", "ScreenProvider",
                "VideoHandleProvider", "PayProvider", "QQAPI"), namesOfModules());
        assertTrue(JsSide.context().getViewManager("ThReactWebView") != null);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    private List<String> namesOfModules() {
        List<String> names = new ArrayList<>();
        for (com.facebook.react.bridge.NativeModule module : JsSide.context().getNativeModules()) {
            names.add(module.getName());
        }
        return names;
    }

    @Test
    public void uploadPermissionFromTheCourseServiceShowsOrHidesTheShortVideoTab() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in queue order, so the first start gets permission 1 and the second
        // 0.
        server.enqueue(new MockResponse().setBody("{\"userUploadAuth\":\"1\"}"));
        server.enqueue(new MockResponse().setBody("{\"userUploadAuth\":\"0\"}"));
        server.start();
        final SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The host is saved before start() so the activity's request reaches this server; commit()
        // writes at once, where apply() could still be pending.
        config.edit().putString("host", "http://" + server.getHostName() + ":" + server.getPort()).commit();

        final MainActivity allowed = start();
        assertEquals("/api/plugins/Thzsw/Setting/get/Auth/get", server.takeRequest().getPath());
        // The answer arrives asynchronously, so this polls until the value is saved and item 2 is
        // shown.
        JsSide.waitFor(() -> "1".equals(config.getString("userUploadAuth", null)) && tabs(allowed).getItem(2).isVisible());

        MainActivity refused = start();
        JsSide.waitFor(() -> "0".equals(config.getString("userUploadAuth", null)));
        assertFalse(tabs(refused).getItem(2).isVisible());
        server.shutdown();
    }

    @Test
    public void tabsShowTheirFragmentMadeOnceAndJavaScriptSwitchesThem() {
        MainActivity activity = start();
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
        Fragment exam = tab(activity, "exam");

        navigation.setSelectedItemId(R.id.navigation_course);
        // Fragment transactions are not applied on the spot, so idle() runs before each check.
        idle();
        Fragment course = tab(activity, "course");
        assertTrue(course instanceof CourseFragment && course.isVisible());
        // Switching hides the previous fragment rather than removing it.
        assertTrue(exam.isHidden());

        navigation.setSelectedItemId(R.id.navigation_exam);
        idle();
        assertSame(exam, tab(activity, "exam"));
        assertTrue(exam.isVisible() && course.isHidden());

        // switchTab takes a menu index that counts the hidden item: 3 is the download tab.
        JsSide.<NavigationModule>module("Navigation").switchTab(3);
        idle();
        assertTrue(tab(activity, "download") instanceof DownloadFragment && tab(activity, "download").isVisible());
        assertTrue(exam.isHidden());
        // Only the three visited tabs ever got a fragment.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void agreementLinksOpenTheTermsAndExitOrAcceptDecide() {
        MainActivity first = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = (TextView) dialog.findViewById(R.id.tv_pa_content);
        Spanned text = (Spanned) content.getText();
        // The dialog text carries two clickable spans, the user agreement first and the privacy
        // policy second.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // The first link opens a React page showing UserPrivacyAgreementView; the second opens a
        // native activity.
        links[0].onClick(content);
        Intent terms = shadowOf(first).getNextStartedActivity();
        assertEquals(CommonReactPageActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("CommonControllerProject", terms.getStringExtra("Component"));
        assertEquals("UserPrivacyAgreementView", terms.getBundleExtra("params").getString("viewName"));
        links[1].onClick(content);
        assertEquals(PrivatePolicyActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.isFinishing());

        // Nothing was saved by refusing, so the dialog shows again; accepting stores isShow true
        // in private_agree.
        start();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(app.getSharedPreferences("private_agree", Context.MODE_PRIVATE).getBoolean("isShow", false));
        // reset() forgets recorded dialogs, so a null latest dialog after the next start proves
        // none was shown.
        ShadowDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void devMenuIsTakenAndPermissionAndActivityResultsReachTheirListeners() {
        MainActivity activity = start();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The React debug item is consumed (true) yet opens no dialog.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_react_debug));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Captured locals must be effectively final, so the callbacks below write into arrays.
        final int[][] granted = new int[1][];
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 7,
                (requestCode, permissions, grantResults) -> {
                    granted[0] = requestCode == 7 ? grantResults : null;
                    return true;
                });
        // The result reaches the listener given with request code 7.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertArrayEquals(new int[]{0}, granted[0]);

        final Object[] result = new Object[1];
        JsSide.context().addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity from, int requestCode, int resultCode, Intent data) {
                // Null is recorded unless the result names this activity and request code 5.
                result[0] = from == activity && requestCode == 5 ? data : null;
            }
        });
        Intent data = new Intent("picked");
        activity.onActivityResult(5, Activity.RESULT_OK, data);
        // The activity forwards its result to the React context's listeners with the same Intent.
        assertSame(data, result[0]);
    }

    @Test
    public void aLoadDialogOverTheTabsGoesAfterTheDelayAskedFor() throws Exception {
        MainActivity activity = start();
        JsSide.<ModalProvider>module("ModalProvider").show("load", "0");
        final PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup is still open right after autoCancel(1) and closes later, so waitFor polls for
        // it.
        activity.autoCancel(1);
        assertTrue(loading.isShowing());
        JsSide.waitFor(() -> !loading.isShowing());
    }
}
