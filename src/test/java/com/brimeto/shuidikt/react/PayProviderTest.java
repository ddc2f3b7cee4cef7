/*
 * Robolectric tests of the PayProvider module, reached through JsSide after a page is opened so
 * that the React context exists. One test checks the Alipay order string that buildOrderParam
 * builds: sorted keys, order fields inside a JSON biz_content, and a 24-hour timestamp close to
 * now. The other calls pay for both providers, sends a WeChat result through WXPayEntryActivity to
 * a JavaScript event, and checks what hasSdk answers.
 */
package com.brimeto.shuidikt.react;

import android.content.Intent;
import android.os.Bundle;

import com.brimeto.shuidikt.view.CommonReactPageActivity;
import com.dorvovel.app.wxapi.WXPayEntryActivity;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static com.brimeto.shuidikt.react.JsSide.map;
import static com.brimeto.shuidikt.react.JsSide.module;
import static com.brimeto.shuidikt.react.JsSide.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayProviderTest {
    @Test
    public void alipayOrderHasEveryPairSortedAndA24HourTimestamp() throws Exception {
        // Opening a page creates the React context that module() looks in.
        page(CommonReactPageActivity.class, "Pay", null);
        TimeZone zone = TimeZone.getDefault();
        // An afternoon hour here, where a 12-hour clock would differ.
        boolean morning = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12;
        // The default zone is shared by the whole process, so it is put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(morning ? "Etc/GMT-12" : "UTC"));
        try {
            Bundle data = new Bundle();
            data.putString("total_fee", "9.90");
            data.putString("subject", "课程");
            data.putString("out_trade_no", "T1");
            data.putString("sign_type", "RSA2");
            data.putString("sign", "s");
            String order = JsSide.<PayProvider>module("PayProvider").buildOrderParam(data);

            List<String> keys = new ArrayList<>();
            // Each pair is cut at its first '=', so an '=' inside a value leaves the key intact.
            for (String pair : order.split("&")) {
                keys.add(pair.substring(0, pair.indexOf('=')));
            }
            assertEquals(Arrays.asList("app_id", "biz_content", "charset", "method", "sign", "sign_type",
                    "timestamp", "version"), keys);
            assertTrue(order.endsWith("&version=1.0"));
            // Index 1 is biz_content because the keys are sorted. Its value is parsed as raw JSON,
            // so the test expects it not to be URL-encoded.
            JSONObject biz = new JSONObject(order.split("&")[1].substring("biz_content=".length()));
            assertEquals("9.90", biz.getString("total_amount"));
            assertEquals("课程", biz.getString("subject"));
            assertEquals("T1", biz.getString("out_trade_no"));
            // Index 6 is the timestamp in the same sorted list.
            String timestamp = order.split("&")[6].substring("timestamp=".length());
            // Parsed with HH in the afternoon zone set above, a timestamp written on a 12-hour
            // clock would come out twelve hours off and fail the one-minute check.
            long stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp).getTime();
            assertTrue(Math.abs(stamped - System.currentTimeMillis()) < 60_000);
        } finally {
            // Restored even when an assertion fails, so later tests see the original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void paymentsAnswerUnpaidAndTheWeChatResultReachesJavaScript() throws Exception {
        page(CommonReactPageActivity.class, "Pay", null);
        PayProvider pay = module("PayProvider");

        pay.pay("alipay", map("total_fee", "9.90", "subject", "课程", "out_trade_no", "T1", "sign_type", "RSA2",
                "sign", "s"), null);
        // The Alipay result reaches the test only as a log entry under the tag PayProvider, so the
        // test polls the log until one appears.
        JsSide.waitFor(() -> !ShadowLog.getLogsForTag("PayProvider").isEmpty());
        String answer = ShadowLog.getLogsForTag("PayProvider").get(0).msg;
        // The test accepts status 4000 or 5000 here.
        assertTrue(answer, answer.matches(".*resultStatus=(4000|5000).*"));

        // The timestamp is sent as a JavaScript number.
        pay.pay("wechat", map("appid", "wx1", "partnerid", "p1", "prepayid", "pp1", "noncestr", "n1",
                "timestamp", 1700000000, "package", "Sign=WXPay", "sign", "s"), null);
        // Reads the last request handed to the WeChat API.
        PayReq request = (PayReq) WXAPIFactory.getSentReq();
        assertEquals("wx1", request.appId);
        assertEquals("pp1", request.prepayId);
        assertEquals("Sign=WXPay", request.packageValue);
        // The numeric timestamp must arrive in PayReq.timeStamp as its decimal string.
        assertEquals("1700000000", request.timeStamp);
        // Given an intent with no payment data, the entry activity must still finish at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().isFinishing());
        // The WeChat response should be the last event emitted to JavaScript.
        Map.Entry<String, Object> event = JsSide.context().getEmittedEvents()
                .get(JsSide.context().getEmittedEvents().size() - 1);
        assertEquals("WeChat_Pay_Resp", event.getKey());
        // errCode comes back as a double because numbers in a ReadableMap are doubles; the test
        // expects -2.0 for the empty result intent.
        assertEquals(-2.0, ((ReadableMap) event.getValue()).toHashMap().get("errCode"));

        JsSide wechat = new JsSide();
        pay.hasSdk("wechat", wechat);
        // hasSdk answers true for wechat, false for alipay and null for an unknown name, each
        // through the callback.
        assertEquals(true, wechat.await().value);
        JsSide alipay = new JsSide();
        pay.hasSdk("alipay", alipay);
        assertEquals(false, alipay.await().value);
        JsSide other = new JsSide();
        pay.hasSdk("unionpay", other);
        assertNull(other.await().value);
    }
}
