/*
 * Shows a kitchen camera page inside a WebView. The header title and the page address both come
 * from intent extras (TITLE and URL), and back simply finishes.
 */
package com.example.changchun.happykitchen.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 明厨亮灶 摄像头画面
 */
public class SXTWebActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_sxtweb_back)
    RelativeLayout activity_sxtweb_back;
    @ViewInject(R.id.activity_sxtweb_title)
    TextView activity_sxtweb_title;
    @ViewInject(R.id.activity_sxtweb_web)
    WebView activity_sxtweb_web;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sxtweb);
        ViewUtils.inject(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        activity_sxtweb_back.setOnClickListener(this);
        // A missing TITLE extra leaves the header text empty.
        activity_sxtweb_title.setText(getIntent().getStringExtra("TITLE"));
        // JavaScript is turned on so the page's scripts can run inside this WebView.
        activity_sxtweb_web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        activity_sxtweb_web.setWebViewClient(new WebViewClient());
        activity_sxtweb_web.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sxtweb_back:
                finish();
                break;
        }
    }
}
