package com.brimeto.shuidikt.view.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvovel.app.R;

/**
 * A popup over the page: the title "load" shows a spinner, any other title shows that text.
 */
public class LoadDialog {
    private PopupWindow mPopupWindow;

    public LoadDialog(Activity activity, String title, String duration) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_load_dialog, null);
        boolean loading = "load".equals(title);
        view.findViewById(R.id.pb_load).setVisibility(loading ? View.VISIBLE : View.GONE);
        TextView titleView = view.findViewById(R.id.tv_load_title);
        titleView.setText(title);
        titleView.setVisibility(loading ? View.GONE : View.VISIBLE);
        // The shown view keeps this object reachable, as the pages hold it only weakly.
        view.setTag(this);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Throws WindowManager.BadTokenException when the parent's window is gone.
     */
    public void show(View parent) {
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
