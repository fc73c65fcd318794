/*
 * Runs the membership purchase screen. It loads plans from the server into a single-choice list,
 * lets the user pick WeChat Pay or Alipay, and on the button asks the server for payment data for
 * the checked plan. A WeChat payment ends in WXPayEntryActivity, which sets the shared wxpay
 * preference that onResume reads and resets. Alipay runs payV2 on a worker thread and reports back
 * on the UI thread. Both success paths end in paid(), which refreshes the member status. The
 * fields plan and type choose the plan list and payment kind, so a subclass can reuse the whole
 * flow by changing them.
 */
package com.example.changchun.happykitchen.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.wxapi.PayResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心：开通会员（微信 / 支付宝）
 */
public class VipCenterActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_vip_center_back)
    RelativeLayout activity_vip_center_back;
    @ViewInject(R.id.activity_vip_center_title)
    protected TextView activity_vip_center_title;
    @ViewInject(R.id.activity_vip_center_status)
    protected TextView activity_vip_center_status;
    @ViewInject(R.id.activity_vip_center_lv)
    ListView activity_vip_center_lv;
    @ViewInject(R.id.pay_wx)
    LinearLayout pay_wx;
    @ViewInject(R.id.pay_zfb)
    LinearLayout pay_zfb;
    @ViewInject(R.id.pay_wx_check)
    ImageView pay_wx_check;
    @ViewInject(R.id.pay_zfb_check)
    ImageView pay_zfb_check;
    @ViewInject(R.id.activity_vip_center_btn)
    TextView activity_vip_center_btn;
    /**
     * Loading dialog, shown only while the plan list is fetched; onCreate turns off its dimming
     * and stops a touch outside from closing it.
     */
    HttpDialog dia;
    /**
     * Plans from the last successful list load, in the same order as the list rows, so a checked
     * row position indexes straight into it; empty until that load succeeds.
     */
    JSONArray jsondata = new JSONArray();
    //0：微信  1：支付宝
    int paytype = 0;
    /**
     * orderid and price are copied from the checked plan just before a payment request; orderInfo
     * holds the Alipay order string that payRunnable reads on its worker thread.
     */
    String orderid, price, orderInfo;
    //方案类型与付款类型：会员 3，充值 1
    protected String plan = "会员", type = "3";
    private IWXAPI wxApi;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        ViewUtils.inject(this);
        // The API is created without an app id and registered with one on the next line, before
        // any payment request is sent.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        // Clears a success flag left by an earlier WeChat payment, so the first onResume does not
        // report this screen as paid.
        PreferenceUtil.putString("wxpay", "false");
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor needs API 21, hence the RequiresApi annotation; the flag added above
        // is needed for the colour to show.
        window.setStatusBarColor(Color.parseColor("#0099ff"));
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        // An intent extra type of 充值 only changes the title; the plan list and payment type still
        // come from the fields plan and type.
        if ("充值".equals(getIntent().getStringExtra("type"))) {
            activity_vip_center_title.setText("会员充值");
        }
        activity_vip_center_back.setOnClickListener(this);
        pay_wx.setOnClickListener(this);
        pay_zfb.setOnClickListener(this);
        activity_vip_center_btn.setOnClickListener(this);
        // Single choice is what lets getCheckedItemPosition in onClick report the picked plan.
        activity_vip_center_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Member status is not loaded here but in onResume, which runs after onCreate.
        base_fmtgetlist();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_vip_center_back:
                finish();
                break;
            case R.id.pay_wx:
                // The two tick images are swapped by hand; paytype is the value the pay button
                // actually reads.
                pay_wx_check.setImageResource(R.mipmap.pay_check);
                pay_zfb_check.setImageResource(R.mipmap.pay_press);
                paytype = 0;
                break;
            case R.id.pay_zfb:
                pay_wx_check.setImageResource(R.mipmap.pay_press);
                pay_zfb_check.setImageResource(R.mipmap.pay_check);
                paytype = 1;
                break;
            case R.id.activity_vip_center_btn:
                try {
                    // With no row checked, getCheckedItemPosition gives -1, and with no plans
                    // loaded jsondata is empty, so getJSONObject throws and the user is asked to
                    // pick a plan; a plan missing FMT_ID or MONEY ends the same way.
                    JSONObject plan = jsondata.getJSONObject(activity_vip_center_lv.getCheckedItemPosition());
                    orderid = plan.getString("FMT_ID");
                    price = plan.getString("MONEY");
                } catch (JSONException e) {
                    ToastUtil.showContent(this, "请选择充值方案！");
                    return;
                }
                // paytype 0 asks the server for WeChat prepay data and any other value asks for an
                // Alipay order string; neither request shows the loading dialog.
                if (paytype == 0) {
                    getPayParams();
                } else {
                    base_payforali();
                }
                break;
        }
    }

    /**
     * 会员充值方案
     */
    private void base_fmtgetlist() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", plan);
        // A fresh random number below 100,000,000 makes each request URL differ.
        params.addQueryStringParameter("Haoran", "" + Utils.getrandom());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_fmtgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaoranS---会员充值方案", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // status is compared as text; getString turns a numeric 200 into "200", so
                    // either form matches.
                    if ("200".equals(object.getString("status"))) {
                        jsondata = object.getJSONArray("data");
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < jsondata.length(); i++) {
                            // Each row is TITLE, four spaces, ¥ and MONEY, e.g. TITLE 月卡 with
                            // MONEY 30 gives 月卡    ¥30; row order follows jsondata, so positions
                            // line up.
                            list.add(jsondata.getJSONObject(i).getString("TITLE") + "    ¥" + jsondata.getJSONObject(i).getString("MONEY"));
                        }
                        activity_vip_center_lv.setAdapter(new ArrayAdapter<>(VipCenterActivity.this,
                                android.R.layout.simple_list_item_single_choice, list));
                        // Pre-selects the first plan, so the button works without a tap.
                        activity_vip_center_lv.setItemChecked(0, true);
                    } else {
                        ToastUtil.showContent(VipCenterActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after the success branch, the error toast and a parse failure alike, so
                // the dialog closes whatever the reply held.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("HaoranF-会员充值方案", s);
                dia.dismiss();
            }
        });
    }

    /**
     * 会员状态
     */
    private void base_memberfind() {
        RequestParams params = new RequestParams();
        // An empty user id is sent when nobody is logged in.
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Haoran", "" + Utils.getrandom());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_memberfind, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaoranS---个人信息", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))) {
                        // The server value is cached under VIP, so the text below falls back to
                        // the last cached value when the reply is not 200 or cannot be parsed.
                        PreferenceUtil.putString("VIP", object.getJSONObject("data").getString("VIP"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the cached value 1 counts as a member; a missing VIP entry defaults to 0
                // and shows the non-member text.
                activity_vip_center_status.setText(PreferenceUtil.getString("VIP", "0").equals("1")
                        ? "您已是会员：免配送费、全单9折、明厨亮灶直播、会员福利"
                        : "您还不是会员，开通后免配送费、全单9折、明厨亮灶直播、会员福利");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("HaoranF-个人信息", s);
            }
        });
    }

    /**
     * 获取调起微信支付api的参数
     */
    private void getPayParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        requestParams.addQueryStringParameter("orderid", orderid);
        requestParams.addQueryStringParameter("price", price);
        requestParams.addQueryStringParameter("type", type);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_wxToPay, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaoranS---微信支付入口", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // This endpoint signals success with success equal to true, not with the
                    // status 200 the other calls check.
                    if ("true".equals(jsonObject.getString("success"))) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        PayReq req = new PayReq();
                        // appId and partnerId are fixed in the app; prepay id, nonce, timestamp
                        // and sign come from the server, which signs them, so they are passed on
                        // unchanged.
                        req.appId = "WX_PAY_APP_ID_PLACEHOLDER";
                        req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
                        req.prepayId = obj.getString("prepayid");//预付单号
                        req.nonceStr = obj.getString("noncestr");// 随机数
                        req.timeStamp = obj.getString("timestamp");// 时间戳
                        req.packageValue = "Sign=WXPay";
                        req.sign = obj.getString("sign");//签名
                        // sendReq only hands over to WeChat; the outcome comes back through
                        // WXPayEntryActivity and the wxpay flag read in onResume.
                        wxApi.sendReq(req); // 调用微信的方法，去支付
                    } else {
                        ToastUtil.showContent(VipCenterActivity.this, "支付失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("HaoranF-微信支付入口", s);
            }
        });
    }

    /**
     * 支付宝支付入口
     */
    private void base_payforali() {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        requestParams.addQueryStringParameter("orderid", orderid);
        requestParams.addQueryStringParameter("type", type);
        requestParams.addQueryStringParameter("price", price);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_sendPayInterface, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaoranS---支付宝支付入口", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // data is the whole order string, passed to payV2 as it is.
                        orderInfo = jsonObject.getString("data");
                        // 必须异步调用
                        new Thread(payRunnable).start();
                    } else {
                        ToastUtil.showContent(VipCenterActivity.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("HaoranF-支付宝支付入口", s);
            }
        });
    }

    /**
     * Runs on its own thread because payV2 blocks until the Alipay flow ends; it reads orderInfo
     * when it runs, so it pays with the order string fetched last.
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            final Map<String, String> result = new PayTask(VipCenterActivity.this).payV2(orderInfo, true);
            // The result is handled on the UI thread because paid() and its overrides touch views
            // or finish the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(new PayResult(result).getResultStatus(), "9000")) {
                        paid();
                    } else {
                        ToastUtil.showContent(VipCenterActivity.this, "支付失败");
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from WeChat resumes this activity; a true flag means WXPayEntryActivity saw
        // a successful payment, and it is reset before paid() so the success is reported once.
        if (PreferenceUtil.getString("wxpay", "").equals("true")) {
            PreferenceUtil.putString("wxpay", "false");
            paid();
        } else {
            // Otherwise member status is refreshed on every resume, including the first one after
            // onCreate.
            base_memberfind();
        }
    }

    /**
     * Success hook shared by both payment paths; subclasses override it to react in their own way.
     */
    protected void paid() {
        ToastUtil.showContent(this, "支付成功！");
        base_memberfind();
    }
}
