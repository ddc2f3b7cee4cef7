/*
 * Shows the privacy policy string resource in a ScrollView built in code, with no layout file, so
 * that long text can scroll.
 */
package com.brimeto.shuidikt.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvovel.app.R;

/**
 * Shows the privacy policy text.
 */
public class PrivatePolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.private_policy_txt);
        ScrollView scrollView = new ScrollView(this);
        // Keeps the text below the translucent status bar.
        scrollView.setFitsSystemWindows(true);
        scrollView.addView(textView);
        // The scroll view becomes the whole content, with the text view as its single child.
        setContentView(scrollView);
    }
}
