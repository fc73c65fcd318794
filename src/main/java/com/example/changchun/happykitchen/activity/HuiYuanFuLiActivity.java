/*
 * Shows the dishes of the "会员福利" category fetched from the server and lets a logged-in user add
 * them to or remove them from a shopping cart. onCreate injects the views, shows a loading dialog
 * and requests the list. The list response fills jsondata, and HuiYuanFuLiAAdapter draws one row
 * per entry. Each row's add and remove buttons call the add, change or delete request, and a
 * successful cart request updates the row count, the local counter newsnumbers and
 * MyApplication.SHOPCAR, then calls MyApplication.base_shopcargetlist. onResume re-reads SHOPCAR
 * and rebuilds the adapter, so badges and row counts follow cart changes made on other screens.
 */
package com.example.changchun.happykitchen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.RoundAngleImageView;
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

/**
 * 会员福利
 */
public class HuiYuanFuLiActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Filled by a new HuiYuanFuLiAAdapter each time jsondata is set or the activity resumes with
     * data loaded.
     */
    @ViewInject(R.id.activity_hui_yuan_fu_li_lv)
    ListView activity_hui_yuan_fu_li_lv;
    @ViewInject(R.id.activity_hui_yuan_fu_li_back)
    RelativeLayout activity_hui_yuan_fu_li_back;
    /**
     * Cart badge with the total item count; it is made visible only while newsnumbers is non-zero.
     */
    @ViewInject(R.id.activity_choose_vegetables_cbnum)
    TextView activity_choose_vegetables_cbnum;
    /**
     * Checkout button; it checks for an empty cart and for login before opening the order
     * confirmation screen.
     */
    @ViewInject(R.id.activity_choose_vegetables_buy)
    RelativeLayout activity_choose_vegetables_buy;
    /**
     * Container made visible and animated after a successful add; the ImageView below it receives
     * the added dish's image first.
     */
    @ViewInject(R.id.activity_choose_vegetables_panzi)
    RelativeLayout activity_choose_vegetables_panzi;
    @ViewInject(R.id.activity_choose_vegetables_chai)
    ImageView activity_choose_vegetables_chai;
    /**
     * One loading dialog shared by all four requests; every success and failure callback dismisses
     * it, so it never stays up after a response.
     */
    HttpDialog dia;
    /**
     * Dish entries from the last list response, or an empty array when the status is not "200";
     * null until the first response, which is why onResume checks it before building an adapter.
     */
    JSONArray jsondata;
    /**
     * Local cart item count, copied from MyApplication.SHOPCAR when the object is built and again
     * in onResume; each successful add, change or delete adjusts it by one and writes it back to
     * SHOPCAR.
     */
    int newsnumbers=MyApplication.SHOPCAR;
    /**
     * setStatusBarColor needs API 21, hence the annotation; the list request is started last,
     * after all views and listeners exist.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_yuan_fu_li);
        ViewUtils.inject(this);
        dia=new HttpDialog(this);
        // A dim amount of 0 keeps the screen undarkened behind the dialog, and disabling
        // outside-touch cancel keeps it up until a request callback dismisses it.
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        // With an empty cart the badge is left as the layout defines it.
        if (newsnumbers!=0){
            activity_choose_vegetables_cbnum.setText(newsnumbers+"");
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        }
        //透明状态栏
        Window window = getWindow();
        // Translucent status plus drawing system bar backgrounds with a fully transparent colour
        // lets the layout show through the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#00000000"));
        // The first child of the content frame is the root of the inflated layout; turning off
        // fitsSystemWindows lets it extend under the status bar instead of being padded below it.
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, false);
        }
        activity_hui_yuan_fu_li_back.setOnClickListener(this);
        activity_choose_vegetables_buy.setOnClickListener(this);
        // The category text is sent as the fl query parameter, so it filters the dishes returned.
        base_dishgetlist("会员福利");
    }

    @Override
    public void onClick(View view) {
        // Handles only the back and checkout buttons; the row buttons have their own listeners in
        // the adapter.
        switch (view.getId()){
            case R.id.activity_hui_yuan_fu_li_back:
                finish();
                break;
            case R.id.activity_choose_vegetables_buy:
                // newsnumbers of 0 means nothing is in the cart, so checkout stops with a toast.
                if (newsnumbers==0){
                    ToastUtil.showContent(this,"您还什么都没点！");
                    return;
                }
                if (!Utils.isLogin()){
                    // The right-hand button opens the login screen and the left one just closes
                    // the dialog; checkout is not resumed after login.
                    UIAlertView delDialog = new UIAlertView(this, "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(HuiYuanFuLiActivity.this,LoginActivity.class));
                        }

                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }
                    });
                } else {
                    startActivity(new Intent(this, ConfirmationOforderActivity.class));
                }
                break;
        }
    }

    /**
     * Requests page 1 with 10 dishes for the agent in MyApplication.AGENT_ID and the given
     * category, adding a value from Utils.getrandom as the Halden parameter; the callback replaces
     * jsondata and the adapter.
     */
    private void base_dishgetlist(String fl){
        dia.show();
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("page","1");
        params.addQueryStringParameter("count","10");
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);
        params.addQueryStringParameter("fl",fl);
        params.addQueryStringParameter("Halden",Utils.getrandom()+"");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_dishgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaldenS---获得菜品",responseInfo.result+"");
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    // status is compared as the string "200"; any other value empties the list and
                    // shows the server's msg as a toast.
                    if ("200".equals(json.getString("status"))){
                        jsondata=json.getJSONArray("data");
                        activity_hui_yuan_fu_li_lv.setAdapter(new HuiYuanFuLiAAdapter());
                    } else {
                        jsondata=new JSONArray();
                        activity_hui_yuan_fu_li_lv.setAdapter(new HuiYuanFuLiAAdapter());
                        ToastUtil.showContent(HuiYuanFuLiActivity.this,json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure the list is left unchanged.
                Log.e("HaldenF-获得菜品",s);
                dia.dismiss();
            }
        });
    }

    /**
     * Adapter over jsondata; getItem and getItemId return fixed placeholders, and the listeners
     * read jsondata by position instead.
     */
    class HuiYuanFuLiAAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Throws if jsondata is null, so an adapter is only created once jsondata has been
            // assigned.
            return jsondata.length();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is ignored, so each
            // row's count is rebuilt from MyApplication.jsonarray every time it is drawn.
            View v = View.inflate(HuiYuanFuLiActivity.this, R.layout.huiyuanfuliaadapter_item, null);
            RoundAngleImageView huiyuanfulimg=(RoundAngleImageView)v.findViewById(R.id.huiyuanfuliaadapter_item_img);
            TextView huiyuanfuliname=(TextView)v.findViewById(R.id.huiyuanfuliaadapter_item_name);
            TextView huiyuanfulinum=(TextView)v.findViewById(R.id.huiyuanfuliaadapter_item_num);
            TextView huiyuanfulimoney=(TextView)v.findViewById(R.id.huiyuanfuliaadapter_item_money);
            final TextView choosevegetablesaadapter_item_num=(TextView)v.findViewById(R.id.choosevegetablesaadapter_item_num);
            ImageView huiyuanfuliAdd=(ImageView)v.findViewById(R.id.choosevegetablesaadapter_item_add);
            ImageView huiyuanfuliDel=(ImageView)v.findViewById(R.id.choosevegetablesaadapter_item_del);
            ImageView huiyuanfuliImg=(ImageView)v.findViewById(R.id.choosevegetablesaadapter_shoukong_img);
            try {
                Utils.BJSloadImg(HuiYuanFuLiActivity.this,jsondata.getJSONObject(i).getString("IMAGE"),huiyuanfulimg);
                huiyuanfuliname.setText(jsondata.getJSONObject(i).getString("TITLE"));
                // NUM is shown as the remaining stock, MONEY with a yuan sign.
                huiyuanfulinum.setText("剩余："+jsondata.getJSONObject(i).getString("NUM"));
                huiyuanfulimoney.setText("¥"+jsondata.getJSONObject(i).getString("MONEY"));
                // NUM is compared as the string "0"; when it matches the overlay image is shown,
                // otherwise it is removed from the layout.
                if (jsondata.getJSONObject(i).getString("NUM").equals("0")){
                    huiyuanfuliImg.setVisibility(View.VISIBLE);
                } else {
                    huiyuanfuliImg.setVisibility(View.GONE);
                }
                // show the quantity already in the shopping cart for this dish
                for (int t = 0; t< MyApplication.jsonarray.length(); t++){
                    // A cart entry's DISHID is matched against the row's DISH_ID, and its YL1
                    // becomes the row count; if several entries match the last one wins, and with
                    // no match the count and remove button keep their layout defaults.
                    if (MyApplication.jsonarray.getJSONObject(t).getString("DISHID").equals(jsondata.getJSONObject(i).getString("DISH_ID"))){
                        choosevegetablesaadapter_item_num.setText(MyApplication.jsonarray.getJSONObject(t).getString("YL1"));
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        huiyuanfuliDel.setVisibility(View.VISIBLE);
                    }
                }
                // Tapping the dish image opens FoodDataActivity with the row's DISH_ID as the
                // dishid extra.
                huiyuanfulimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            startActivity(new Intent(HuiYuanFuLiActivity.this, FoodDataActivity.class)
                                    .putExtra("dishid",jsondata.getJSONObject(i).getString("DISH_ID")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                huiyuanfuliAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adding needs a login; otherwise the same login prompt as checkout is
                        // shown and nothing is sent.
                        if (!Utils.isLogin()){
                            UIAlertView delDialog = new UIAlertView(HuiYuanFuLiActivity.this, "温馨提示", "请登录！", "再看看", "登录");
                            delDialog.show();
                            delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {

                                @Override
                                public void doRight() {
                                    delDialog.dismiss();
                                    startActivity(new Intent(HuiYuanFuLiActivity.this, LoginActivity.class));
                                }

                                @Override
                                public void doLeft() {
                                    delDialog.dismiss();
                                }
                            });
                            return;
                        }
                        try {
                            // The row's count TextView and remove button are passed on so the
                            // request callback can update this exact row.
                            base_shopcaradd(jsondata.getJSONObject(i).getString("DISH_ID"),choosevegetablesaadapter_item_num,huiyuanfuliDel,jsondata.getJSONObject(i).getString("IMAGE"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                huiyuanfuliDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The displayed count decides the request: above 1 sends the new quantity,
                        // for example "3" sends num "2"; exactly 1 deletes the cart entry; 0 or
                        // less does nothing.
                        if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString())>1){
                            try {
                                base_shopcarchange(jsondata.getJSONObject(i).getString("DISH_ID"),(Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString())-1)+"",choosevegetablesaadapter_item_num,huiyuanfuliDel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString())==1){
                            // Every cart entry whose DISHID matches this dish triggers its own
                            // delete request by SHOPCAR_ID.
                            for (int k =0; k< MyApplication.jsonarray.length(); k++){
                                try {
                                    if (MyApplication.jsonarray.getJSONObject(k).getString("DISHID").equals(jsondata.getJSONObject(i).getString("DISH_ID"))){
                                        base_shopcardel(MyApplication.jsonarray.getJSONObject(k).getString("SHOPCAR_ID"),choosevegetablesaadapter_item_num,huiyuanfuliDel);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;
        }
    }


    /**
     * Adds one unit of a dish to the member's cart, using USER_ID from preferences; on status
     * "200" it raises the row count and the badge by one, syncs SHOPCAR and plays the plate
     * animation with the dish image.
     */
    private void base_shopcaradd(String dishid, final TextView huiyuanfulinum2, final ImageView huiyuanfuliDel, final String image){
        dia.show();
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("dishid",dishid);
        params.addQueryStringParameter("Halden",Utils.getrandom()+"");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcaradd, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaldenS---添加菜品",responseInfo.result+"");
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    if ("200".equals(json.getString("status"))){
                        huiyuanfuliDel.setVisibility(View.VISIBLE);
                        huiyuanfulinum2.setVisibility(View.VISIBLE);
                        activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
                        // The new count is derived from the displayed text, for example a row
                        // showing "2" becomes "3".
                        huiyuanfulinum2.setText(""+(Integer.valueOf(huiyuanfulinum2.getText().toString())+1));
                        Log.e("Halden9527",""+newsnumbers);
                        // newsnumbers goes up by one per successful add, for example 5 to 6, and
                        // is written to SHOPCAR so other screens and onResume see the new total.
                        newsnumbers=newsnumbers+1;
                        activity_choose_vegetables_cbnum.setText(newsnumbers+"");
                        MyApplication.SHOPCAR=newsnumbers;
                        MyApplication.base_shopcargetlist();
                        activity_choose_vegetables_panzi.setVisibility(View.VISIBLE);
                        // The image is loaded into the small ImageView before the container
                        // animation starts, so the animation shows the added dish.
                        Utils.BJSloadImg(HuiYuanFuLiActivity.this,image,activity_choose_vegetables_chai);
                        MyApplication.animatorStyleOne(activity_choose_vegetables_panzi);
                    } else {
                        // On a non-200 status nothing local changes; only msg is shown.
                        ToastUtil.showContent(HuiYuanFuLiActivity.this,json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("HaldenF-添加菜品",s);
                dia.dismiss();
            }
        });
    }

    /**
     * Sets the member's quantity of a dish to num, an absolute value computed by the remove
     * button; on success the UI counts are each lowered by one.
     */
    private void base_shopcarchange(String dishid, String num, final TextView huiyuanfulinum2, final ImageView huiyuanfuliDel){
        dia.show();
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("dishid",dishid);
        params.addQueryStringParameter("num",num);
        params.addQueryStringParameter("Halden",Utils.getrandom()+"");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcarchange, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaldenS---修改菜品",responseInfo.result+"");
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    if ("200".equals(json.getString("status"))){
                        // A row showing "1" before the decrement is about to reach 0, so its count
                        // and remove button are hidden; for example "2" becomes "1" and stays
                        // visible.
                        if (huiyuanfulinum2.getText().toString().equals("1")){
                            huiyuanfuliDel.setVisibility(View.GONE);
                            huiyuanfulinum2.setVisibility(View.GONE);
                        }
                        // A row already showing "0" is not lowered, so the row count never goes
                        // negative.
                        if (huiyuanfulinum2.getText().toString().equals("0")){

                        } else
                            huiyuanfulinum2.setText(""+(Integer.valueOf(huiyuanfulinum2.getText().toString())-1));
                        // The badge is hidden when the total drops from 1 to 0 rather than showing
                        // "0"; otherwise it shows the new total, for example 4 becomes 3.
                        if (newsnumbers==1){
                            newsnumbers=newsnumbers-1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        } else {
                            newsnumbers=newsnumbers-1;
                            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        }
                        // The lowered total is written back so SHOPCAR matches what this screen
                        // shows.
                        MyApplication.SHOPCAR=newsnumbers;
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(HuiYuanFuLiActivity.this,json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("HaldenF-修改菜品",s);
                dia.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (jsondata!=null){
            // A new adapter redraws every row, and each row re-reads its count from
            // MyApplication.jsonarray.
            activity_hui_yuan_fu_li_lv.setAdapter(new HuiYuanFuLiAAdapter());
        }
        // The shared total may have changed on another screen, so the local counter is reset from
        // it before the badge is redrawn.
        newsnumbers=MyApplication.SHOPCAR;
        if (newsnumbers!=0){
            activity_choose_vegetables_cbnum.setText(MyApplication.SHOPCAR+"");
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        } else {
            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
        }
    }

    /**
     * Removes one cart entry by its SHOPCAR_ID, used when the row count is 1; on success the row
     * updates like a quantity change, so "1" is hidden and becomes "0", and the total badge drops
     * by one.
     */
    private void base_shopcardel(String shopcarid, final TextView huiyuanfulinum2, final ImageView huiyuanfuliDel){
        dia.show();
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("shopcarid",shopcarid);
        params.addQueryStringParameter("Halden",Utils.getrandom()+"");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcardel, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaldenS---删除购物车",responseInfo.result+"");
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    if ("200".equals(json.getString("status"))){
                        if (huiyuanfulinum2.getText().toString().equals("1")){
                            huiyuanfuliDel.setVisibility(View.GONE);
                            huiyuanfulinum2.setVisibility(View.GONE);
                        }
                        // A "0" row is left at "0", as in the change callback.
                        if (huiyuanfulinum2.getText().toString().equals("0")){

                        } else
                            huiyuanfulinum2.setText(""+(Integer.valueOf(huiyuanfulinum2.getText().toString())-1));
                        // The badge hides when the last item is removed, as in the change
                        // callback.
                        if (newsnumbers==1){
                            newsnumbers=newsnumbers-1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        } else {
                            newsnumbers=newsnumbers-1;
                            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        }
                        // The shared total is kept in step with the local counter after the
                        // delete.
                        MyApplication.SHOPCAR=newsnumbers;
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(HuiYuanFuLiActivity.this,json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed delete leaves the row and badge unchanged.
                Log.e("HaldenF-删除购物车",s);
                dia.dismiss();
            }
        });
    }
}
