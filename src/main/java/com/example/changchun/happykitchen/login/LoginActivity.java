/*
 * Signs a user in either with a password or with an SMS code, switching between the two forms with
 * the bycode flag. Clicks are checked locally first, then base_code or base_login sends the
 * request while the shared HttpDialog is shown. A successful code request starts the TimeCount
 * countdown, which keeps the get-code button disabled for a minute. A successful login stores the
 * returned profile in PreferenceUtil and reloads the shopping cart. A rider account is then sent
 * to QiShouMainActivity instead of back to the main screen.
 */
package com.example.changchun.happykitchen.login;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.qishou.QiShouMainActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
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

/**
 * 登录（密码登录 / 短信验证码登录）
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the newest instance in onCreate; being static, it lets code outside this class reach
     * the open login screen.
     */
    public static LoginActivity loginactivity;
    //标题栏返回按钮
    @ViewInject(R.id.activity_login_back)
    RelativeLayout activity_login_back;
    //手机号
    @ViewInject(R.id.login_username)
    public EditText login_username;
    //密码
    @ViewInject(R.id.login_password)
    public EditText login_password;
    @ViewInject(R.id.login_password_ll)
    LinearLayout login_password_ll;
    //验证码
    @ViewInject(R.id.login_code)
    EditText login_code;
    @ViewInject(R.id.login_code_ll)
    LinearLayout login_code_ll;
    //获取验证码按钮
    @ViewInject(R.id.login_getcode)
    TextView login_getcode;
    //切换登录方式
    @ViewInject(R.id.login_type)
    TextView login_type;
    //登录按钮
    @ViewInject(R.id.login_btn)
    TextView login_btn;
    //注册
    @ViewInject(R.id.login_register)
    TextView login_register;
    //忘记密码
    @ViewInject(R.id.login_foundpassword)
    TextView login_foundpassword;
    /**
     * One progress dialog is shared by both requests: it is shown before each send and dismissed
     * in every success and failure path.
     */
    HttpDialog dia;
    /**
     * Created in onCreate but started only after the server accepts a code request.
     */
    private TimeCount time;
    //true：验证码登录
    boolean bycode = false;

    /**
     * setContentView must run before ViewUtils.inject, because injection looks the annotated views
     * up by id in that layout. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor
     * to take effect, which is why the method requires Lollipop.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        loginactivity = this;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        dia = new HttpDialog(this);
        // Zero dim leaves the screen behind the dialog undarkened, and an outside touch cannot
        // cancel it while a request is running.
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        activity_login_back.setOnClickListener(this);
        login_getcode.setOnClickListener(this);
        login_type.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        login_register.setOnClickListener(this);
        login_foundpassword.setOnClickListener(this);
        // 60000 ms in total with a tick every 1000 ms gives a 60-second wait before a new code can
        // be requested.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks or finish update the button of a destroyed
        // screen.
        time.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_back:
                finish();
                break;
            case R.id.login_type://切换登录方式
                // Each tap flips the mode, shows only the matching input row and labels the switch
                // with the other mode.
                bycode = !bycode;
                login_code_ll.setVisibility(bycode ? View.VISIBLE : View.GONE);
                login_password_ll.setVisibility(bycode ? View.GONE : View.VISIBLE);
                login_type.setText(bycode ? "密码登录" : "验证码登录");
                break;
            case R.id.login_getcode:
                // The phone must be exactly 11 characters before a code is requested; the text is
                // not trimmed here, so spaces count.
                if (login_username.getText().toString().length() != 11) {
                    ToastUtil.showContent(LoginActivity.this, "请按要求输入手机号");
                } else {
                    base_code();
                }
                break;
            case R.id.login_btn:
                // Login checks only that fields are non-empty, and which second field is checked
                // depends on bycode; the length rule applies only to requesting a code.
                if (login_username.getText().toString().equals("")) {
                    ToastUtil.showContent(LoginActivity.this, "请填写手机号！");
                } else if (!bycode && login_password.getText().toString().equals("")) {
                    ToastUtil.showContent(LoginActivity.this, "请填写密码");
                } else if (bycode && login_code.getText().toString().equals("")) {
                    ToastUtil.showContent(LoginActivity.this, "请填写验证码");
                } else {
                    base_login();
                }
                break;
            case R.id.login_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.login_foundpassword:
                startActivity(new Intent(LoginActivity.this, FoundPasswordActivity.class));
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void base_code() {
        // Sends the untrimmed phone plus a random Ziang value as a GET query.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        params.addQueryStringParameter("phone", login_username.getText().toString());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_ucodesendcode, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获取验证码", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Only the string status "200" counts as success and starts the countdown; any
                    // other status shows the server's msg.
                    if ("200".equals(object.getString("status"))) {
                        time.start();
                        ToastUtil.showContent(LoginActivity.this, "验证码获取成功！");
                    } else {
                        ToastUtil.showContent(LoginActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog also closes when the response cannot
                // be parsed.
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
     * 登录
     */
    private void base_login() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        // Here the phone is trimmed, unlike in base_code.
        params.addQueryStringParameter("phone", login_username.getText().toString().trim());
        // In code mode the code goes in the query string and base_loginbycode is used. In password
        // mode the password goes as a body parameter to base_login.
        if (bycode) {
            params.addQueryStringParameter("code", login_code.getText().toString().trim());
        } else {
            params.addBodyParameter("password", login_password.getText().toString().trim());
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, bycode ? MouthpieceUrl.base_loginbycode : MouthpieceUrl.base_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---登录", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))) {
                        JSONObject data = object.getJSONObject("data");
                        // Each profile field is read with getString, so a missing key throws
                        // JSONException and skips the success toast and navigation.
                        PreferenceUtil.putString("USER_ID", data.getString("MEMBER_ID"));
                        PreferenceUtil.putString("PHONE", data.getString("PHONE"));
                        PreferenceUtil.putString("USERNAME", data.getString("NICK"));
                        PreferenceUtil.putString("AVATAR", data.getString("AVATAR"));
                        PreferenceUtil.putString("VIP", data.getString("VIP"));
                        PreferenceUtil.putString("YQM", data.getString("YQM"));
                        // Reloads the cart for the account just signed in.
                        MyApplication.base_shopcargetlist();
                        ToastUtil.showContent(LoginActivity.this, "登录成功！");
                        //骑手账号进入骑手首页
                        if (data.getString("QISHOU").equals("1")) {
                            PreferenceUtil.putString("qishou", "1");
                            PreferenceUtil.putString("QS", data.getString("QS"));
                            PreferenceUtil.putInt("iswork", data.getInt("ISWORK"));
                            // Closes the main screen if one exists, so the rider home replaces it.
                            if (MainActivity.mainactivity != null) {
                                MainActivity.mainactivity.finish();
                            }
                            startActivity(new Intent(LoginActivity.this, QiShouMainActivity.class));
                        }
                        // Finishes this screen for both riders and ordinary users; an ordinary
                        // user returns to whatever screen opened it.
                        finish();
                    } else {
                        ToastUtil.showContent(LoginActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-登录", s);
                dia.dismiss();
            }
        });
    }

    /**
     * Drives the label and clickability of login_getcode, so it must only run while this
     * activity's views exist.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            login_getcode.setText("重新获取");
            login_getcode.setClickable(true);
            login_getcode.setBackgroundResource(R.drawable.round_dian);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            login_getcode.setBackgroundResource(R.drawable.round_gray);
            login_getcode.setClickable(false);
            // Shows whole seconds left: for example, 45300 ms remaining / 1000 gives "45S".
            login_getcode.setText(millisUntilFinished / 1000 + "S");
        }
    }
}
