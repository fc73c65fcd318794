/*
 * Lets the user create a new invoice title or edit an existing one, as either a company title
 * (which needs a tax number) or a personal one. onCreate binds the views, sets up the progress
 * dialog and click handling, and switches to edit mode when the launching intent carries an
 * INVOICE_ID, filling the form from the intent extras. onClick switches the title type kept in
 * istype and checks the input before calling one of two request methods; whether INVOICE_ID is
 * null decides between creating and changing. Both requests send the form as GET query parameters
 * and show the dialog until a response arrives. On status "200" they refresh the list through the
 * static InvoiceActivity.invoiceactivity reference and close this screen.
 */
package com.example.changchun.happykitchen.invoice;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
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

public class AddInvoiceActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Progress dialog shown at the start of both request methods and dismissed in both the success
     * and the failure callback.
     */
    HttpDialog dia;
    /**
     * Stays null for a new title and is set only in onCreate from the intent; on submit a non-null
     * value routes to base_invoicechange, which also sends it as invoiceid.
     */
    String INVOICE_ID = null;

    @ViewInject(R.id.activity_add_invoice_geren)
    public TextView activity_add_invoice_geren;
    @ViewInject(R.id.activity_add_invoice_gongsi)
    public TextView activity_add_invoice_gongsi;
    @ViewInject(R.id.activity_add_invoice_back)
    public RelativeLayout activity_add_invoice_back;
    @ViewInject(R.id.activity_add_invoice_btn)
    public TextView activity_add_invoice_btn;
    @ViewInject(R.id.activity_add_invoice_shuihao_ll)
    public LinearLayout activity_add_invoice_shuihao_ll;
    @ViewInject(R.id.activity_add_invoice_uame)
    public EditText activity_add_invoice_uame;
    @ViewInject(R.id.activity_add_invoice_shuihao)
    public EditText activity_add_invoice_shuihao;
    @ViewInject(R.id.activity_add_invoice_shuihao_content)
    public TextView activity_add_invoice_shuihao_content;
    /**
     * Sent as invoicetype, and on submit it decides whether the tax number is required; the
     * default of 1 makes a fresh form a company title.
     */
    int istype = 1;//1 公司，0个人

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice);
        ViewUtils.inject(this);
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0.0f);//设置灰度为0
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // setStatusBarColor only takes effect with this flag set, and both calls need Lollipop,
        // which is why onCreate carries @RequiresApi.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        activity_add_invoice_back.setOnClickListener(this);
        activity_add_invoice_gongsi.setOnClickListener(this);
        activity_add_invoice_geren.setOnClickListener(this);
        activity_add_invoice_btn.setOnClickListener(this);
        //获取数据
        if (getIntent().getStringExtra("INVOICE_ID") != null) {
            INVOICE_ID = getIntent().getStringExtra("INVOICE_ID");
            activity_add_invoice_uame.setText(getIntent().getStringExtra("LOOKUP"));
            activity_add_invoice_shuihao.setText(getIntent().getStringExtra("TAXNUMBER"));
            // Only the exact string "0" selects personal; any other value, such as "1", falls to
            // the company branch. Unlike the click handler, these branches do not clear the text
            // fields, so the prefilled values survive.
            if (getIntent().getStringExtra("INVOICETYPE").equals("0")) {//抬头类型(0-个人  1-公司)
                istype = 0;
                activity_add_invoice_geren.setBackgroundResource(R.drawable.button_shape_cricle_white_shank_black);
                activity_add_invoice_gongsi.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                activity_add_invoice_geren.setTextColor(Color.parseColor("#0099ff"));
                activity_add_invoice_gongsi.setTextColor(Color.parseColor("#9e9e9e"));
                // For a personal title the tax-number row and its hint are hidden. The field still
                // keeps its prefilled text, and submit sends that text as taxnumber.
                activity_add_invoice_shuihao_ll.setVisibility(View.GONE);
                activity_add_invoice_shuihao_content.setVisibility(View.GONE);
            } else {
                istype = 1;
                activity_add_invoice_gongsi.setBackgroundResource(R.drawable.button_shape_cricle_white_shank_black);
                activity_add_invoice_geren.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                activity_add_invoice_gongsi.setTextColor(Color.parseColor("#0099ff"));
                activity_add_invoice_geren.setTextColor(Color.parseColor("#9e9e9e"));
                activity_add_invoice_shuihao_ll.setVisibility(View.VISIBLE);
                activity_add_invoice_shuihao_content.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_invoice_back:
                finish();
                break;
            case R.id.activity_add_invoice_gongsi:
                // Tapping the type that is already selected does nothing, so typed text is kept. A
                // real switch clears both fields, so a title or tax number typed for one type is
                // never sent under the other.
                if (istype != 1) {
                    istype = 1;
                    activity_add_invoice_gongsi.setBackgroundResource(R.drawable.button_shape_cricle_white_shank_black);
                    activity_add_invoice_geren.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    activity_add_invoice_gongsi.setTextColor(Color.parseColor("#0099ff"));
                    activity_add_invoice_geren.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_add_invoice_uame.setText("");
                    activity_add_invoice_shuihao.setText("");
                    activity_add_invoice_shuihao_ll.setVisibility(View.VISIBLE);
                    activity_add_invoice_shuihao_content.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.activity_add_invoice_geren:
                if (istype != 0) {
                    istype = 0;
                    activity_add_invoice_geren.setBackgroundResource(R.drawable.button_shape_cricle_white_shank_black);
                    activity_add_invoice_gongsi.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    activity_add_invoice_geren.setTextColor(Color.parseColor("#0099ff"));
                    activity_add_invoice_gongsi.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_add_invoice_uame.setText("");
                    activity_add_invoice_shuihao.setText("");
                    activity_add_invoice_shuihao_ll.setVisibility(View.GONE);
                    activity_add_invoice_shuihao_content.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_add_invoice_btn:
                // Only a completely empty title is rejected; a title of just spaces passes. The
                // tax number is checked only when istype is 1, so a personal title may go out with
                // an empty taxnumber.
                if (activity_add_invoice_uame.getText().toString().equals("")) {
                    ToastUtil.showContent(AddInvoiceActivity.this, "请填写发票抬头!");
                    return;
                }
                if (istype == 1) {
                    if (activity_add_invoice_shuihao.getText().toString().equals("")) {
                        ToastUtil.showContent(AddInvoiceActivity.this, "请填写税号!");
                        return;
                    }
                }
                // The choice rests only on INVOICE_ID, so a screen opened in edit mode always
                // sends a change, even after the user switches the type.
                if (INVOICE_ID == null) {
                    base_invoicecreat();
                } else {
                    base_invoicechange();
                }

                break;
        }
    }

    /**
     * Posts a new title for the member stored under USER_ID, which is an empty memberid if nothing
     * is stored. The fields are sent as query parameters with moren fixed at "1". The dialog stays
     * up until one of the callbacks dismisses it.
     */
    private void base_invoicecreat() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("invoicetype", istype + "");
        params.addQueryStringParameter("lookup", activity_add_invoice_uame.getText().toString());
        params.addQueryStringParameter("taxnumber", activity_add_invoice_shuihao.getText().toString());
        params.addQueryStringParameter("moren", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_invoicecreat,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("RemyS---创建发票", responseInfo.result);
                        try {
                            JSONObject jsonobject = new JSONObject(responseInfo.result);
                            // status is compared as a string. On "200" the list in InvoiceActivity
                            // is reloaded before finish so the new entry appears there; any other
                            // status shows the server's msg and keeps the form open for
                            // correction.
                            if ("200".equals(jsonobject.getString("status"))) {
                                InvoiceActivity.invoiceactivity.base_invoicegetlist();
                                ToastUtil.showContent(AddInvoiceActivity.this, "发布成功！");
                                finish();
                            } else {
                                ToastUtil.showContent(AddInvoiceActivity.this, jsonobject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dia.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("RemyF-创建发票", msg);
                        dia.dismiss();
                    }
                });
    }

    /**
     * Works like base_invoicecreat but also sends invoiceid. It is reached only when INVOICE_ID is
     * non-null, so the string concatenation never yields "null" here.
     */
    private void base_invoicechange() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("invoicetype", istype + "");
        params.addQueryStringParameter("invoiceid", INVOICE_ID + "");
        params.addQueryStringParameter("lookup", activity_add_invoice_uame.getText().toString());
        params.addQueryStringParameter("taxnumber", activity_add_invoice_shuihao.getText().toString());
        params.addQueryStringParameter("moren", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_invoicechange,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("RemyS---编辑发票", responseInfo.result);
                        try {
                            JSONObject jsonobject = new JSONObject(responseInfo.result);
                            // Same handling as creation: "200" refreshes the list and closes the
                            // screen, and any other status shows the server's msg.
                            if ("200".equals(jsonobject.getString("status"))) {
                                InvoiceActivity.invoiceactivity.base_invoicegetlist();
                                ToastUtil.showContent(AddInvoiceActivity.this, "修改成功！");
                                finish();
                            } else {
                                ToastUtil.showContent(AddInvoiceActivity.this, jsonobject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dia.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("RemyF-编辑发票", msg);
                        dia.dismiss();
                    }
                });


    }
}
