/*
 * Robolectric tests of the React screens and native modules. Each test first opens a page through
 * JsSide.page so the one shared React instance has a current context. It then reaches modules by
 * their JavaScript names and checks their effects on activities, intents, shared preferences,
 * popups and views. The tests cover the shared instance and bundle file, page and fragment props,
 * navigation, user and config storage, the load dialog, screen orientation and the web view
 * component.
 */
package com.brimeto.shuidikt.react;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimeto.shuidikt.ReactIndexPageActivity;
import com.brimeto.shuidikt.provider.UserProvider;
import com.brimeto.shuidikt.view.CommonReactPageActivity;
import com.brimeto.shuidikt.view.ModalReactPageActivity;
import com.brimeto.shuidikt.view.ReactCoursePageActivity;
import com.dorvovel.app.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.sobot.chat.SobotApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.brimeto.shuidikt.react.BaseReactNativeFragment.COMPONENT;
import static com.brimeto.shuidikt.react.BaseReactNativeFragment.PARAMS;
import static com.brimeto.shuidikt.react.JsSide.idle;
import static com.brimeto.shuidikt.react.JsSide.map;
import static com.brimeto.shuidikt.react.JsSide.module;
import static com.brimeto.shuidikt.react.JsSide.page;
import static com.brimeto.shuidikt.react.JsSide.rootView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {
    /**
     * Robolectric's application, used for shared preferences and for the shadow checks on started
     * activities, toasts and popups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyScreenSharesOneInstanceLoadingTheBundleFile() {
        // Two pages are opened to show that they do not each build their own instance.
        CommonReactPageActivity first = page(CommonReactPageActivity.class, "A", null);
        CommonReactPageActivity second = page(CommonReactPageActivity.class, "B", null);

        ReactInstanceManager manager = ReactInstanceManagerCreater.getInstance().getReactInstanceManager();
        // assertSame, not assertEquals: both root views must hold the very manager that
        // ReactInstanceManagerCreater keeps.
        assertSame(manager, rootView(first).getReactInstanceManager());
        assertSame(manager, rootView(second).getReactInstanceManager());
        // The manager loads the file that ReactBundleManager gives for the name "index", a copy of
        // index.android.bundle in the app's files folder.
        assertEquals(new ReactBundleManager((Application) JsSide.context().getBaseContext(), "index")
                .getLocalBundleFilePath(), manager.getJSBundleFile());
    }

    @Test
    public void pagesShowTheirComponentAndParams() {
        // The index activity shows IndexProject even though it was started with no extras.
        assertEquals("IndexProject",
                rootView(Robolectric.buildActivity(ReactIndexPageActivity.class).setup().get()).getJSModuleName());
        Bundle params = new Bundle();
        params.putString("id", "9");
        CommonReactPageActivity common = page(CommonReactPageActivity.class, "CourseDetail", params);
        assertEquals("CourseDetail", rootView(common).getJSModuleName());
        // Params from the intent reach JavaScript as the root view's app properties.
        assertEquals("9", rootView(common).getAppProperties().getString("id"));

        ModalReactPageActivity modal = page(ModalReactPageActivity.class, "Sheet", null);
        // addFragment commits asynchronously, so idle runs the transaction before the top root
        // view is read.
        modal.addFragment("", "Next", params);
        idle();
        assertEquals("Next", rootView(modal).getJSModuleName());
        assertEquals("9", rootView(modal).getAppProperties().getString("id"));
        // Back pops the top fragment off the back stack, so Sheet is on top again and the activity
        // stays open.
        modal.onBackPressed();
        idle();
        assertEquals("Sheet", rootView(modal).getJSModuleName());
        assertFalse(modal.isFinishing());
    }

    @Test
    public void navigationOpensPagesWithTheirExtrasAndClosesThem() {
        CommonReactPageActivity page = page(CommonReactPageActivity.class, "Home", null);
        NavigationModule navigation = module("Navigation");

        // The course route has its own activity, ReactCoursePageActivity, and its intent carries
        // the same extras that JsSide.page sets.
        navigation.startView("course", map("id", "7"));
        Intent course = shadowOf(page).getNextStartedActivity();
        assertEquals(ReactCoursePageActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("index.android.bundle", course.getStringExtra(BaseReactNativeFragment.BUNDLE_ASSET_NAME));
        assertEquals("index", course.getStringExtra(BaseReactNativeFragment.JS_MAIN_MODULE_PATH));
        assertEquals("course", course.getStringExtra(COMPONENT));
        assertEquals("7", course.getBundleExtra(PARAMS).getString("id"));
        // A route without its own activity goes to CommonReactPageActivity, and null params leave
        // no PARAMS extra.
        navigation.startView("detail", null);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonReactPageActivity.class.getName(), detail.getComponent().getClassName());
        assertNull(detail.getBundleExtra(PARAMS));
        // modalView starts a ModalReactPageActivity whose fragment_name extra names
        // ModalReactNativeFragment.
        navigation.modalView("player", map());
        Intent modal = shadowOf(page).getNextStartedActivity();
        assertEquals(ModalReactPageActivity.class.getName(), modal.getComponent().getClassName());
        assertEquals("ModalReactNativeFragment", modal.getStringExtra("fragment_name"));
        // startLifeView marks its intent with lifeView set to true.
        navigation.startLifeView("live", map());
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("lifeView", false));

        // A web address is opened as an intent whose data string is that address.
        navigation.open("https://example.com/pay", null);
        assertEquals("https://example.com/pay", shadowOf(page).getNextStartedActivity().getDataString());
        // With checkActivities on, starting an intent that no installed activity handles fails.
        // The Alipay scheme then finds no client, and the module shows a toast instead.
        shadowOf(app).checkActivities(true);
        navigation.open("alipays://pay", null);
        assertEquals("未检测到支付宝客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());

        // getConstants gives JavaScript the platform name and version.
        Map<String, Object> constants = navigation.getConstants();
        assertEquals("android", constants.get("OS"));
        assertEquals("1.0", constants.get("Version"));
        // The chat room is started with the user id and nickname taken from the map.
        navigation.startChatRoom(map("userId", "u1", "nickname", "Li"));
        assertEquals("u1", SobotApi.getStartedChat().getUid());
        assertEquals("Li", SobotApi.getStartedChat().getUname());

        // back and dismiss each finish the page that was opened with the named component.
        navigation.back("Home");
        assertTrue(page.isFinishing());
        CommonReactPageActivity other = page(CommonReactPageActivity.class, "Other", null);
        navigation.dismiss("Other");
        assertTrue(other.isFinishing());
    }

    @Test
    public void inAModalPageRoutesStackAndOnlyALifeViewKeepsItsHost() {
        ModalReactPageActivity modal = page(ModalReactPageActivity.class, "Sheet", null);
        NavigationModule navigation = module("Navigation");

        // Inside a modal page, startLifeView stacks a fragment in the same activity instead of
        // starting a new one.
        navigation.startLifeView("live", map());
        idle();
        assertEquals("live", rootView(modal).getJSModuleName());
        // Popping a lifeView fragment leaves the modal page as the React context's current
        // activity, because such a fragment does not tell the instance its host is gone.
        modal.onBackPressed();
        idle();
        assertSame(modal, JsSide.context().getCurrentActivity());

        // A plain route stacks here too, but popping it tells the instance its host is gone, so
        // the current activity then reads null.
        navigation.startView("next", map());
        idle();
        assertEquals("next", rootView(modal).getJSModuleName());
        modal.onBackPressed();
        idle();
        assertNull(JsSide.context().getCurrentActivity());
    }

    @Test
    public void userIsSavedReadAgainAndRemoved() throws Exception {
        page(CommonReactPageActivity.class, "Me", null);
        UserModule user = module("UserProvider");
        SharedPreferences stored = app.getSharedPreferences("userData", Context.MODE_PRIVATE);

        // Saved as JSON text. get answers with a ReadableMap whose numbers are doubles, so id 3
        // compares as 3.0; nested objects come back as maps and arrays as lists.
        user.save("{\"name\":\"Li\",\"school\":{\"id\":3},\"tags\":[\"a\"]}");
        Map<String, Object> expected = new HashMap<>();
        expected.put("name", "Li");
        expected.put("school", Collections.singletonMap("id", 3.0));
        expected.put("tags", Arrays.asList("a"));
        JsSide answer = new JsSide();
        user.get(answer);
        assertEquals(expected, answer.await().map());
        // A UserProvider built directly on the application reads the same stored user, so
        // JavaScript and Java share one store.
        assertEquals("Li", new UserProvider(app).getUser().get("name"));

        String json = stored.getString("user", null);
        // Text that is no JSON object must leave the stored user untouched.
        user.save("no json");
        assertEquals(json, stored.getString("user", null));

        // remove clears every key in the userData preferences, and get then answers an empty map.
        user.remove();
        assertTrue(stored.getAll().isEmpty());
        answer = new JsSide();
        user.get(answer);
        assertTrue(answer.await().map().isEmpty());
    }

    @Test
    public void configIsSavedReadAndRemoved() throws Exception {
        page(CommonReactPageActivity.class, "Me", null);
        ConfigModule config = module("ConfigProvider");

        config.save("city", "Wuhan");
        JsSide city = new JsSide();
        config.get("city", city);
        assertEquals("Wuhan", city.await().value);
        JsSide missing = new JsSide();
        config.get("none", missing);
        // A missing key answers the empty string rather than null, and after remove a saved key
        // answers the same.
        assertEquals("", missing.await().value);
        config.remove();
        JsSide removed = new JsSide();
        config.get("city", removed);
        assertEquals("", removed.await().value);
    }

    @Test
    public void loadDialogStaysUntilHiddenAndAMessageGoesAfterASecond() throws Exception {
        page(CommonReactPageActivity.class, "Me", null);
        ModalProvider modal = module("ModalProvider");

        // The title load shows the spinner, and a duration of "0" leaves the dialog up until hide
        // is called.
        modal.show("load", "0");
        PopupWindow loading = shadowOf(app).getLatestPopupWindow();
        assertTrue(loading.isShowing());
        assertEquals(View.VISIBLE, loading.getContentView().findViewById(R.id.pb_load).getVisibility());
        // hide, passed null here, dismisses the dialog the page holds.
        modal.hide(null);
        assertFalse(loading.isShowing());

        // Any other title is shown as text with the spinner gone. With a duration of "1", the test
        // waits for the dialog to close on its own.
        modal.show("已保存", "1");
        final PopupWindow message = shadowOf(app).getLatestPopupWindow();
        assertEquals("已保存", ((TextView) message.getContentView().findViewById(R.id.tv_load_title)).getText());
        assertEquals(View.GONE, message.getContentView().findViewById(R.id.pb_load).getVisibility());
        assertTrue(message.isShowing());
        // The page holds the dialog weakly; a collection must not lose it.
        System.gc();
        // waitFor idles the looper every 50 ms so that the delayed dismiss can run after the
        // forced collection.
        JsSide.waitFor(() -> !message.isShowing());
    }

    @Test
    public void screenTakesPortraitOrLandscapeOnly() {
        CommonReactPageActivity page = page(CommonReactPageActivity.class, "Player", null);
        ScreenModule screen = module("ScreenProvider");

        // Only portrait and landscape are accepted: the sensor request after portrait leaves
        // portrait in place.
        screen.request(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        screen.request(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        screen.request(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // The test expects a status bar height of 0 under Robolectric.
        assertEquals(0, screen.getConstants().get("StatusBarHeight"));
    }

    @Test
    public void webViewComponentLoadsItsSourceUri() {
        CommonReactPageActivity page = page(CommonReactPageActivity.class, "Web", null);

        // The manager is looked up by its JavaScript name. The props given with the new view carry
        // source, so setSource loads its uri.
        WebView view = (WebView) JsSide.context().getViewManager("ThReactWebView").createView(
                new ThemedReactContext(JsSide.context(), page), map("source", map("uri", "https://example.com/a")));
        assertEquals("https://example.com/a", shadowOf(view).getLastLoadedUrl());
    }
}
