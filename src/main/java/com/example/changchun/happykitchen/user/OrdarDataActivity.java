/*
 * Shows one order's details and runs the actions that order allows. base_orderfind loads the order
 * named by the ORDER_ID intent extra, fills the labels and the dish list, and uses the server's
 * STATUS, TYPE and ISCOM values to choose which action views are visible. Payment has three
 * channels. WeChat Pay asks the server for prepay parameters and hands them to the SDK. Alipay
 * gets a signed order string and runs PayTask on a worker thread, which posts its result to
 * mHandler. The wallet channel is a single server call. The fields ORDERING_ID and price are
 * shared by all of these: they are rewritten by each detail response and read by every payment
 * request.
 */
package com.example.changchun.happykitchen.user;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ConfirmationOforderActivity;
import com.example.changchun.happykitchen.activity.PJOrderActivity;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.NoScrollListView;
import com.example.changchun.happykitchen.wxapi.PayResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rey.material.app.BottomSheetDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves both the activity's own views and the views of the payment bottom
 * sheet, because showPayDialog registers this instance too. That is why onClick dispatches on view
 * ids from two different layouts.
 */
public class OrdarDataActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_ordar_data_back)  RelativeLayout activity_ordar_data_back;
    @ViewInject(R.id.activity_ordar_data_wcsj)  LinearLayout activity_ordar_data_wcsj;
    @ViewInject(R.id.activity_ordar_data_status)  TextView activity_ordar_data_status;
    @ViewInject(R.id.activity_ordar_data_mypj)  LinearLayout activity_ordar_data_mypj;
    @ViewInject(R.id.activity_ordar_data_zlyd)  TextView activity_ordar_data_zlyd;
    @ViewInject(R.id.activity_ordar_data_ljfk)  TextView activity_ordar_data_ljfk;
    @ViewInject(R.id.myorder_item_sc)  TextView myorder_item_sc;
    @ViewInject(R.id.myorder_item_qx)  TextView myorder_item_qx;
    @ViewInject(R.id.activity_ordar_data_pj)  TextView activity_ordar_data_pj;
    @ViewInject(R.id.activity_ordar_data_lxsj)  TextView activity_ordar_data_lxsj;
    @ViewInject(R.id.activity_ordar_data_totlemoney)  TextView activity_ordar_data_totlemoney;
    @ViewInject(R.id.activity_ordar_data_ordernum)  TextView activity_ordar_data_ordernum;
    @ViewInject(R.id.activity_ordar_data_shr)  TextView activity_ordar_data_shr;
    @ViewInject(R.id.activity_ordar_data_shdz)  TextView activity_ordar_data_shdz;
    @ViewInject(R.id.activity_ordar_data_xdsj)  TextView activity_ordar_data_xdsj;
    @ViewInject(R.id.activity_ordar_data_chf)  TextView activity_ordar_data_chf;
    @ViewInject(R.id.activity_ordar_data_jm)  TextView activity_ordar_data_jm;
    @ViewInject(R.id.activity_ordar_data_yf)  TextView activity_ordar_data_yf;
    @ViewInject(R.id.activity_ordar_data_qsdh)  TextView activity_ordar_data_qsdh;
    @ViewInject(R.id.activity_ordar_data_qsmz)  TextView activity_ordar_data_qsmz;
    @ViewInject(R.id.activity_ordar_data_yjsjyxt)  TextView activity_ordar_data_yjsjyxt;
    @ViewInject(R.id.activity_ordar_data_nsl)  NoScrollListView activity_ordar_data_nsl;
    @ViewInject(R.id.activity_ordar_data_psxx)  LinearLayout activity_ordar_data_psxx;
    /**
     * Loading dialog that is shown around most requests. onCreate makes it non-dimming and stops a
     * touch outside from closing it.
     */
    HttpDialog dia;
    /**
     * Both fields start from intent extras only when "gopay" is present. After that, every
     * successful detail response overwrites them. price stays a String because it is sent as a
     * query parameter, and it is parsed with Double.valueOf only where the dialog needs a number.
     */
    String ORDERING_ID,price;
    /**
     * Payment choice made in the bottom sheet: 0 is WeChat, 1 is Alipay, and any other value is
     * the wallet. These codes differ from the "paytype" intent extra that onCreate reads, where 1
     * is Alipay, 2 is WeChat and 3 is the wallet.
     */
    int paytype;
    /**
     * Replaced with a new sheet on every showPayDialog call. It stays null until the first call,
     * which is why each success path checks it before dismissing.
     */
    public BottomSheetDialog bottomInterPasswordDialog;
    /**
     * The three check marks belong to the most recently inflated payment sheet. They are assigned
     * only in showPayDialog and changed only by the option cases in onClick.
     */
    private ImageView pay_wx_check;
    private ImageView pay_zfb_check;
    private ImageView pay_ye_check;
    /**
     * The what code that marks a Message in mHandler as an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1001;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordar_data);
        ViewUtils.inject(this);
        // The WeChat API object is created and registered here, before any payment path can run,
        // so getWXpayOrderInfo always finds it initialised; its field is declared further down.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        dia = new HttpDialog(OrdarDataActivity.this);
        // A dim amount of 0 leaves the screen behind the loading dialog undimmed.
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // 允许自定义状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor needs API 21, which is why onCreate carries @RequiresApi(LOLLIPOP).
        window.setStatusBarColor(Color.parseColor("#0099ff"));
        activity_ordar_data_back.setOnClickListener(this);
        activity_ordar_data_mypj.setOnClickListener(this);
        activity_ordar_data_ljfk.setOnClickListener(this);
        myorder_item_sc.setOnClickListener(this);
        myorder_item_qx.setOnClickListener(this);
        // Starts the first detail load. onResume also calls base_orderfind, and onResume follows
        // onCreate, so on first launch the same request is sent twice.
        base_orderfind(getIntent().getStringExtra("ORDER_ID"));
        // Only the presence of "gopay" matters, not its value. When it is present the payment
        // starts at once without the bottom sheet, using the order id and amount passed in the
        // intent.
        if (getIntent().getStringExtra("gopay") != null) {
            ORDERING_ID = getIntent().getStringExtra("ORDER_ID");//订单id
            price = getIntent().getStringExtra("money");
            // Intent codes: 1 is Alipay, 2 is WeChat and 3 is the wallet. A missing extra reads as
            // 0, and 0 or any other value starts no payment.
            if (getIntent().getIntExtra("paytype",0) == 1) {
                base_appmemeberthirdpartyoauth();
            } else if (getIntent().getIntExtra("paytype",0) == 2) {
                // Writing "false" before starting WeChat means onResume can report success only
                // after the stored value reads "true" again, not because of an earlier payment.
                PreferenceUtil.putString("wxpay", "false");
                getPayParams(ORDERING_ID);
            } else if (getIntent().getIntExtra("paytype",0) == 3) {
                base_walletpaycartsbymymoney(ORDERING_ID);
            }
        }
        // showPayDialog reads screenHeight, but it only runs from clicks or network callbacks,
        // which arrive after onCreate has returned. By then this call has set the value.
        initWindow();

    }
    public int screenHeight;
    /**
     * Stores the display height in pixels so the payment sheet can be sized to two thirds of the
     * screen.
     */
    private void initWindow() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_ordar_data_back:
                finish();
                break;
            // Delete asks for confirmation first. Only the right-hand button sends the request,
            // and the left one just closes the dialog.
            case R.id.myorder_item_sc:
                final UIAlertView delDialog = new UIAlertView(OrdarDataActivity.this, "温馨提示", "是否删除该订单？", "取消","确认");
                delDialog.show();
                delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                    @Override
                    public void doLeft() {
                        delDialog.dismiss();
                    }
                    @Override
                    public void doRight() {
                        delDialog.dismiss();
                        // Takes the id from the intent extra rather than from ORDERING_ID, so it
                        // works even before any detail response has arrived.
                        base_orderdel(getIntent().getStringExtra("ORDER_ID"));
                    }
                });
                break;
            // Cancel shows different wording but calls the same base_orderdel as delete. On status
            // 200 both paths finish this screen.
            case R.id.myorder_item_qx:
                final UIAlertView delDialog2 = new UIAlertView(OrdarDataActivity.this, "温馨提示", "是否取消该订单？", "取消","确认");
                delDialog2.show();
                delDialog2.setClicklistener(new UIAlertView.ClickListenerInterface() {
                    @Override
                    public void doLeft() {
                        delDialog2.dismiss();
                    }
                    @Override
                    public void doRight() {
                        delDialog2.dismiss();
                        base_orderdel(getIntent().getStringExtra("ORDER_ID"));
                    }
                });
                break;
            case R.id.activity_ordar_data_ljfk:
                // Uses ORDERING_ID and price as last filled in by a detail response or by the
                // gopay extras. Double.valueOf turns the amount text into the number shown in the
                // sheet.
                showPayDialog(ORDERING_ID, Double.valueOf(price));
                break;
            case R.id.activity_ordar_data_mypj:
                // Opens the screen that shows the review already written for this order. This view
                // is only visible when ISCOM is "1".
                startActivity(new Intent(OrdarDataActivity.this,MyPJActivity.class).putExtra("ORDER_ID",ORDERING_ID));
                break;
                // 选择微信支付
            case R.id.pay_wx:
                // Marks the chosen option and clears the other two, so only one shows as checked.
                // Setting paytype to 0 makes the pay button take the WeChat path.
                pay_wx_check.setImageResource(R.mipmap.pay_check);
                pay_zfb_check.setImageResource(R.mipmap.pay_press);
                pay_ye_check.setImageResource(R.mipmap.pay_press);
                paytype = 0;
                break;
            // 选择支付宝
            case R.id.pay_zfb:
                // paytype 1 sends the pay button to base_appmemeberthirdpartyoauth.
                pay_wx_check.setImageResource(R.mipmap.pay_press);
                pay_zfb_check.setImageResource(R.mipmap.pay_check);
                pay_ye_check.setImageResource(R.mipmap.pay_press);
                paytype = 1;
                break;
            // The sheet's back area closes the sheet without paying. paytype keeps its value until
            // the next showPayDialog resets it.
            case R.id.tgaccount_back:
                bottomInterPasswordDialog.dismiss();
                break;
            case R.id.pay_ye:
                // Selecting the wallet sets 2. The pay button sends any value other than 0 or 1 to
                // the wallet call.
                pay_wx_check.setImageResource(R.mipmap.pay_press);
                pay_zfb_check.setImageResource(R.mipmap.pay_press);
                pay_ye_check.setImageResource(R.mipmap.pay_check);
                paytype = 2;
                break;

        }
    }
    /*
    订单详情
     */
    private void base_orderfind(String ORDER_ID) {
        // Shows the loading dialog, then sends a GET with the order id and an extra "Corvin"
        // parameter taken from Utils.getrandom(). The response callback fills the screen. Because
        // ORDER_ID + "" is used, a missing extra is sent as the text "null".
        Log.e("Corvin",ORDER_ID+"");
        dia.show();
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("orderid",ORDER_ID+"");
        requestParams.addQueryStringParameter("Corvin",""+Utils.getrandom());
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_orderfind, requestParams, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                Log.e("CorvinS---订单详情",responseInfo.result+"");
                try {
                    final JSONObject jsonObject=new JSONObject(responseInfo.result);
                    // Views are filled only when status is "200". For any other status the screen
                    // keeps its earlier contents, but the review and reorder listeners below are
                    // still attached and the loading dialog is still dismissed.
                    if("200".equals(jsonObject.getString("status"))){
                        activity_ordar_data_totlemoney.setText("￥"+jsonObject.getJSONObject("data").getString("MONEY"));
                        activity_ordar_data_ordernum.setText(jsonObject.getJSONObject("data").getString("ORDER_ID"));
                        activity_ordar_data_xdsj.setText(jsonObject.getJSONObject("data").getString("CREATED"));
                        activity_ordar_data_shdz.setText(jsonObject.getJSONObject("data").getString("ADDRESS"));
                        activity_ordar_data_shr.setText(jsonObject.getJSONObject("data").getString("NAME")+"  "+jsonObject.getJSONObject("data").getString("PHONE"));
                        // From here on, payment requests use the server's amount and id. This
                        // holds even when the screen was opened with different "money" or
                        // "ORDER_ID" extras.
                        price = jsonObject.getJSONObject("data").getString("MONEY");
                        ORDERING_ID = jsonObject.getJSONObject("data").getString("ORDER_ID");
                        //预计送达
                        if(jsonObject.getJSONObject("data").has("YL3")){
                            activity_ordar_data_yjsjyxt.setText(jsonObject.getJSONObject("data").getString("YL3"));
                        }
                        activity_ordar_data_chf.setText("￥"+jsonObject.getJSONObject("data").getString("CH"));
                        activity_ordar_data_yf.setText("￥"+jsonObject.getJSONObject("data").getString("YF"));
                        // The JM value is shown as a deduction, with a minus sign before the
                        // currency symbol.
                        activity_ordar_data_jm.setText("-￥"+jsonObject.getJSONObject("data").getString("JM"));
                        // STATUS decides which actions are shown. "0" (paid, being prepared) shows
                        // only contact-merchant. "1" depends on TYPE. "2" (delivered) shows
                        // reorder, review and the rider panel. "3" (unpaid) shows pay and cancel.
                        // "4" (payment timed out) shows only cancel. Any other value leaves
                        // visibility unchanged.
                        if(jsonObject.getJSONObject("data").getString("STATUS").equals("0")){
                            activity_ordar_data_status.setText("订单已支付,配餐中");
                            activity_ordar_data_zlyd.setVisibility(View.GONE);
                            activity_ordar_data_ljfk.setVisibility(View.GONE);
                            activity_ordar_data_pj.setVisibility(View.GONE);
                            activity_ordar_data_mypj.setVisibility(View.GONE);
                            activity_ordar_data_psxx.setVisibility(View.GONE);
                            activity_ordar_data_wcsj.setVisibility(View.GONE);
                            activity_ordar_data_lxsj.setVisibility(View.VISIBLE);
                            myorder_item_sc.setVisibility(View.GONE);
                            myorder_item_qx.setVisibility(View.GONE);
                        }else if(jsonObject.getJSONObject("data").getString("STATUS").equals("1")){
                            // With STATUS "1", a TYPE of "1" means a rider is delivering, so the
                            // rider panel and contact-merchant are shown. Any other TYPE is shown
                            // as a finished order that can only be deleted.
                            if(jsonObject.getJSONObject("data").getString("TYPE").equals("1")){
                                activity_ordar_data_status.setText("已分配骑手,送餐中...");
                                activity_ordar_data_zlyd.setVisibility(View.GONE);
                                activity_ordar_data_ljfk.setVisibility(View.GONE);
                                activity_ordar_data_pj.setVisibility(View.GONE);
                                activity_ordar_data_mypj.setVisibility(View.GONE);
                                activity_ordar_data_psxx.setVisibility(View.VISIBLE);
                                activity_ordar_data_wcsj.setVisibility(View.GONE);
                                activity_ordar_data_lxsj.setVisibility(View.VISIBLE);
                                myorder_item_sc.setVisibility(View.GONE);
                                myorder_item_qx.setVisibility(View.GONE);
                                activity_ordar_data_qsmz.setText(jsonObject.getJSONObject("data").getString("QSNAME"));
                                // The listener keeps a reference to this response's jsonObject and
                                // reads QSPHONE only when clicked. Each reload attaches a new
                                // listener that reads the newer response.
                                activity_ordar_data_qsdh.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            call(jsonObject.getJSONObject("data").getString("QSPHONE"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else{
                                activity_ordar_data_status.setText("已就餐,订单完成...");
                                activity_ordar_data_zlyd.setVisibility(View.GONE);
                                activity_ordar_data_ljfk.setVisibility(View.GONE);
                                activity_ordar_data_pj.setVisibility(View.GONE);
                                activity_ordar_data_mypj.setVisibility(View.GONE);
                                activity_ordar_data_psxx.setVisibility(View.GONE);
                                activity_ordar_data_wcsj.setVisibility(View.GONE);
                                activity_ordar_data_lxsj.setVisibility(View.GONE);
                                myorder_item_sc.setVisibility(View.VISIBLE);
                                myorder_item_qx.setVisibility(View.GONE);
                                // The rider's name and phone listener are set here too, even
                                // though the rider panel psxx is hidden in this branch.
                                activity_ordar_data_qsmz.setText(jsonObject.getJSONObject("data").getString("QSNAME"));
                                activity_ordar_data_qsdh.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            call(jsonObject.getJSONObject("data").getString("QSPHONE"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }else if(jsonObject.getJSONObject("data").getString("STATUS").equals("2")){
                            activity_ordar_data_status.setText("已送达,订单完成");
                            activity_ordar_data_zlyd.setVisibility(View.VISIBLE);
                            activity_ordar_data_ljfk.setVisibility(View.GONE);
                            activity_ordar_data_pj.setVisibility(View.VISIBLE);
                            activity_ordar_data_mypj.setVisibility(View.GONE);
                            activity_ordar_data_psxx.setVisibility(View.VISIBLE);
                            activity_ordar_data_wcsj.setVisibility(View.GONE);
                            activity_ordar_data_lxsj.setVisibility(View.GONE);
                            myorder_item_sc.setVisibility(View.VISIBLE);
                            myorder_item_qx.setVisibility(View.GONE);
                            activity_ordar_data_qsmz.setText(jsonObject.getJSONObject("data").getString("QSNAME"));
                            activity_ordar_data_qsdh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        call(jsonObject.getJSONObject("data").getString("QSPHONE"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else if(jsonObject.getJSONObject("data").getString("STATUS").equals("3")){
                            activity_ordar_data_status.setText("订单未支付");
                            activity_ordar_data_zlyd.setVisibility(View.GONE);
                            activity_ordar_data_ljfk.setVisibility(View.VISIBLE);
                            activity_ordar_data_pj.setVisibility(View.GONE);
                            activity_ordar_data_mypj.setVisibility(View.GONE);
                            activity_ordar_data_psxx.setVisibility(View.GONE);
                            activity_ordar_data_wcsj.setVisibility(View.GONE);
                            activity_ordar_data_lxsj.setVisibility(View.GONE);
                            myorder_item_sc.setVisibility(View.GONE);
                            myorder_item_qx.setVisibility(View.VISIBLE);
                            // "zcpay" opens the payment sheet automatically once the unpaid state
                            // is known. base_orderfind runs again on every onResume and after each
                            // payment, so the extra is removed to stop the sheet from reopening on
                            // those reloads.
                            if (getIntent().getStringExtra("zcpay") != null) {
                                showPayDialog(ORDERING_ID, Double.valueOf(price));
                                getIntent().removeExtra("zcpay");//付款弹框只打开一次
                            }
                        }else if(jsonObject.getJSONObject("data").getString("STATUS").equals("4")){
                            activity_ordar_data_status.setText("订单支付超时");
                            activity_ordar_data_zlyd.setVisibility(View.GONE);
                            activity_ordar_data_ljfk.setVisibility(View.GONE);
                            activity_ordar_data_pj.setVisibility(View.GONE);
                            activity_ordar_data_mypj.setVisibility(View.GONE);
                            activity_ordar_data_psxx.setVisibility(View.GONE);
                            activity_ordar_data_wcsj.setVisibility(View.GONE);
                            activity_ordar_data_lxsj.setVisibility(View.GONE);
                            myorder_item_sc.setVisibility(View.GONE);
                            myorder_item_qx.setVisibility(View.VISIBLE);
                        }
                        // This check runs after the STATUS branches, so a reviewed order always
                        // shows "my review" in place of the review button, whatever its status.
                        if(jsonObject.getJSONObject("data").getString("ISCOM").equals("1")){
                            activity_ordar_data_pj.setVisibility(View.GONE);
                            activity_ordar_data_mypj.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is built from DISHS on every successful load. getJSONArray
                        // throws when DISHS is missing, which skips the adapter and the listeners
                        // after it in this block.
                        OrdarDataAadpter ordarDataAadpter=new OrdarDataAadpter(jsonObject.getJSONObject("data").getJSONArray("DISHS"));
                        activity_ordar_data_nsl.setAdapter(ordarDataAadpter);
                        // Contact-merchant asks for confirmation, then opens the dialer with
                        // HOTELPHONE read from this response at click time.
                        activity_ordar_data_lxsj.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final UIAlertView delDialog = new UIAlertView(OrdarDataActivity.this, "温馨提示", "是否联系商家？", "取消","确认");
                                delDialog.show();
                                delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                                    @Override
                                    public void doLeft() {
                                        delDialog.dismiss();
                                    }
                                    @Override
                                    public void doRight() {
                                        try {
                                            call(jsonObject.getJSONObject("data").getString("HOTELPHONE"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        delDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                    // These two listeners sit outside the status-200 block, so they are attached
                    // after any parsed response. The review screen gets whatever ORDERING_ID
                    // currently holds.
                    activity_ordar_data_pj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(OrdarDataActivity.this,PJOrderActivity.class)
                                    .putExtra("ORDER_ID",ORDERING_ID));
                        }
                    });
                    // Reorder joins every dish's SHOPCAR_ID with commas. For example, dishes with
                    // ids 7, 9 and 12 give "7,9,12". With an empty DISHS array, shopCars stays
                    // null and is passed on as null. A parse error in any element stops the
                    // request from being sent.
                    activity_ordar_data_zlyd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String shopCars = null;
                            try {
                                for(int i=0;i<jsonObject.getJSONObject("data").getJSONArray("DISHS").length();i++){
                                    if (shopCars==null){
                                        shopCars = jsonObject.getJSONObject("data").getJSONArray("DISHS").getJSONObject(i).getString("SHOPCAR_ID");
                                    }else{
                                        shopCars = shopCars + ","+jsonObject.getJSONObject("data").getJSONArray("DISHS").getJSONObject(i).getString("SHOPCAR_ID");
                                    }
                                }
                                base_orderagain(shopCars);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The catch above does not return, so the loading dialog is closed after a
                // malformed response as well.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorvinF-订单详情",s);
                dia.dismiss();
            }
        });
    }
    /*
    订单详情的适配器
     */
    class OrdarDataAadpter extends BaseAdapter{
        JSONArray jsonArray;
        public OrdarDataAadpter(JSONArray data) {
            this.jsonArray = data;
        }
        @Override
        public int getCount() {
            // The row count follows the array given to the constructor. An empty DISHS array gives
            // an empty list.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on every call and ignores the recycled view passed in. Each
            // call therefore costs an inflation, but rows never show data left from another
            // position.
            view=View.inflate(OrdarDataActivity.this,R.layout.ordardataaadpter_item,null);
            TextView ordardataaadpter_item_name=(TextView) view.findViewById(R.id.ordardataaadpter_item_name);
            TextView ordardataaadpter_item_money=(TextView) view.findViewById(R.id.ordardataaadpter_item_money);
            try {
                ordardataaadpter_item_name.setText(jsonArray.getJSONObject(position).getString("TITLE"));
                // Row amount is MONEY multiplied by the quantity YL1, rounded half-up to two
                // decimals. For example, 0.1 × 3 is 0.30000000000000004 as a double, which becomes
                // 0.30 and then prints as "￥0.3". doubleValue drops trailing zeros, so 12.5 × 2
                // shows "￥25.0".
                ordardataaadpter_item_money.setText("￥"+new BigDecimal(jsonArray.getJSONObject(position).getDouble("MONEY")*jsonArray.getJSONObject(position).getInt("YL1")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * 选择支付方式的弹框
     */
    private void showPayDialog(final String ORDERING_ID,final Double price){
        // Each new sheet starts on the WeChat path. The sheet does not remember a choice made the
        // last time it was open.
        paytype = 0;
        View view = View.inflate(this, R.layout.pay_dialog, null);
        RelativeLayout tgaccount_back = (RelativeLayout) view.findViewById(R.id.tgaccount_back);
        LinearLayout pay_wx = (LinearLayout) view.findViewById(R.id.pay_wx);
        LinearLayout pay_zfb = (LinearLayout) view.findViewById(R.id.pay_zfb);
        LinearLayout pay_ye = (LinearLayout) view.findViewById(R.id.pay_ye);
        pay_wx_check = (ImageView) view.findViewById(R.id.pay_wx_check);
        pay_zfb_check = (ImageView) view.findViewById(R.id.pay_zfb_check);
        pay_ye_check = (ImageView) view.findViewById(R.id.pay_ye_check);
        TextView pay_dialog_toale_money = (TextView) view.findViewById(R.id.pay_dialog_toale_money);
        TextView pay_dialog_toale_pay = (TextView) view.findViewById(R.id.pay_dialog_toale_pay);
        // The amount is printed through Double's toString, so an order of 25 shows as "25.0".
        pay_dialog_toale_money.setText(""+price);
        // The back area and the three options send their clicks to this activity's onClick. There
        // the id cases update the check marks and paytype.
        tgaccount_back.setOnClickListener(this);
        pay_wx.setOnClickListener(this);
        pay_zfb.setOnClickListener(this);
        pay_ye.setOnClickListener(this);
        bottomInterPasswordDialog = new BottomSheetDialog(this);
        // Integer division happens before the multiplication. A 1920-pixel screen gives 1920 / 3 ×
        // 2 = 1280, and 1000 pixels gives 333 × 2 = 666.
        bottomInterPasswordDialog.heightParam(screenHeight / 3 * 2).contentView(view).inDuration(200).outDuration(200).cancelable(true).show();
        pay_dialog_toale_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WeChat and wallet calls use the ORDERING_ID parameter. The Alipay call reads
                // the ORDERING_ID and price fields instead.
                if (paytype == 0) {
                    PreferenceUtil.putString("wxpay", "false");
                    getPayParams(ORDERING_ID);
                } else if (paytype == 1) {
                    base_appmemeberthirdpartyoauth();
                }else {
                    base_walletpaycartsbymymoney(ORDERING_ID);
                }
            }
        });
    }
    /**
     * 获取调起微信支付api的参数
     */
    private void getPayParams(final String ORDERING_ID) {
        // Sends a GET with the stored USER_ID, the order id, the price field (not the dialog's
        // Double) and type "2". Only a "success" value of "true" passes the prepay id, nonce,
        // timestamp and signature on to the SDK call. This path shows no loading dialog.
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("memberid",PreferenceUtil.getString("USER_ID", ""));
        requestParams.addQueryStringParameter("orderid",ORDERING_ID);
        requestParams.addQueryStringParameter("price",price);
        requestParams.addQueryStringParameter("type","2");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_wxToPay, requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("CorvinS---微信支付入口",responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if ("true".equals(jsonObject.getString("success"))) {
                                JSONObject obj = jsonObject.getJSONObject("data");
                                getWXpayOrderInfo(obj.getString("prepayid"), obj.getString("noncestr"), obj.getString("timestamp"), obj.getString("sign"));
                            } else {
                                // Every response where "success" is not "true" shows this
                                // already-paid message, whatever the actual reason. Parse errors
                                // are only logged.
                                ToastUtil.showContent(OrdarDataActivity.this,"该订单已付款，请勿重复付款");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("CorvinF-微信支付入口",s);
                    }
                });
    }
    /**
     * 调起微信支付api的方法
     */
    public void getWXpayOrderInfo(String prePayId, String noncestr, String time, String sign) {
        // Records "account" as the payment kind, then builds the request from the fixed app and
        // partner ids, the server's prepay values and the constant package value "Sign=WXPay".
        // sendReq hands control to WeChat. The result is not returned here; onResume checks the
        // "wxpay" preference when the user comes back.
        PreferenceUtil.putString("paytype", "account");
        PayReq req = new PayReq();
        req.appId = "WX_PAY_APP_ID_PLACEHOLDER";
        req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
        req.prepayId = prePayId;//预付单号
        req.nonceStr = noncestr;// 随机数
        // time is already a String, so String.valueOf gives back the same text.
        req.timeStamp = String.valueOf(time);// 时间戳
        req.packageValue = "Sign=WXPay";
        req.sign = sign;//签名
        wxApi.sendReq(req); // 调用微信的方法，去支付
    }
    private IWXAPI wxApi;
    /*
        支付宝支付入口
         */
    private void base_appmemeberthirdpartyoauth() {
        // Sends the stored USER_ID, ORDERING_ID, type "2" and price. On status "200", data holds
        // the signed order string, which is stored in orderInfo before the pay thread starts. Any
        // other status shows the server's msg.
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        requestParams.addQueryStringParameter("orderid",ORDERING_ID);
        requestParams.addQueryStringParameter("type","2");
        requestParams.addQueryStringParameter("price",price);
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_sendPayInterface, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorvinS---支付宝支付入口",responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if("200".equals(jsonObject.getString("status"))){
                        orderInfo = jsonObject.getString("data");
                        // orderInfo must be set before start(), because payRunnable reads it on
                        // the new thread. The same Runnable is reused, with a new Thread for each
                        // payment.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        // 必须异步调用
                    }else{
                        ToastUtil.showContent(OrdarDataActivity.this,jsonObject.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorvinF-支付宝支付入口",s);
            }
        });
    }
    /**
     * Written by the Alipay response callback and read by payRunnable. Its latest value is what
     * gets paid.
     */
    String orderInfo;

    /**
     * PayTask.payV2 blocks until the user finishes in the Alipay flow. The result map is wrapped
     * in a Message with what SDK_PAY_FLAG and handed to mHandler, so the result reaches the UI
     * thread.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(OrdarDataActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Created at field initialisation with the no-argument constructor, so it binds to the looper
     * of the thread that builds the activity, which is the main thread. The toasts, the reload and
     * the sheet dismissal in handleMessage all run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // Only a resultStatus of "9000" counts as success here. Any other code,
                    // including a user cancel, shows the failure toast and leaves the sheet open.
                    Log.i("Pay", "Pay:" + payResult.getResult());
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastUtil.showContent(OrdarDataActivity.this,"订单支付成功！");
                        // Reloading the details shows the order's new status and hides the pay
                        // button once the server reports it paid.
                        base_orderfind(getIntent().getStringExtra("ORDER_ID"));
                        if (bottomInterPasswordDialog != null) {
                            bottomInterPasswordDialog.dismiss();
                        }
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。

                        Toast.makeText(OrdarDataActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /*
 余额支付订单接口
  */
    private void base_walletpaycartsbymymoney(final String ORDER_ID) {
        // Shows the loading dialog and sends only the stored USER_ID and the order id, with no
        // amount. On status "200" it shows a success toast, reloads the details and closes the
        // sheet. Otherwise it shows the server's msg.
        dia.show();
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("memberid",PreferenceUtil.getString("USER_ID", ""));
        requestParams.addQueryStringParameter("orderid",ORDER_ID);
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_paypaybywallet, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorvinS---余额支付订单",responseInfo.result+"");
                // The dialog is dismissed before parsing, so a malformed response still closes it.
                dia.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    if("200".equals(jsonObject.getString("status"))){
                        ToastUtil.showContent(OrdarDataActivity.this,"订单支付成功！");
                        base_orderfind(getIntent().getStringExtra("ORDER_ID"));
                        if (bottomInterPasswordDialog != null) {
                            bottomInterPasswordDialog.dismiss();
                        }
                    }else{
                        ToastUtil.showContent(OrdarDataActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorvinF-余额支付订单",s);
                dia.dismiss();
            }
        });
    }


    //打电话
    private void call(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. A
        // null phone becomes "tel:null".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Reloads the order on every resume, so a status changed while the user was in the WeChat
        // app or on another screen appears on return. A "wxpay" value of "true" also shows a
        // success toast and closes the sheet.
        super.onResume();
        base_orderfind(getIntent().getStringExtra("ORDER_ID"));
        if (PreferenceUtil.getString("wxpay","").equals("true")) {
            ToastUtil.showContent(OrdarDataActivity.this,"支付成功！");
            if (bottomInterPasswordDialog != null) {
                bottomInterPasswordDialog.dismiss();
            }
        }
    }

    private void base_orderagain(String SHOPCAR_ID) {
        // Sends a GET with the stored USER_ID, the comma-joined cart ids and a "Corvin" parameter
        // from Utils.getrandom(). On status "200" it opens order confirmation and asks
        // MyApplication to refresh the cart list. Any other status does nothing visible.
        dia.show();
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("memberid",PreferenceUtil.getString("USER_ID",""));
        requestParams.addQueryStringParameter("shopcars",SHOPCAR_ID);
        requestParams.addQueryStringParameter("Corvin",""+ Utils.getrandom());
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_orderagain, requestParams, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorvinS---再来一单",responseInfo.result+"");
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    if("200".equals(jsonObject.getString("status"))){
                        // The confirmation screen opens first, and the cart refresh is started
                        // right after it.
                        startActivity(new Intent(OrdarDataActivity.this,ConfirmationOforderActivity.class));
                        MyApplication.base_shopcargetlist();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorvinF-再来一单",s);
                dia.dismiss();
            }
        });
    }

    private void base_orderdel(String ORDER_ID) {
        // Sends a GET with the order id and a "Corvin" parameter from Utils.getrandom(). On any
        // status other than "200" the screen stays as it is and no message is shown.
        dia.show();
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("orderid",ORDER_ID);
        requestParams.addQueryStringParameter("Corvin",""+ Utils.getrandom());
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_orderdel, requestParams, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorvinS---删除订单",responseInfo.result+"");
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    if("200".equals(jsonObject.getString("status"))){
                        // After a successful delete, a detail reload is started and the activity
                        // finishes straight away, returning the user to the previous screen.
                        base_orderfind(getIntent().getStringExtra("ORDER_ID"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorvinF-删除订单",s);
                dia.dismiss();
            }
        });
    }
}
