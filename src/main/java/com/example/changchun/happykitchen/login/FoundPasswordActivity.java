/*
 * Resets a forgotten password by phone number: the user requests an SMS code, then submits the
 * phone, a new password and the code. The get-code button requires an 11-character phone field and
 * calls base_sendmessage. When the server returns status 200, TimeCount disables the button and
 * counts down 60 seconds. Submitting requires the same phone length, a non-empty password of at
 * least 6 characters and a non-empty code, then findPassword posts them. On success it copies the
 * phone into the login screen's username field and closes; the shared HttpDialog covers each
 * request.
 */
package com.example.changchun.happykitchen.login;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FoundPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.foundpaseeword_back)
    RelativeLayout foundpaseeword_back;
    @ViewInject(R.id.foundpaseeword_username)
    EditText foundpaseeword_username;
    @ViewInject(R.id.foundpaseeword_password)
    EditText foundpaseeword_password;
    @ViewInject(R.id.register_getcode)
    TextView register_getcode;
    @ViewInject(R.id.foundpaseeword_code)
    EditText foundpaseeword_code;
    @ViewInject(R.id.foundpaseeword_btn)
    TextView foundpaseeword_btn;
    /**
     * Created in setLisenner and cancelled in onDestroy.
     */
    private TimeCount time;
    HttpDialog dia;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_password);
        ViewUtils.inject(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        setLisenner();
    }


    private void setLisenner() {
        // 60000 ms in total with a tick every 1000 ms, so the button text starts at 60S and counts
        // down.
        time = new TimeCount(60000, 1000);
        register_getcode.setOnClickListener(this);
        foundpaseeword_back.setOnClickListener(this);
        foundpaseeword_btn.setOnClickListener(this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and onFinish from changing the button after the screen is
        // destroyed.
        time.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foundpaseeword_back:  //返回
                finish();
                break;
            case R.id.register_getcode:    //发送验证码
                // Only the length is checked, so any 11 characters pass, digits or not.
                if (foundpaseeword_username.getText().toString().length() != 11) {
                    ToastUtil.showContent(FoundPasswordActivity.this, "请检查手机号");
                } else {
                    base_sendmessage();   //发送验证码文字
                }
                break;
            case R.id.foundpaseeword_btn:     //找回密码
                if (foundpaseeword_username.getText().toString().length() != 11) {
                    ToastUtil.showContent(FoundPasswordActivity.this, "请检查手机号");
                } else if (foundpaseeword_password.getText().toString().equals("")) {
                    ToastUtil.showContent(FoundPasswordActivity.this, "请输入密码");
                } else if (foundpaseeword_password.getText().toString().length() < 6) {
                    ToastUtil.showContent(FoundPasswordActivity.this, "密码长度小于6位");
                } else if (foundpaseeword_code.getText().toString().equals("")) {
                    ToastUtil.showContent(FoundPasswordActivity.this, "请输入验证码");
                } else {
                    findPassword();
                }
                break;
        }
    }

    /**
     * 发送验证码文字
     */
    private void base_sendmessage() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        // The phone number is read when the request is built.
        params.addQueryStringParameter("phone", foundpaseeword_username.getText().toString());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_ucodesendcode, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获取验证码", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // The countdown starts only after the server accepts the request, so a
                        // rejected or failed send leaves the button clickable.
                        time.start();
                        ToastUtil.showContent(FoundPasswordActivity.this, "验证码获取成功");
                    } else {
                        ToastUtil.showContent(FoundPasswordActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-获取验证码", s);
                dia.dismiss();
            }
        });
    }

    /**
     * 找回密码
     */
    private void findPassword() {
        dia.show();
        RequestParams params = new RequestParams();
        // Phone and code go in the query string, while the password goes in the POST body.
        params.addQueryStringParameter("phone", foundpaseeword_username.getText().toString());
        params.addBodyParameter("password", foundpaseeword_password.getText().toString());
        params.addQueryStringParameter("code", foundpaseeword_code.getText().toString());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, MouthpieceUrl.base_findpassword, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---找回密码", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // Copies the trimmed phone into the login screen's username field through
                        // LoginActivity's static loginactivity reference; the request itself sent
                        // the untrimmed text.
                        LoginActivity.loginactivity.login_username.setText(foundpaseeword_username.getText().toString().trim());
                        // finish only schedules the close, so the toast below can still use this
                        // activity as its context.
                        FoundPasswordActivity.this.finish();
                        ToastUtil.showContent(FoundPasswordActivity.this, "密码修改成功");
                    } else {
                        // A failed reset shows the server's data field, whereas the code request
                        // shows msg.
                        ToastUtil.showContent(FoundPasswordActivity.this, jsonObject.getString("data"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-找回密码", s);
                dia.dismiss();
            }
        });
    }

    /*
    * 计时器
    * */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the button that onTick disabled, once the full 60 seconds have elapsed.
            register_getcode.setText("重新获取");
            register_getcode.setClickable(true);
            register_getcode.setBackgroundResource(R.drawable.round_dian);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick reapplies the gray, unclickable state and shows whole seconds left; for
            // example, 59400 ms becomes 59S by integer division.
            register_getcode.setBackgroundResource(R.drawable.round_gray);
            register_getcode.setClickable(false);
            register_getcode.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
