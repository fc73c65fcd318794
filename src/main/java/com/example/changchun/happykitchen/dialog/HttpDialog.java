/*
 * A "loading" dialog built entirely in code. It shows a spinner above the text 加载中... on a
 * rounded, translucent black panel, centred in a window with a transparent background.
 */
package com.example.changchun.happykitchen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求等待框
 */
public class HttpDialog extends Dialog {

    public HttpDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // density converts dp to pixels: with density 3.0, the 20dp padding becomes 60 px and the
        // 8dp corner radius becomes 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB value with alpha 0xcc, about 80% opaque black.
        background.setColor(Color.parseColor("#cc000000"));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(Color.parseColor("#ffffff"));
        layout.addView(textView);
        setContentView(layout);
        // Without a transparent window background, the dialog's default frame would show around
        // the rounded panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
