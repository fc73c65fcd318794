/*
 * Shows one article, fetched from the server with the TONGUE_ID intent extra. onCreate injects the
 * views, prepares a progress dialog that does not dim the screen, colours the status bar white and
 * then calls base_tonguefind. That method shows the dialog and requests the article; on success it
 * fills in the title, the SUM count and the HTML body. The dialog is dismissed on every path back
 * from the request.
 */
package com.example.changchun.happykitchen.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichType;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends AppCompatActivity implements View.OnClickListener{
    @ViewInject(R.id.activity_article_back)
    RelativeLayout activity_article_back;
    @ViewInject(R.id.notice_text)
    TextView notice_text;

    @ViewInject(R.id.activity_article_title)
    TextView activity_article_title;
    @ViewInject(R.id.activity_shi_pin_zantext)
    TextView activity_shi_pin_zantext;
    HttpDialog dia;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        ViewUtils.inject(this);
        // The dialog has zero dim so the page behind it stays visible, and taps outside it do not
        // close it while the request runs.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        activity_article_back.setOnClickListener(this);
        // Sets up RichText's cache directory before base_tonguefind renders HTML with it.
        RichText.initCacheDir(this);
        base_tonguefind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_article_back:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Runs once per onCreate with no retry, so after onFailure the page shows only what the layout
     * itself defines.
     */
    private void base_tonguefind() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tongueid", getIntent().getStringExtra("TONGUE_ID"));
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_tonguefind, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("ZiangS---舌尖详情", "" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("200".equals(status)) {
                        activity_article_title.setText(jsonObject.getJSONObject("data").getString("TITLE"));
                        activity_shi_pin_zantext.setText(jsonObject.getJSONObject("data").getString("SUM"));
                        // The CONTENT field is parsed as HTML, with image borders turned off, and
                        // the rendered result goes into notice_text.
                        RichText.fromHtml(jsonObject.getJSONObject("data").getString("CONTENT")).bind(this).showBorder(false).autoFix(true).type(RichType.html).size(Integer.MAX_VALUE, Integer.MIN_VALUE).into(notice_text);
                    } else {
                        // For a status other than 200, the server's msg text is shown as a toast
                        // and the views keep their layout defaults.
                        ToastUtil.showContent(ArticleActivity.this, jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog also closes when the response is not
                // valid JSON or lacks a field.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-舌尖详情", s);
                dia.dismiss();
            }
        });
    }
}
