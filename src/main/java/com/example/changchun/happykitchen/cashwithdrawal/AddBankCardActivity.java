/*
 * Collects a card's bank, holder and card number, and submits them for the stored member once
 * every field is filled and the agreement box is checked. Submission is one GET request with the
 * fields as query parameters, and a loading dialog stays up for its duration. On status 200 the
 * MyBankcardActivity instance in its static field is told to reload its card list and this screen
 * closes. Any other status shows the server's msg.
 */
package com.example.changchun.happykitchen.cashwithdrawal;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import com.example.changchun.happykitchen.R;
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

public class AddBankCardActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_add_bank_card_back)
    public RelativeLayout activity_add_bank_card_back;
    @ViewInject(R.id.activity_add_bank_card_type)
    public EditText activity_add_bank_card_type;
    @ViewInject(R.id.activity_add_bank_carder)
    public EditText activity_add_bank_carder;
    @ViewInject(R.id.activity_add_bank_cardnum)
    public EditText activity_add_bank_cardnum;
    @ViewInject(R.id.activity_add_bank_btn)
    public TextView activity_add_bank_btn;
    @ViewInject(R.id.activity_add_bank_card_cb)
    public CheckBox activity_add_bank_card_cb;
    HttpDialog dia;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        // Injection binds the @ViewInject fields, so it must follow setContentView and come before
        // any use of those views.
        ViewUtils.inject(this);
        // One dialog per screen, shown around the request; a zero dim amount leaves the screen
        // behind undimmed, and tapping outside does not close it.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        // Status bar colouring needs API 21, which is why onCreate carries @RequiresApi for
        // LOLLIPOP; the flag must be set for setStatusBarColor to take effect.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        activity_add_bank_card_back.setOnClickListener(this);
        activity_add_bank_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_add_bank_card_back:
                finish();
                break;
            case R.id.activity_add_bank_btn:
                // Checks run in order and stop at the first failure, so only one message shows per
                // tap; text is not trimmed, so a field holding only spaces passes.
                if (activity_add_bank_card_type.getText().toString().equals("")){
                    ToastUtil.showContent(this,"请填写开户行");
                    return;
                }else if (activity_add_bank_carder.getText().toString().equals("")){
                    ToastUtil.showContent(this,"请填写持卡人");
                    return;
                }else if (activity_add_bank_cardnum.getText().toString().equals("")){
                    ToastUtil.showContent(this,"请填写卡号");
                    return;
                }else if (!activity_add_bank_card_cb.isChecked()){
                    ToastUtil.showContent(this,"请勾选用户协议");
                    return;
                }
                base_bankcardcreat();
                break;
        }
    }

    /**
     * Sends the card data; the dialog stays up until onSuccess or onFailure dismisses it.
     */
    private void base_bankcardcreat() {
        dia.show();
        RequestParams params =new RequestParams();
        // Member id comes from stored preferences, with an empty string when none is saved; the
        // card number travels in the idcard parameter.
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("bankname",activity_add_bank_card_type.getText().toString());
        params.addQueryStringParameter("name",activity_add_bank_carder.getText().toString());
        params.addQueryStringParameter("idcard",activity_add_bank_cardnum.getText().toString());
        // cartype is always sent empty.
        params.addQueryStringParameter("cartype","");
        params.addQueryStringParameter("Ziang",Utils.getrandom()+"");
        HttpUtils client=new HttpUtils();
        client.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_bankcardcreat, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---添加银行卡",responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // status is compared as a string; a missing status or msg key throws
                    // JSONException, which is only printed.
                    if ("200".equals(object.getString("status"))){
                        // Reloads the card list held by MyBankcardActivity through its static
                        // instance before finish() closes this screen.
                        MyBankcardActivity.mybankcardactivity.base_bankcardgetlist();
                        ToastUtil.showContent(AddBankCardActivity.this,"发布成功！");
                        finish();
                    }else ToastUtil.showContent(AddBankCardActivity.this,object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try block, so the dialog closes even when parsing fails.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure is only logged; no message is shown and the screen stays open
                // for another try.
                Log.e("ZiangF-添加银行卡",s);
                dia.dismiss();
            }
        });
    }
}
