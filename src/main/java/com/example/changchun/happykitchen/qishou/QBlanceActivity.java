/*
 * Rider wallet screen. Each onResume sends two GET requests: one for the member balance, keyed by
 * the stored USER_ID, with the loading dialog shown, and one for today's income, keyed by the
 * stored PHONE, with no dialog. Refreshing in onResume means both figures reload on return from
 * the withdrawal and income-detail screens the buttons open.
 */
package com.example.changchun.happykitchen.qishou;

import android.content.Intent;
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
import com.example.changchun.happykitchen.cashwithdrawal.CashWithdrawalActivity;
import com.example.changchun.happykitchen.dialog.HttpDialog;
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

//骑手钱包
public class QBlanceActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_qblance_back)
    RelativeLayout activity_qblance_back;
    @ViewInject(R.id.activity_qblance_money)
    TextView activity_qblance_money;//余额
    @ViewInject(R.id.activity_qblance_jrsr)
    TextView activity_qblance_jrsr;//今日收入
    @ViewInject(R.id.activity_qblance_tx)
    TextView activity_qblance_tx;//提现
    @ViewInject(R.id.activity_qblance_mx)
    TextView activity_qblance_mx;//收入明细
    /**
     * Used only by the balance request; the income request runs without it.
     */
    HttpDialog dia;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qblance);
        ViewUtils.inject(this);
        dia = new HttpDialog(this);
        // No dimming behind the dialog, and a tap outside does not close it.
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Blue status bar, matching this screen's header.
        window.setStatusBarColor(Color.parseColor("#0099ff"));
        activity_qblance_back.setOnClickListener(this);
        activity_qblance_tx.setOnClickListener(this);
        activity_qblance_mx.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so these requests run on first display as well as on
        // each return.
        base_memberfind();
        base_riderjrsr();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_qblance_back://返回键
                finish();
                break;
            case R.id.activity_qblance_tx://提现
                startActivity(new Intent(this, CashWithdrawalActivity.class));
                break;
            case R.id.activity_qblance_mx://收入明细
                startActivity(new Intent(this, QMingXiActivity.class));
                break;
        }
    }

    //余额
    private void base_memberfind() {
        // Both callbacks reach dismiss, so the dialog closes on success, on error status, on bad
        // JSON and on failure.
        dia.show();
        RequestParams Params = new RequestParams();
        // Without a stored USER_ID, "" is sent and the request still goes out.
        Params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        Params.addQueryStringParameter("Rovel", Utils.getrandom() + "");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_memberfind, Params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("RovelS---余额", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // WALLET is shown exactly as the server formats it.
                        activity_qblance_money.setText(jsonObject.getJSONObject("data").getString("WALLET"));
                    } else {
                        ToastUtil.showContent(QBlanceActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so that JSON errors also close the dialog.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("RovelF-余额", s);
                dia.dismiss();
            }
        });
    }

    //今日收益
    private void base_riderjrsr() {
        RequestParams Params = new RequestParams();
        // Without a stored PHONE, "" is sent.
        Params.addQueryStringParameter("phone", PreferenceUtil.getString("PHONE", ""));
        Params.addQueryStringParameter("Rovel", Utils.getrandom() + "");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_riderjrsr, Params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("RovelS---今日收益", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A non-200 status is ignored silently here, unlike the balance request, so
                    // the label keeps its previous text. SJ "35.5" shows as "今日收入：35.5".
                    if ("200".equals(jsonObject.getString("status"))) {
                        activity_qblance_jrsr.setText("今日收入：" + jsonObject.getJSONObject("data").getString("SJ"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure is only logged, so the label keeps its previous text.
                Log.e("RovelF-今日收益", s);
            }
        });
    }
}
