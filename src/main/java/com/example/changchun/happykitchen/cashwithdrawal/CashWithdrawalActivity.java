/*
 * Runs a withdrawal screen. onCreate starts three independent GET requests that load the first
 * bank card, the eligibility flag, and the wallet balance with XFJE, and each stores its result in
 * fields the submit handler reads. The withdraw button gets its listener only after member info
 * loads, so WALLET and XFJE are set before any submit. A card picked in MyBankcardActivity under
 * request code 3 replaces the card fields. Submitting checks eligibility, a chosen card and the
 * amount, derives a fee from XFJE and sends the request; on success, eligibility and balance are
 * reloaded.
 */
package com.example.changchun.happykitchen.cashwithdrawal;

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

public class CashWithdrawalActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_cash_withdrawal_back)
    public RelativeLayout activity_cash_withdrawal_back;
    @ViewInject(R.id.activity_cash_withdrawal_select)
    public TextView activity_cash_withdrawal_select;
    @ViewInject(R.id.activity_cash_withdrawal_ye)
    public TextView activity_cash_withdrawal_ye;
    @ViewInject(R.id.activity_cash_withdrawal_select_txmoney)
    public EditText activity_cash_withdrawal_select_txmoney;
    @ViewInject(R.id.activity_cash_withdrawal_rem)
    public TextView activity_cash_withdrawal_rem;
    @ViewInject(R.id.activity_cash_withdrawal_btn)
    public TextView activity_cash_withdrawal_btn;
    @ViewInject(R.id.activity_cash_withdrawal_jilu)
    public TextView activity_cash_withdrawal_jilu;
    @ViewInject(R.id.activity_cash_withdrawal_select_content)
    public TextView activity_cash_withdrawal_select_content;
    HttpDialog dia;
    /**
     * Account number, holder name and bank name of the selected card. They stay empty until a card
     * arrives from the list request or from MyBankcardActivity, and an empty zhanghao blocks
     * submission.
     */
    String name ="",
    zhanghao="",bankname="";
    /**
     * Both stay 0 until base_memberfind succeeds; WALLET caps the amount and XFJE decides whether
     * a fee applies.
     */
    double XFJE =0,WALLET=0;
    /**
     * Set only by base_txfind: true on status 200, false on status 500 with msg 未满足. It starts
     * false, so submission is refused until eligibility loads.
     */
    boolean ismazhu =false;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal);
        ViewUtils.inject(this);
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        activity_cash_withdrawal_back.setOnClickListener(this);
        activity_cash_withdrawal_select.setOnClickListener(this);
        activity_cash_withdrawal_jilu.setOnClickListener(this);
        // The three requests run concurrently and share one dialog, so whichever finishes first
        // dismisses it while the others may still be pending.
        base_bankcardgetlist();
        base_txfind();
        base_memberfind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_cash_withdrawal_back:
                finish();
                break;
            case R.id.activity_cash_withdrawal_select:
                // Request code 3 is matched in onActivityResult to take the picked card.
                startActivityForResult(new Intent(CashWithdrawalActivity.this,MyBankcardActivity.class),3);
                break;
            case R.id.activity_cash_withdrawal_btn:
                // Checks go in order (eligibility, a selected card, then the amount), and only the
                // first failing one reports.
                if (!ismazhu){
                    ToastUtil.showContent(CashWithdrawalActivity.this,"未满足提现条件!");
                }else if (zhanghao.equals("")){
                    ToastUtil.showContent(CashWithdrawalActivity.this,"请选择银行卡");
                }else if (XFJE >0 && XFJE <99){
                    // Overwrites the remark set by base_memberfind with the first-withdrawal
                    // wording.
                    activity_cash_withdrawal_rem.setText("首次提现，扣除"+Math.round(XFJE*10)/100.0+"手续费");
                    try{
                        // The amount must exceed the fee and not exceed WALLET; with fee 5.0 and
                        // WALLET 20, 5 is refused and 20 is accepted. Empty or non-numeric input
                        // makes Double.valueOf throw NumberFormatException.
                        if (Double.valueOf(activity_cash_withdrawal_select_txmoney.getText().toString()) > Math.round(XFJE*10)/100.0 &&
                                Double.valueOf(activity_cash_withdrawal_select_txmoney.getText().toString()) <= WALLET){
                            base_txcreat(Math.round(XFJE*10)/100.0+"");
                        }else ToastUtil.showContent(CashWithdrawalActivity.this,"余额不足!");
                    }catch (NumberFormatException e){
                        ToastUtil.showContent(CashWithdrawalActivity.this, "请按要求输入金额!");
                    }
                }else {
                    try{
                        if (Double.valueOf(activity_cash_withdrawal_select_txmoney.getText().toString()) > 0 &&
                                Double.valueOf(activity_cash_withdrawal_select_txmoney.getText().toString()) <= WALLET) {
                            base_txcreat("0");
                        }else ToastUtil.showContent(CashWithdrawalActivity.this, "请按要求输入金额!");
                    }catch (Exception e){
                        ToastUtil.showContent(CashWithdrawalActivity.this, "请按要求输入金额!");
                    }
                }
                break;
            case R.id.activity_cash_withdrawal_jilu:
                startActivity(new Intent(CashWithdrawalActivity.this,
                        CashWithdrawalRecordActivity.class));
                break;
        }

    }
    /**
     * Public; loads the member's cards and, when any exist, shows and selects the first one.
     */
    public void base_bankcardgetlist() {
        dia.show();
        RequestParams params =new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("Ziang",Utils.getrandom()+"");
        HttpUtils client=new HttpUtils();
        client.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_bankcardgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Unlike the other requests, the response body, which holds card data, is not
                // logged.
                Log.e("ZiangS---获取我的银行卡","卡信息不写入日志");
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))){
                        // Status 200 with an empty data array leaves the selector and the card
                        // fields unchanged.
                        if (object.getJSONArray("data").length() !=0){
                            activity_cash_withdrawal_select.setTextColor(Color.parseColor("#A0A0A0"));
                            activity_cash_withdrawal_select.setText(object.getJSONArray("data").getJSONObject
                                    (0).getString("BANKNAME"));
                            activity_cash_withdrawal_select_content.setText("尾号："+object.getJSONArray("data").
                                    getJSONObject(0).getString("WEIHAO")+"  储蓄卡");
                            // Only element 0 is used; IDCARD becomes the account number later sent
                            // as zhanghao.
                            zhanghao = object.getJSONArray("data").getJSONObject(0).getString("IDCARD");
                            name = object.getJSONArray("data").getJSONObject(0).getString("NAME");
                            bankname = object.getJSONArray("data").getJSONObject(0).getString("BANKNAME");
                        }
                    }else if ("500".equals(object.getString("status"))){
                        activity_cash_withdrawal_select.setText("添加银行卡");
                        activity_cash_withdrawal_select.setTextColor(Color.parseColor("#0099ff"));
                        activity_cash_withdrawal_select_content.setText("");
                    }else ToastUtil.showContent(CashWithdrawalActivity.this,object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-获取我的银行卡",s);
                dia.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any return with a non-null Intent replaces the shown card and
        // the three card fields with its bankname, weihao, idcard and name extras.
        if (requestCode ==3 && data !=null){
            activity_cash_withdrawal_select.setText(data.getStringExtra("bankname"));
            activity_cash_withdrawal_select_content.setText("尾号："+data.getStringExtra("weihao")
                    +"  储蓄卡");
            activity_cash_withdrawal_select.setTextColor(Color.parseColor("#A0A0A0"));
            zhanghao = data.getStringExtra("idcard");
            name = data.getStringExtra("name");
            bankname = data.getStringExtra("bankname");
        }
    }

    /**
     * 查询提现资格
     */

    private void base_txfind() {
        // The eligibility result goes only to ismazhu; the dialog shown here is dismissed in
        // either callback.
        dia.show();
        RequestParams params =new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("Ziang",Utils.getrandom()+"");
        HttpUtils client=new HttpUtils();
        client.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_txfind, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---提现资格",responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))){
                        ismazhu = true;
                    }else if ("500".equals(object.getString("status"))){
                        if (object.getString("msg").equals("未满足")){
                            ismazhu = false;
                        }
                    }else ToastUtil.showContent(CashWithdrawalActivity.this,object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-提现资格",s);
                dia.dismiss();
            }
        });
    }
    /**
     * 查询个人信息
     */
    private void base_memberfind() {
        // Loads the balance and XFJE, updates the balance and remark text, and only then attaches
        // the withdraw button's listener.
        dia.show();
        RequestParams params =new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("Ziang",Utils.getrandom()+"");
        HttpUtils client=new HttpUtils();
        client.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_memberfind, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---个人信息",responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))){
                        WALLET = object.getJSONObject("data").getDouble("WALLET");
                        // A stored qishou value of "1" forces XFJE to 100, outside the 0–99 fee
                        // range, so those users are never charged a fee here.
                        if (PreferenceUtil.getString("qishou","").equals("1")){
                            XFJE = 100;
                        }else XFJE = object.getJSONObject("data").getDouble("XFJE");
                        // WALLET is a double joined into the string, so 12.5 shows as 12.5 and 10
                        // shows as 10.0.
                        activity_cash_withdrawal_ye.setText("零钱余额¥ "+WALLET+"元");
                        if (XFJE >0 && XFJE <99){
                            activity_cash_withdrawal_rem.setText("提现，扣除"+Math.round(XFJE*10)/100.0+"手续费");
                        }else {
                            activity_cash_withdrawal_rem.setText("");
                        }
                        // Attaching the listener here rather than in onCreate means taps before
                        // this response do nothing, and the checks read a loaded WALLET and XFJE.
                        activity_cash_withdrawal_btn.setOnClickListener(CashWithdrawalActivity.this);
                    }else
                        ToastUtil.showContent(CashWithdrawalActivity.this,object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-个人信息",s);
                dia.dismiss();
            }
        });
    }

    /**
     * Submits the typed amount text unchanged, together with the fee string and the selected
     * card's fields.
     */
    private void base_txcreat(String shouxufei) {
        dia.show();
        RequestParams params =new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("money",activity_cash_withdrawal_select_txmoney.getText().toString());
        params.addQueryStringParameter("shouxufei",shouxufei);
        params.addQueryStringParameter("name",name);
        params.addQueryStringParameter("zhanghao",zhanghao);
        params.addQueryStringParameter("yh",bankname);
        params.addQueryStringParameter("phone", PreferenceUtil.getString("PHONE",""));
        params.addQueryStringParameter("Ziang",Utils.getrandom()+"");
        HttpUtils client=new HttpUtils();
        client.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_txcreat, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---提现",responseInfo.result);
                // Dismissed before parsing; on success the reloads below show the dialog again.
                dia.dismiss();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))){
                        // Reloading eligibility and member info refreshes ismazhu, WALLET, XFJE
                        // and the balance text after the withdrawal.
                        base_txfind();
                        base_memberfind();
                        ToastUtil.showContent(CashWithdrawalActivity.this,"提现申请提交成功！");
                    }else ToastUtil.showContent(CashWithdrawalActivity.this,object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure is only logged; the entered values stay for a retry.
                Log.e("ZiangF-提现",s);
                dia.dismiss();
            }
        });
    }
}
