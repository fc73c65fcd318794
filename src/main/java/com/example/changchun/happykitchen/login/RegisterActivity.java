/*
 * Registers a new account from phone number, password, SMS code and an optional invite code.
 * Tapping the get-code button checks the phone length and sends a GET request. Only a "200" status
 * starts the 60-second TimeCount, which locks the button and shows the seconds left. Tapping
 * register checks the fields and the agreement checkbox in order, then POSTs the registration. On
 * success the phone and password are copied into LoginActivity's static instance and this screen
 * closes. Both requests share one HttpDialog, which is shown before sending and dismissed in each
 * callback.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    //注册页面标题栏返回按钮
    @ViewInject(R.id.activity_register_back)
    RelativeLayout activity_register_back;
    //获取验证码按钮
    @ViewInject(R.id.register_getcode)
    TextView register_getcode;
    //电话号码
    @ViewInject(R.id.activity_register_phone)
    EditText activity_register_phone;
    //密码
    @ViewInject(R.id.activity_register_password)
    EditText activity_register_password;
    //验证码
    @ViewInject(R.id.activity_register_code)
    EditText activity_register_code;
    //邀请码
    @ViewInject(R.id.activity_register_yqm)
    EditText activity_register_yqm;
    //注册按钮
    @ViewInject(R.id.activity_register_btn)
    TextView activity_register_btn;
    //注册页面checkbox
    @ViewInject(R.id.activity_register2_cb)
    CheckBox activity_register2_cb;
    //网络请求加载框
    HttpDialog dia;
    //验证码计时器
    private TimeCount time;

    /**
     * Marked Lollipop-only because setStatusBarColor needs API 21. The timer is created here, but
     * only a successful code request starts it.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // ViewUtils.inject fills the @ViewInject fields from the layout, so it must run after
        // setContentView and before any of those fields is used below.
        ViewUtils.inject(this);

        //获取当前窗口对象
        Window window = getWindow();
        //让窗口负责绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色为白色
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        // The dialog is created once and reused for both requests. Zero dim leaves the screen
        // behind it unchanged, and outside touches cannot close it while a request runs.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);

        //标题栏返回点击事件
        activity_register_back.setOnClickListener(this);
        //注册按钮点击事件
        activity_register_btn.setOnClickListener(this);
        //获取验证码点击事件
        register_getcode.setOnClickListener(this);
        //设置验证码计时器
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // register_getcode after the activity is destroyed.
        time.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //标题栏返回按钮点击事件
            case R.id.activity_register_back:
                finish();
                break;
            //验证码获取点击事件
            case R.id.register_getcode:
                // The phone entry must be exactly 11 characters and is not trimmed. A 10-character
                // entry shows the toast and sends nothing.
                if (activity_register_phone.getText().toString().length() != 11) {
                    ToastUtil.showContent(RegisterActivity.this, "请按要求输入手机号");
                } else {
                    base_code();
                }
                break;
            case R.id.activity_register_btn:
                // Checks run in this order and stop at the first failure, so only one toast shows.
                // Registration only tests for empty fields, not the 11-character length, and the
                // invite code is optional.
                if (activity_register_phone.getText().toString().equals("")) {
                    ToastUtil.showContent(RegisterActivity.this, "请填写手机号！");
                } else if (activity_register_password.getText().toString().equals("")) {
                    ToastUtil.showContent(RegisterActivity.this, "请填写密码");
                } else if (activity_register_code.getText().toString().equals("")) {
                    ToastUtil.showContent(RegisterActivity.this, "请填写验证码");
                } else if (!activity_register2_cb.isChecked()) {
                    ToastUtil.showContent(RegisterActivity.this, "请勾选服务协议");
                } else {
                    base_edituser();
                }
        }
    }

    /**
     * 获取验证码
     */
    private void base_code() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        params.addQueryStringParameter("phone", activity_register_phone.getText().toString());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_ucodesendcode, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获取验证码", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Only status "200" starts the countdown. Any other status shows the server's
                    // msg and leaves the button clickable for another try.
                    if ("200".equals(object.getString("status"))) {
                        time.start();
                        ToastUtil.showContent(RegisterActivity.this, "验证码获取成功！");
                    } else {
                        ToastUtil.showContent(RegisterActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks status is only logged; no toast shows, but
                    // the dialog is still dismissed below.
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failures are only logged: no toast shows and the countdown does not
                // start.
                Log.e("ZiangF-获取验证码", s);
                dia.dismiss();
            }
        });

    }

    /**
     * 注册
     */
    private void base_edituser() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        // Phone, password and code are trimmed, while the invite code is sent as typed. The
        // password goes as a body parameter; the rest go in the query string.
        params.addQueryStringParameter("phone", activity_register_phone.getText().toString().trim());
        params.addBodyParameter("password", activity_register_password.getText().toString().trim());
        params.addQueryStringParameter("code", activity_register_code.getText().toString().trim());
        params.addQueryStringParameter("byqm", activity_register_yqm.getText().toString());
        params.addQueryStringParameter("deviceid", MyApplication.Android_ID);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, MouthpieceUrl.base_memberregister, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---注册", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (("200").equals(object.getString("status"))) {
                        ToastUtil.showContent(RegisterActivity.this, "注册成功!");
                        // Prefills the login form through LoginActivity's static loginactivity
                        // reference, so that instance and its fields must exist when registration
                        // succeeds; finish() then closes this screen.
                        LoginActivity.loginactivity.login_username.setText(activity_register_phone.getText().toString().trim());
                        LoginActivity.loginactivity.login_password.setText(activity_register_password.getText().toString().trim());
                        finish();
                    } else {
                        ToastUtil.showContent(RegisterActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike base_code, a parse failure here also shows a retry toast.
                    ToastUtil.showContent(RegisterActivity.this, "请求异常，请稍后重试");
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-注册", s);
                dia.dismiss();
            }
        });

    }

    /**
     * An inner class so its callbacks can reach register_getcode directly. With the values from
     * onCreate it ticks about once a second for 60 seconds.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, the button is clickable again with its normal background,
            // so a new code can be requested.
            register_getcode.setText("重新获取");
            register_getcode.setClickable(true);
            register_getcode.setBackgroundResource(R.drawable.round_dian);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick greys and disables the button and shows whole seconds left. For example,
            // 59000 ms becomes "59S", because integer division drops the fraction.
            register_getcode.setBackgroundResource(R.drawable.round_gray);
            register_getcode.setClickable(false);
            register_getcode.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
