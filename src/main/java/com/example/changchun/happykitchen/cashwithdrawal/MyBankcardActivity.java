/*
 * Lists the member's saved bank cards, lets the user delete one by long press, and returns a
 * chosen card to the calling screen. base_bankcardgetlist fetches the cards into the shared
 * jsonArray field. MyBankcardAdapter, the item click handler and the long-press delete handler all
 * read that field by list position. A confirmed delete calls base_bankcarddel, which on success
 * reloads the list through base_bankcardgetlist. Tapping a card puts its bank name, holder name,
 * tail number and ID card into an Intent, sets result code 3 and finishes; the add button opens
 * AddBankCardActivity.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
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

public class MyBankcardActivity extends AppCompatActivity implements View.OnClickListener{
    @ViewInject(R.id.activity_my_bankcard_back)
    RelativeLayout activity_my_bankcard_back;
    @ViewInject(R.id.activity_my_bankcard_add)
    TextView activity_my_bankcard_add;
    @ViewInject(R.id.activity_my_bankcard_lv)
    ListView activity_my_bankcard_lv;
    HttpDialog dia;
    /**
     * Cards from the last successful list response, or an empty array after a non-200 response; it
     * stays null until the first response arrives. ListView positions index straight into it.
     */
    JSONArray jsonArray;

    /**
     * Static reference to the most recently created instance, set in onCreate, so other classes
     * can reach this screen, for example to call the public base_bankcardgetlist.
     */
    public static MyBankcardActivity mybankcardactivity;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bankcard);
        // Views must be injected before the click listeners below are attached, or the fields are
        // still null.
        ViewUtils.inject(this);
        mybankcardactivity=this;

        //加载动画
        dia=new HttpDialog(MyBankcardActivity.this);
        // Dim amount 0 keeps the background undarkened, and disabling cancel on outside touch
        // keeps the dialog up until a callback dismisses it.
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);

        //改变通知栏颜色
        Window window = getWindow();
        // This flag is needed for the status bar color set next to be drawn; setStatusBarColor is
        // why onCreate requires API 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));   //状态栏背景色

        activity_my_bankcard_back.setOnClickListener(this);//点击事件
        activity_my_bankcard_add.setOnClickListener(this);//点击事件

        // The request is asynchronous, so the long-press listener below is attached before any
        // cards arrive.
        base_bankcardgetlist();

        activity_my_bankcard_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Asks for confirmation first: the left button only closes the dialog, and the
                // right one deletes the card at the pressed position.
                final UIAlertView delDialog=new UIAlertView(MyBankcardActivity.this,"温馨提示","是否永久删除卡信息？","取消","确认");
                delDialog.show();
                delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                    @Override
                    public void doLeft() {
                        delDialog.dismiss();
                    }

                    @Override
                    public void doRight() {
                        try {
                            // The card id is read from jsonArray at confirm time, matching the
                            // rows as last loaded; a JSONException skips the delete request, but
                            // the dialog still closes.
                            base_bankcarddel(jsonArray.getJSONObject(position).getString("BANKCARD_ID"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        delDialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so the item click handler does not also
                // fire and finish the screen.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_my_bankcard_back:
                finish();
                break;
            case R.id.activity_my_bankcard_add:
                // Started without asking for a result. This screen reloads its own list only in
                // onCreate and after a delete; base_bankcardgetlist is public, so another class
                // can trigger a reload through mybankcardactivity.
                startActivity(new Intent(MyBankcardActivity.this,AddBankCardActivity.class));
                break;
        }
    }

    /**********************************************获取我的银行卡*******************************************************/
    public void base_bankcardgetlist() {
        dia.show();
        RequestParams params=new RequestParams();
        // An empty string is sent as memberid if no USER_ID is stored.
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Ziang",Utils.getrandom()+"");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_bankcardgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获取我的银行卡","卡信息不写入日志");
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    if("200".equals(jsonObject.getString("status"))){
                        // jsonArray must be replaced before the new adapter is set, because the
                        // adapter reads this field instead of holding its own array.
                        jsonArray=jsonObject.getJSONArray("data");
                        MyBankcardAdapter adapter=new MyBankcardAdapter();
                        activity_my_bankcard_lv.setAdapter(adapter);
                        // Picking a card becomes possible only once a 200 response has arrived,
                        // since this listener is attached here.
                        activity_my_bankcard_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent=new Intent();
                                try {
                                    intent.putExtra("bankname",jsonArray.getJSONObject(position).getString("BANKNAME"));
                                    intent.putExtra("name",jsonArray.getJSONObject(position).getString("NAME"));
                                    intent.putExtra("weihao",jsonArray.getJSONObject(position).getString("WEIHAO"));
                                    intent.putExtra("idcard",jsonArray.getJSONObject(position).getString("IDCARD"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Result code 3 with the card's extras reaches the caller's
                                // onActivityResult when this screen was started for a result. A
                                // JSONException leaves the later extras unset, but the screen
                                // still returns the result and finishes.
                                setResult(3,intent);
                                finish();
                            }
                        });
                    }else {
                        // A non-200 response swaps in an empty array and a new adapter, so cards
                        // from an earlier load disappear from the list.
                        jsonArray=new JSONArray();
                        MyBankcardAdapter adapter=new MyBankcardAdapter();
                        activity_my_bankcard_lv.setAdapter(adapter);
                        ToastUtil.showContent(MyBankcardActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog also closes when parsing fails.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-获取我的银行卡",s);
                dia.dismiss();
            }
        });
    }

    /**********************************************删除卡信息*******************************************************/
    private void base_bankcarddel(String bankcard_id) {
        dia.show();
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("bankcardid",bankcard_id);
        params.addQueryStringParameter("Ziang",Utils.getrandom()+"");
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_bankcarddel, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---删除卡信息",responseInfo.result);
                // The dialog is closed before parsing because a successful delete calls
                // base_bankcardgetlist, which shows it again for the reload.
                dia.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    if("200".equals(jsonObject.getString("status"))){
                        ToastUtil.showContent(MyBankcardActivity.this,"删除成功！");
                        base_bankcardgetlist();
                    }else {
                        ToastUtil.showContent(MyBankcardActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-删除卡信息",s);
                dia.dismiss();
            }
        });
    }

    /**********************************************自定义MyBankcardAdapter适配器************************************/
    class MyBankcardAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Counts rows from the shared jsonArray field at call time, not from a copy.
            return jsonArray.length();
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
            // A new row view is inflated on every call; convertView is not reused.
            View inflate=View.inflate(MyBankcardActivity.this, R.layout.mybankcardadapter_item, null);
            ImageView imageView=(ImageView)inflate.findViewById(R.id.mybankcardadapter_item_duihao);
            TextView name=(TextView)inflate.findViewById(R.id.mybankcardadapter_item_name);
            TextView num=(TextView)inflate.findViewById(R.id.mybankcardadapter_item_num);
            try {
                name.setText(jsonArray.getJSONObject(position).getString("BANKNAME"));
                // Shows "尾号：" followed by WEIHAO and " 储蓄卡"; e.g. WEIHAO "1234" gives "尾号：1234
                // 储蓄卡".
                num.setText("尾号："+jsonArray.getJSONObject(position).getString("WEIHAO")+" 储蓄卡");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return inflate;
        }
    }
}
