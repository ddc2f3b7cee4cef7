/*
 * Bridges React Native JavaScript to the WeChat and Alipay payment SDKs through a native module
 * named PayProvider. pay turns the JS options map into a Bundle and dispatches on the platform
 * string. The WeChat path builds a PayReq, then creates, stores and uses an IWXAPI to send it. The
 * Alipay path builds a sorted key=value order string and hands it to PayTask on a new thread. The
 * WeChat result arrives later through the static handleIntent, which reaches the module via the
 * static provider field (set in initialize, cleared in onCatalystInstanceDestroy) and emits the
 * error code to JS as a WeChat_Pay_Resp event.
 */
package com.brimeto.shuidikt.react;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProvider extends ReactContextBaseJavaModule {
    private static final String WECHAT = "wechat";
    private static final String ALIPAY = "alipay";

    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    /**
     * Static so that handleIntent, which runs without an instance, can reach the live module; it
     * is null before initialize and after teardown.
     */
    private static PayProvider provider;
    /**
     * Assigned only in payByWechat, so handleIntent ignores every intent until a WeChat payment
     * has been sent from this module.
     */
    private IWXAPI api;

    /**
     * Fixed answers for hasSdk: wechat maps to true, alipay to false, and any other name has no
     * entry.
     */
    private Map<String, Boolean> sdkStateMap = new HashMap<>();

    public PayProvider(ReactApplicationContext reactContext) {
        super(reactContext);

        sdkStateMap.put(WECHAT, true);
        sdkStateMap.put(ALIPAY, false);
    }

    @Override
    public String getName() {
        return "PayProvider";
    }

    @Override
    public void initialize() {
        super.initialize();

        // Publishes this instance so the static handleIntent can reach its api and React context.
        provider = this;
    }

    /**
     * Expects the Intent that WeChat delivers back, and drops it unless both the module and its
     * IWXAPI exist. Only PayResp responses are forwarded, as a map holding one errCode int, so JS
     * learns the outcome only by listening for WeChat_Pay_Resp.
     */
    public static void handleIntent(Intent intent) {
        Log.d("PayProvider", "handleIntent");

        if (provider != null && provider.api != null) {
            provider.api.handleIntent(intent, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq req) {
                }

                @Override
                public void onResp(BaseResp resp) {
                    // 支付回调
                    Log.d("PayProvider", "onPayFinish, errCode = " + resp.errCode);

                    if (resp instanceof PayResp) {
                        int errCode = resp.errCode;
                        WritableMap map = Arguments.createMap();
                        map.putInt("errCode", errCode);
                        provider.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("WeChat_Pay_Resp", map);
                    }
                }
            });
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        // Clearing both references means an intent arriving after the bridge is torn down finds
        // provider null and emits nothing into a destroyed context.
        if (provider != null) {
            provider.api = null;
            provider = null;
        }
    }

    @ReactMethod
    public void pay(String platform, ReadableMap options, Callback callback) {
        final Bundle data = Arguments.toBundle(options);

        if (WECHAT.equals(platform)) {
            payByWechat(data);
        } else if (ALIPAY.equals(platform)) {
            payByAlipay(data);
        }
    }

    private void payByWechat(Bundle data) {
        PayReq request = new PayReq();

        if (data.containsKey("partnerid")) {
            request.partnerId = data.getString("partnerid");
        }

        if (data.containsKey("prepayid")) {
            request.prepayId = data.getString("prepayid");
        }

        if (data.containsKey("noncestr")) {
            request.nonceStr = data.getString("noncestr");
        }

        // Example: a JS timestamp 1500000000 arrives as Double 1.5E9; intValue gives the string
        // "1500000000", whereas String.valueOf on the double would give "1.5E9".
        if (data.containsKey("timestamp")) {
            Object timestamp = data.get("timestamp");
            // RN可能无法支持Long类型，会解析成Double类型
            if (timestamp instanceof Double) {
                request.timeStamp = String.valueOf(((Double) timestamp).intValue());
            } else {
                request.timeStamp = data.getString("timestamp");
            }
        }

        if (data.containsKey("sign")) {
            request.sign = data.getString("sign");
        }

        if (data.containsKey("package")) {
            request.packageValue = data.getString("package");
        }

        if (data.containsKey("extData")) {
            request.extData = data.getString("extData");
        }

        // appid is read without a containsKey check because it is needed both in the request and
        // to create the API object below.
        request.appId = data.getString("appid");

        // A new IWXAPI is created for every payment and replaces the stored one, so handleIntent
        // always uses the app id of the most recent WeChat payment.
        api = WXAPIFactory.createWXAPI(getReactApplicationContext().getBaseContext(), request.appId);
        api.sendReq(request);
    }

    private void payByAlipay(final Bundle data) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getCurrentActivity());
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(buildOrderParam(data), true);
                // The result map is only logged; nothing about the Alipay outcome is sent back to
                // JS.
                Log.i(getName(), result.toString());
            }
        };

        // 在后台线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @ReactMethod
    public void hasSdk(String platform, final Callback callback) {
        // Passes the map value straight through, so an unknown platform yields null.
        callback.invoke(sdkStateMap.get(platform));
    }

    /**
     * Builds "key=value" pairs joined by "&" from the gateway fields plus total_fee, subject,
     * out_trade_no, sign_type and sign taken from data. If JSON building throws, biz_content is left
     * out entirely.
     */
    public String buildOrderParam(Bundle data) {
        // HashMap iteration order is arbitrary; the sort further down is what fixes the order of
        // the output pairs.
        Map<String, String> keyValues = new HashMap<>();

        keyValues.put("app_id", "YOUR_ALIPAY_APP_ID");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timeout_express", "30m");
            jsonObject.put("product_code", "QUICK_MSECURITY_PAY");
            jsonObject.put("total_amount", data.getString("total_fee"));
            jsonObject.put("subject", data.getString("subject"));
            jsonObject.put("body", data.getString("subject"));
            jsonObject.put("out_trade_no", data.getString("out_trade_no"));

            keyValues.put("biz_content", jsonObject.toString());
        } catch (JSONException ignore) {
        }

        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", data.getString("sign_type"));
        // Formatted in the device's default time zone.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        keyValues.put("version", "1.0");
        keyValues.put("sign", data.getString("sign"));

        // When the JSON step succeeds, the eight keys sort to app_id, biz_content, charset,
        // method, sign, sign_type, timestamp, version; sign comes before sign_type because it is a
        // prefix of it.
        List<String> keys = new ArrayList<String>(keyValues.keySet());
        Collections.sort(keys);

        StringBuilder data2sign = new StringBuilder();
        // The loop stops one key short so the last pair is appended below without a trailing &.
        // app_id is always present, so keys.size() - 1 is never negative.
        for (int i = 0; i < keys.size() - 1; ++i) {
            String key = keys.get(i);
            // isEncode is false, so values are joined raw; for example biz_content keeps its
            // braces and quotes as-is.
            data2sign.append(buildKeyValue(key, keyValues.get(key), false));
            data2sign.append("&");
        }
        String lastKey = keys.get(keys.size() - 1);
        data2sign.append(buildKeyValue(lastKey, keyValues.get(lastKey), false));

        return data2sign.toString();
    }

    /**
     * With isEncode true the value is URL-encoded as UTF-8, and the raw value is appended if that
     * encoding is reported unsupported.
     */
    private String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Collects whichever of the two permissions are not yet granted. If none are missing it starts
     * the Alipay payment at once; otherwise it asks for both through the activity, which must
     * implement PermissionAwareActivity or the cast throws ClassCastException.
     */
    private boolean requestPermission(Activity activity, String permission, final Bundle data) {
        String[] neededPermissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        List<String> permissions = new ArrayList<>();
        for (String item : neededPermissions) {
          if (ActivityCompat.checkSelfPermission(activity, item) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(item);
          }
        }
        if (permissions.isEmpty()) {
            payByAlipay(data);
            return true;
        } else {
            PermissionAwareActivity paActivity = (PermissionAwareActivity) activity;
            paActivity.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE, new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    // Results for other request codes are ignored. For this code, payment starts
                    // only if no entry in grantResults is DENIED; one denial returns before
                    // payByAlipay.
                    if (requestCode == PERMISSIONS_REQUEST_CODE) {
                        for (int result : grantResults) {
                            if (result == PackageManager.PERMISSION_DENIED) {
                                return true;
                            }
                        }

                        payByAlipay(data);
                    }
                    return false;
                }
            });
            return true;
        }
    }
}
