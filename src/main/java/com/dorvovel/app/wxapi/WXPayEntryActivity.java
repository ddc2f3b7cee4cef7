package com.dorvovel.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brimeto.shuidikt.react.PayProvider;

/**
 * Opened by WeChat with a payment's result, which it hands to PayProvider, then closes.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayProvider.handleIntent(getIntent());
        finish();
    }
}
