/** Stand-in for the WeChat SDK's API factory (not served, a billing service): the API keeps what it is sent and never pays. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static volatile BaseReq sentReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                sentReq = req;
                return true;
            }

            /** Every intent is answered as a payment the user cancelled (errCode -2). */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                PayResp resp = new PayResp();
                resp.errCode = -2;
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** The last request that an API of this factory was sent, or null. */
    public static BaseReq getSentReq() {
        return sentReq;
    }
}
