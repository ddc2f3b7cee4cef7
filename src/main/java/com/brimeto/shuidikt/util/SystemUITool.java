package com.brimeto.shuidikt.util;

import android.view.View;

public class SystemUITool {
    /**
     * Lays the content under the translucent status bar, with dark status-bar icons.
     */
    public static void setStatusBarTint(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
