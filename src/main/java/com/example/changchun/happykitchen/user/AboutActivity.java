/*
 * Shows the about screen with the installed version name and, when the version row is tapped, asks
 * the server for the latest release. The check sends a GET request; on a "200" status it compares
 * the first data entry's NUM with the local version code. If NUM is larger, it opens a dialog
 * whose button hands that entry's PATH to whichever app handles ACTION_VIEW; otherwise a toast
 * says the app is current. The annotated view fields are filled by xUtils injection, so they can
 * only be used after ViewUtils.inject runs in onCreate.
 */
package com.example.changchun.happykitchen.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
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

import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled by ViewUtils.inject from the inflated layout; it stays null until that call.
     */
    @ViewInject(R.id.activity_about_back)
    RelativeLayout activity_about_back;
    @ViewInject(R.id.about_we_call)
    LinearLayout about_we_call;
    @ViewInject(R.id.activity_setteing_versioncode)
    TextView activity_setteing_versioncode;
    /**
     * A new Dialog is built on every downApk call, and this field holds the newest one so the
     * button listener can reach it.
     */
    Dialog mAlertDialog;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because injection looks the ids up in the inflated layout,
        // and must precede the setOnClickListener calls below, which would throw
        // NullPointerException on still-null fields.
        ViewUtils.inject(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor needs API 21, which matches the RequiresApi LOLLIPOP annotation on
        // onCreate.
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        activity_about_back.setOnClickListener(this);
        about_we_call.setOnClickListener(this);
        // Prefixes the local version name with "V", so "1.2" shows as "V1.2".
        activity_setteing_versioncode.setText("V"+ Utils.getLocalVersionName(AboutActivity.this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_about_back://返回
                finish();
                break;
            // Tapping this row starts the version check rather than any phone action.
            case R.id.about_we_call:
                base_versiongetlist();
                break;

        }
    }

    /**
     * 检查版本更新
     */
    private void base_versiongetlist() {
        RequestParams params = new RequestParams();
        // Tovar gets a fresh value from Utils.getrandom on each request.
        params.addQueryStringParameter("Tovar", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_versiongetlist,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("TovarS---获取版本", response.result);
                        try {
                            JSONObject jsonObject = new JSONObject(response.result);
                            // A status other than "200" falls through quietly, with no dialog and
                            // no toast.
                            if ("200".equals(jsonObject.getString("status"))) {
                                // Only index 0 of data is read. With NUM 5 and local code 4 the
                                // dialog opens; with equal or lower NUM the toast shows. A missing
                                // or empty data array throws, and the catch below turns that into
                                // the retry toast.
                                if(jsonObject.getJSONArray("data").getJSONObject(0).getInt("NUM")>Utils.getVersionCode(AboutActivity.this)){
                                    downApk("" + jsonObject.getJSONArray("data").getJSONObject(0).getString("PATH"),"发现了新的版本","" + jsonObject.getJSONArray("data").getJSONObject(0).getString("NUM"));
                                }else{
                                    ToastUtil.showContent(AboutActivity.this, "当前为最新版本！");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showContent(AboutActivity.this, "请求异常，请稍后重试");
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure is only logged; the user sees nothing.
                        Log.e("TovarF-获取版本", msg);

                    }
                });
    }

    /**
     * 版本信息提示弹框
     */
    private void downApk(final String downUrl,String briefString,String xbbh) {

        // downUrl is only used when the button is tapped. xbbh is shown with ".0" appended, so NUM
        // 7 reads "检测到最新版本  7.0", and briefString fills the brief line.
        View view = View.inflate(this, R.layout.version_dialog, null);
        final TextView content_version_code = (TextView) view.findViewById(R.id.content_version_code);
        final TextView content_version_brief = (TextView) view.findViewById(R.id.content_version_brief);
        TextView btn_yes = (TextView) view.findViewById(R.id.content_version_btn);
        content_version_brief.setText(briefString);
        content_version_code.setText("检测到最新版本  "+xbbh+".0");

        mAlertDialog = new Dialog(AboutActivity.this);
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.setContentView(view);
        mAlertDialog.getWindow().setGravity(Gravity.CENTER);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Outside-touch cancelling is only switched off on the first button tap, and the
                // dialog is not dismissed here, so it stays open behind the launched app.
                mAlertDialog.setCanceledOnTouchOutside(false);
                Uri uri = Uri.parse(downUrl);
                // If no installed app handles ACTION_VIEW for this URI, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });

    }
}
