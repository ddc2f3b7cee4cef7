/*
 * Native module exposed to JS as "Navigation" that opens and closes React pages. A route key
 * either maps through clsMap to a dedicated activity or falls back to a generic React page
 * activity. startActivity puts the bundle asset, JS module path, component name (the route key)
 * and the params Bundle into the intent. When the current activity is a ModalReactPageActivity,
 * startView and startLifeView add a fragment inside it instead of starting a new activity. The
 * module also exposes OS and app version constants, opens external URLs and starts a customer chat
 * session.
 */
package com.brimeto.shuidikt.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.brimeto.shuidikt.view.CommonReactPageActivity;
import com.brimeto.shuidikt.view.ModalReactPageActivity;
import com.brimeto.shuidikt.view.ReactCategoryPageActivity;
import com.brimeto.shuidikt.view.ReactCoursePageActivity;
import com.brimeto.shuidikt.view.ReactLoginPageActivity;
import com.brimeto.shuidikt.view.ReactSearchCoursePageActivity;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.dorvovel.app.MainActivity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class NavigationModule extends ReactContextBaseJavaModule {

    /**
     * Route keys that have their own activity class; any other key falls back to
     * ModalReactPageActivity or CommonReactPageActivity, depending on the method.
     */
    private Map<String, Class> clsMap = new HashMap<>();
    /**
     * Static, so the version name read by the latest constructed instance is shared; getConstants
     * exposes it to JS as "Version".
     */
    private static String VERSION = "";

    public NavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);

        registerClsMap();

        VERSION = getVersionName(reactContext.getBaseContext());
    }

    protected void registerClsMap() {
        clsMap.put("course", ReactCoursePageActivity.class);
        clsMap.put("category", ReactCategoryPageActivity.class);
        clsMap.put("search", ReactSearchCoursePageActivity.class);
        clsMap.put("login", ReactLoginPageActivity.class);
    }

    @Override
    public String getName() {
        return "Navigation";
    }

    @ReactMethod
    public void back(String routeKey) {
        // The route key is not used; this simply finishes whatever activity is current.
        if (getCurrentActivity() == null) {
            return;
        }

        getCurrentActivity().finish();
    }

    @ReactMethod
    public void switchTab(int id) {
        Activity activity = getCurrentActivity();

        if (activity == null) {
            return;
        }

        // Tab switching applies only on MainActivity; on any other screen the call is ignored.
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).switchTab(id);
        }
    }

    @ReactMethod
    public void open(String url, Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }

        // ACTION_VIEW lets the system pick a handler for the URL; if starting it throws (for
        // example when no app can handle the URI), a fixed short toast is shown instead.
        try {
            getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(
                    getCurrentActivity().getBaseContext(),
                    "未检测到支付宝客户端，请安装后重试。",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void modalView(String routeKey, ReadableMap params) {
        Log.d("NavigationModule", routeKey);

        if (getCurrentActivity() == null) {
            return;
        }


        Intent intent = null;
        // For example, "course" opens ReactCoursePageActivity, while an unknown key such as
        // "detail" opens ModalReactPageActivity with fragment_name set to
        // "ModalReactNativeFragment".
        if (clsMap.containsKey(routeKey)) {
            intent = new Intent(getCurrentActivity().getBaseContext(), clsMap.get(routeKey));
        } else {
            intent = new Intent(getCurrentActivity().getBaseContext(), ModalReactPageActivity.class);
            intent.putExtra("fragment_name", "ModalReactNativeFragment");
        }

        startActivity(intent, routeKey, params);
    }

    @ReactMethod
    public void modalAlphaView(String routeKey, ReadableMap params) {
        Log.d("NavigationModule", routeKey);
        if (getCurrentActivity() == null) {
            return;
        }
        Intent intent = null;
        // Resolves the target the same way modalView does: clsMap first, otherwise the modal page
        // activity with the same fragment name.
        if (clsMap.containsKey(routeKey)) {
            intent = new Intent(getCurrentActivity().getBaseContext(), clsMap.get(routeKey));
        } else {
            intent = new Intent(getCurrentActivity().getBaseContext(), ModalReactPageActivity.class);
            intent.putExtra("fragment_name", "ModalReactNativeFragment");
        }
        startActivity(intent, routeKey, params);

    }

    @ReactMethod
    public void dismiss(String routeKey) {
        // Same as back: the route key is ignored and the current activity is finished.
        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().finish();
    }

    @ReactMethod
    public void  startChatRoom(ReadableMap params){
        // Initialises the chat SDK and then starts a chat session identified by the "userId" and
        // "nickname" entries of params.
        SobotApi.initSobotSDK(getCurrentActivity(), "YOUR_SOBOT_APP_KEY", "");
        Information info = new Information();
        info.setAppkey("YOUR_SOBOT_APP_KEY");
        info.setUid(params.getString("userId"));
        info.setUname(params.getString("nickname"));
        SobotApi.startSobotChat(getCurrentActivity(), info);
    }

    @ReactMethod
    public void startLifeView(String routeKey, ReadableMap params) {
        Log.d("NavigationModule", routeKey);

        if (getCurrentActivity() == null) {
            return;
        }

        Activity activity = getCurrentActivity();

        // Inside a modal page the route is pushed as a fragment with an empty first argument, and
        // the flag travels in the fragment Bundle rather than as an intent extra.
        if (activity instanceof ModalReactPageActivity) {
            ModalReactPageActivity modalPage = (ModalReactPageActivity)activity;

            Bundle bundle = convertMapToBundle(params);
            bundle.putBoolean("lifeView", true);

            modalPage.addFragment("", routeKey, bundle);
            return;
        }

        Intent intent = null;
        if (clsMap.containsKey(routeKey)) {
            intent = new Intent(activity.getBaseContext(), clsMap.get(routeKey));
        } else {
            intent = new Intent(activity.getBaseContext(), CommonReactPageActivity.class);
        }

        // Outside a modal page the same flag goes on the intent as the "lifeView" extra.
        intent.putExtra("lifeView", true);
        startActivity(intent, routeKey, params);
    }

    @ReactMethod
    public void startView(String routeKey, ReadableMap params) {
        Log.d("NavigationModule", routeKey);

        if (getCurrentActivity() == null) {
            return;
        }

        Activity activity = getCurrentActivity();

        // Same fragment path as startLifeView but without the lifeView flag, so the new page stays
        // inside the current modal activity.
        if (activity instanceof ModalReactPageActivity) {
            ModalReactPageActivity modalPage = (ModalReactPageActivity)activity;

            Bundle bundle = convertMapToBundle(params);
            modalPage.addFragment("", routeKey, bundle);
            return;
        }

        // For example, startView("detail", {id: 3}) from a CommonReactPageActivity finds no clsMap
        // entry and starts CommonReactPageActivity with Component "detail" and params holding id
        // 3.
        Intent intent;
        if (clsMap.containsKey(routeKey)) {
            intent = new Intent(activity.getBaseContext(), clsMap.get(routeKey));
        } else {
            intent = new Intent(activity.getBaseContext(), CommonReactPageActivity.class);
        }

        startActivity(intent, routeKey, params);
    }

    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();
        map.put("OS", "android");
        map.put("Version", VERSION);
        // Sent to JS as a fixed false under the key "pringLog", spelled exactly this way.
        map.put("pringLog", false);
        return map;
    }

    private void startActivity(Intent intent, String routeKey, ReadableMap params) {
        if (getCurrentActivity() == null) {
            return;
        }

        // Every page launched here loads the same bundle and entry module; only the component
        // name, taken from the route key, differs.
        intent.putExtra(BaseReactNativeFragment.BUNDLE_ASSET_NAME, "index.android.bundle");
        intent.putExtra(BaseReactNativeFragment.JS_MAIN_MODULE_PATH, "index");
        intent.putExtra(BaseReactNativeFragment.COMPONENT, routeKey);

        // With null params no PARAMS extra is added, so the target page receives no params Bundle.
        if (params != null) {
            intent.putExtra(BaseReactNativeFragment.PARAMS, convertMapToBundle(params));
        }

        getCurrentActivity().startActivity(intent);
    }

    private Bundle convertMapToBundle(ReadableMap params) {
        // Arguments.toBundle converts nested maps and arrays of the ReadableMap into Bundle
        // values.
        return Arguments.toBundle(params);
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            // Flag 0 asks for basic package info only; if the package is not found, the empty
            // string is returned.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return name;
    }
}
