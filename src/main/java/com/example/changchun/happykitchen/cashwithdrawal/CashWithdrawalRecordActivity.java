/*
 * Shows the signed-in member's cash withdrawal history as a list. onCreate prepares the views, a
 * loading dialog and a white status bar, then calls base_txgetlist. That method sends one GET
 * request for the first page of up to 50 records. On a "200" status it hands the response's data
 * array to CashWithdrawalRecordAadapter, which turns each JSON object into one row; any other
 * status shows the server's msg as a toast. The loading dialog is shown before the request and
 * dismissed in both the success and the failure callback.
 */
package com.example.changchun.happykitchen.cashwithdrawal;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashWithdrawalRecordActivity extends AppCompatActivity implements View.OnClickListener{
    @ViewInject(R.id.activity_cash_withdrawal_record_back)
    RelativeLayout activity_cash_withdrawal_record_back;   //返回按钮
    @ViewInject(R.id.activity_cash_withdrawal_record_lv)
    ListView activity_cash_withdrawal_record_lv;   //ListView

    /**
     * Loading dialog shown while a request is in flight; it is created once in onCreate and reused
     * by base_txgetlist, so it must exist before that call.
     */
    HttpDialog dia;
    /**
     * window.setStatusBarColor below needs API 21, hence the Lollipop requirement on this method.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_record);
        // Fills the @ViewInject fields from the layout just set; it must run after setContentView
        // and before the click listener is attached, or the fields are still null.
        ViewUtils.inject(this);

        //加载动画
        dia=new HttpDialog(CashWithdrawalRecordActivity.this);
        // Dim amount 0 keeps the screen behind the dialog undarkened, and disabling cancel on
        // outside touch keeps it up until a request callback dismisses it.
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);

        //改变通知栏颜色
        Window window = getWindow();
        // Without this flag the window does not draw the status bar background, so the color set
        // next would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));   //状态栏背景色



        activity_cash_withdrawal_record_back.setOnClickListener(this);//点击事件


        base_txgetlist();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_cash_withdrawal_record_back:
                finish();
                break;
        }
    }


    /**********************************************用户提现记录*******************************************************/
    private void base_txgetlist() {
        dia.show();
        RequestParams params=new RequestParams();
        // The member id comes from saved preferences, and an empty string is sent if none is
        // stored. Only page 1 with count 50 is requested, and no later page is ever fetched here.
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("count","50");
        params.addQueryStringParameter("page","1");
        params.addQueryStringParameter("Ziang",Utils.getrandom()+"");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_txgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---提现记录",responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The status is compared as a string; getString also converts a numeric 200 to
                    // "200", so that still matches.
                    if("200".equals(jsonObject.getString("status"))){
                        CashWithdrawalRecordAadapter adapter=new CashWithdrawalRecordAadapter(jsonObject.getJSONArray("data"));
                        activity_cash_withdrawal_record_lv.setAdapter(adapter);
                    }else {
                        ToastUtil.showContent(CashWithdrawalRecordActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissal sits after the try/catch, so the dialog also closes when parsing
                // throws JSONException.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-提现记录",s);
                dia.dismiss();
            }
        });
    }

    /**********************************************自定义提现记录*适配器******************************************************/
    class CashWithdrawalRecordAadapter extends BaseAdapter {
        /**
         * The records array from the response; each element becomes one row, and getCount reports
         * its length.
         */
        JSONArray datalist;
        public CashWithdrawalRecordAadapter(JSONArray data) {
            this.datalist=data;
        }

        @Override
        public int getCount() {
            return datalist.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so every row
            // starts with default colors before the status branch runs, and the red of a rejected
            // row never carries over to another.
            View inflate = View.inflate(CashWithdrawalRecordActivity.this, R.layout.cashwithdrawalrecordaadapter_item, null);
            TextView money=(TextView)inflate.findViewById(R.id.cashwithdrawalrecordaadapter_item_money);
            TextView bank=(TextView)inflate.findViewById(R.id.cashwithdrawalrecordaadapter_item_bank);
            TextView time=(TextView)inflate.findViewById(R.id.cashwithdrawalrecordaadapter_item_time);
            TextView stust=(TextView)inflate.findViewById(R.id.cashwithdrawalrecordaadapter_item_stust);
            TextView type=(TextView)inflate.findViewById(R.id.cashwithdrawalrecordaadapter_item_type);
            try {
                money.setText(datalist.getJSONObject(position).getString("MONEY"));
                bank.setText(datalist.getJSONObject(position).getString("YH"));
                time.setText(datalist.getJSONObject(position).getString("YL1"));
                // STATUS "0" is shown as pending and "1" as credited to the bank card. Any other
                // value, e.g. "2", takes the rejected branch: the type label shows the BZ field
                // and both labels turn #ef4138 red.
                if(datalist.getJSONObject(position).getString("STATUS").equals("0")){
                    stust.setText("提现中");
                    type.setText("零钱提现中");
                }else if(datalist.getJSONObject(position).getString("STATUS").equals("1")){
                    stust.setText("零钱提现到账");
                    type.setText("零钱提现已到账至银行卡");
                }else {
                    stust.setText("零钱提现被拒");
                    type.setText(datalist.getJSONObject(position).getString("BZ"));
                    stust.setTextColor(Color.parseColor("#ef4138"));
                    type.setTextColor(Color.parseColor("#ef4138"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return inflate;
        }
    }
}
