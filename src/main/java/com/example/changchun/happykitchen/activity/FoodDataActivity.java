/*
 * Shows one dish's detail page and lets the user change how many of it are in the cart. onCreate
 * fills the quantity from the shared MyApplication.jsonarray, then starts two GET requests:
 * base_dishfind fills the text, rating, comment-tab labels and banner, and base_commentgetlist
 * fills the comment list. The add and minus buttons call base_shopcaradd, base_shopcarchange or
 * base_shopcardel. On success these adjust the on-screen quantity and the badge counter
 * newsnumbers, copy it into MyApplication.SHOPCAR and refresh the app's cart list. bananer is set
 * only by the detail response, so the banner and the add animation both depend on that request
 * finishing first.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.img.ImagePagerActivity;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.CircularImage;
import com.example.changchun.happykitchen.view.NoScrollGridView;
import com.example.changchun.happykitchen.view.NoScrollListView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 菜品详情
 */
public class FoodDataActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * View fields filled by ViewUtils.inject in onCreate. They stay null until that call, so
     * nothing may touch them earlier.
     */
    @ViewInject(R.id.activity_food_data_rpv)
    RollPagerView activity_food_data_rpv;
    @ViewInject(R.id.activity_food_data_back)
    ImageView activity_food_data_back;
    @ViewInject(R.id.activity_food_data_share)
    ImageView activity_food_data_share;
    @ViewInject(R.id.activity_food_data_title)
    TextView activity_food_data_title;
    @ViewInject(R.id.activity_food_data_content)
    TextView activity_food_data_content;
    @ViewInject(R.id.activity_food_data_xsl)
    TextView activity_food_data_xsl;
    @ViewInject(R.id.activity_food_data_money)
    TextView activity_food_data_money;
    @ViewInject(R.id.activity_food_data_pj)
    LinearLayout activity_food_data_pj;
    /**
     * Bottom buy bar. A click opens the order confirmation screen only when Utils.isLogin() is
     * true; otherwise it shows the login prompt.
     */
    @ViewInject(R.id.activity_food_data_buy)
    RelativeLayout activity_food_data_buy;
    //评论右侧的综合评论
    @ViewInject(R.id.activity_food_data_comments)
    TextView activity_food_data_comments;
    //评论右侧的好评
    @ViewInject(R.id.activity_food_data_goodcom)
    TextView activity_food_data_goodcom;
    //评论右侧的差评
    @ViewInject(R.id.activity_food_data_badcom)
    TextView activity_food_data_badcom;
    //评论右侧的有图
    @ViewInject(R.id.activity_food_data_hasimage)
    TextView activity_food_data_hasimage;
    /**
     * Comment list. Each base_commentgetlist response replaces its adapter, which is how the four
     * filter tabs swap contents.
     */
    @ViewInject(R.id.activity_food_data_nsv)
    NoScrollListView activity_food_data_nsv;
    /**
     * Minus, quantity and plus controls for this dish. The quantity TextView's text is parsed as
     * an integer on each change, so it must always hold a number.
     */
    @ViewInject(R.id.choosevegetablesaadapter_item_del)
    ImageView choosevegetablesaadapter_item_del;
    @ViewInject(R.id.choosevegetablesaadapter_item_num)
    TextView choosevegetablesaadapter_item_num;
    @ViewInject(R.id.choosevegetablesaadapter_item_add)
    ImageView choosevegetablesaadapter_item_add;

    /**
     * Plate overlay and its image, used only for the add-to-cart animation, plus the badge showing
     * the total cart count held in newsnumbers.
     */
    @ViewInject(R.id.activity_choose_vegetables_panzi)
    RelativeLayout activity_choose_vegetables_panzi;
    @ViewInject(R.id.activity_choose_vegetables_chai)
    ImageView activity_choose_vegetables_chai;
    @ViewInject(R.id.activity_choose_vegetables_cbnum)
    TextView activity_choose_vegetables_cbnum;
    /**
     * Banner image URLs, split on commas from the detail response's IMAGE field. It stays null
     * until base_dishfind succeeds.
     */
    String[] bananer;
    /**
     * Loading dialog. Every request method shows it first and dismisses it in both onSuccess and
     * onFailure.
     */
    HttpDialog dia;

    /**
     * Comment counts as strings from the detail response, used for the tab labels and passed on to
     * FoodPJActivity. They are null until the detail request succeeds.
     */
    String GOODCOM, COMMENTS, BADCOM, HASIMAGE;
    /**
     * Local copy of the cart total, read from MyApplication.SHOPCAR when the instance is created.
     * The cart callbacks change it and write it back; onResume reloads it.
     */
    int newsnumbers = MyApplication.SHOPCAR;

    /**
     * setStatusBarColor exists only from API 21, hence the LOLLIPOP requirement on the whole
     * method.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_data);
        ViewUtils.inject(this);
        // A dim amount of 0 keeps the page behind the loading dialog undimmed. Touches outside do
        // not cancel the dialog, so it closes only through dismiss.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);

        // Makes the status bar transparent and drawn over the page. Turning off fitsSystemWindows
        // on the root child lets the banner reach the top edge instead of being padded below the
        // bar.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#00000000"));
        ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }

        // This activity is the single click handler for all buttons, and onClick routes by view
        // id.
        activity_food_data_back.setOnClickListener(this);
        activity_food_data_pj.setOnClickListener(this);
        activity_food_data_buy.setOnClickListener(this);
        choosevegetablesaadapter_item_add.setOnClickListener(this);
        choosevegetablesaadapter_item_del.setOnClickListener(this);
        activity_food_data_share.setOnClickListener(this);

        // The four comment filter tabs: all, good, bad and with images.
        activity_food_data_comments.setOnClickListener(this);
        activity_food_data_goodcom.setOnClickListener(this);
        activity_food_data_badcom.setOnClickListener(this);
        activity_food_data_hasimage.setOnClickListener(this);

        // Only visibility is set here. The badge text is written in onResume, which the lifecycle
        // always runs after onCreate.
        if (newsnumbers != 0) {
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        }

        //显示数量
        for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
            try {
                // Looks for this dish in the shared cart array by DISHID. If it is found, YL1 is
                // shown as its quantity and the minus control appears; if not, the layout defaults
                // stay.
                if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(getIntent().getStringExtra("dishid"))) {
                    choosevegetablesaadapter_item_num.setText(MyApplication.jsonarray.getJSONObject(i).getString("YL1"));
                    choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                    choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both requests start at once. The comment list opens on type 0 (all), matching the tab
        // highlighted by default.
        base_dishfind(getIntent().getStringExtra("dishid"));
        base_commentgetlist(getIntent().getStringExtra("dishid"), 0);
    }

    /**
     * 设置轮播图
     */
    private void rollPagerView() {
        // The banner advances every 4000 ms with a 500 ms transition. The adapter reads bananer,
        // so this must run only after bananer is set.
        activity_food_data_rpv.setPlayDelay(4000);
        activity_food_data_rpv.setAnimationDurtion(500);
        activity_food_data_rpv.setAdapter(new rollViewpagerAdapter());
        activity_food_data_rpv.setHintView(new ColorPointHintView(this, Color.parseColor("#0099ff"), Color.WHITE));

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each comment tab restyles all four tabs and then reloads the list
        // with its own type code.
        switch (v.getId()) {
            case R.id.activity_food_data_share:
                Utils.showShare(this);
                break;
            case R.id.activity_food_data_back:
                finish();
                break;
            case R.id.choosevegetablesaadapter_item_del:
                // Decrement path. Above 1, the new count is sent to base_shopcarchange; for
                // example, text "3" sends "2". At exactly 1, the cart row is deleted instead.
                if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) > 1) {
                    base_shopcarchange(getIntent().getStringExtra("dishid"),
                            (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "",
                            choosevegetablesaadapter_item_del,
                            choosevegetablesaadapter_item_num);
                } else {
                    if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) == 1) {
                        // Deletion needs the cart row's SHOPCAR_ID, not the dish id, so the shared
                        // array is searched for the entry matching DISHID.
                        for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
                            try {
                                if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(getIntent().getStringExtra("dishid"))) {
                                    base_shopcardel(MyApplication.jsonarray.getJSONObject(i).getString("SHOPCAR_ID"), choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                break;
            case R.id.choosevegetablesaadapter_item_add:
                // Adding requires login. Without it, a dialog offers to stay or to open
                // LoginActivity; the right button does the latter.
                if (!Utils.isLogin()) {
                    final UIAlertView delDialog = new UIAlertView(this, "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(FoodDataActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    base_shopcaradd(getIntent().getStringExtra("dishid"), choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num);
                }
                break;
            case R.id.activity_food_data_pj:
                // Opens the full review page, forwarding the dish id and the four counts from the
                // detail response. Before that response arrives, the counts are null.
                startActivity(new Intent(this, FoodPJActivity.class)
                        .putExtra("dishid", getIntent().getStringExtra("dishid"))
                        .putExtra("GOODCOM", GOODCOM)
                        .putExtra("COMMENTS", COMMENTS)
                        .putExtra("BADCOM", BADCOM)
                        .putExtra("HASIMAGE", HASIMAGE)
                );
                break;
            case R.id.activity_food_data_comments:
                // The selected tab gets the button_shape_cricle_dian background and white text;
                // the others get their normal shapes and black text. The bad tab's normal shape
                // differs from the other three.
                activity_food_data_comments.setBackgroundResource(R.drawable.button_shape_cricle_dian);
                activity_food_data_goodcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_badcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qiangjuhuang);
                activity_food_data_hasimage.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);

                activity_food_data_comments.setTextColor(Color.parseColor("#ffffff"));
                activity_food_data_goodcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_badcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_hasimage.setTextColor(Color.parseColor("#000000"));

                base_commentgetlist(getIntent().getStringExtra("dishid"), 0);
                break;
            // Same restyle pattern as the all tab, with type 1 sent to the server.
            case R.id.activity_food_data_goodcom:

                activity_food_data_comments.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_goodcom.setBackgroundResource(R.drawable.button_shape_cricle_dian);
                activity_food_data_badcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qiangjuhuang);
                activity_food_data_hasimage.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);

                activity_food_data_comments.setTextColor(Color.parseColor("#000000"));
                activity_food_data_goodcom.setTextColor(Color.parseColor("#ffffff"));
                activity_food_data_badcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_hasimage.setTextColor(Color.parseColor("#000000"));

                base_commentgetlist(getIntent().getStringExtra("dishid"), 1);
                break;
            // Same pattern, type 2.
            case R.id.activity_food_data_badcom:

                activity_food_data_comments.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_goodcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_badcom.setBackgroundResource(R.drawable.button_shape_cricle_dian);
                activity_food_data_hasimage.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);

                activity_food_data_comments.setTextColor(Color.parseColor("#000000"));
                activity_food_data_goodcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_badcom.setTextColor(Color.parseColor("#ffffff"));
                activity_food_data_hasimage.setTextColor(Color.parseColor("#000000"));

                base_commentgetlist(getIntent().getStringExtra("dishid"), 2);
                break;
            // Same pattern, type 3.
            case R.id.activity_food_data_hasimage:

                activity_food_data_comments.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_goodcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_badcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qiangjuhuang);
                activity_food_data_hasimage.setBackgroundResource(R.drawable.button_shape_cricle_dian);

                activity_food_data_comments.setTextColor(Color.parseColor("#000000"));
                activity_food_data_goodcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_badcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_hasimage.setTextColor(Color.parseColor("#ffffff"));

                base_commentgetlist(getIntent().getStringExtra("dishid"), 3);
                break;
            case R.id.activity_food_data_buy:
                // The same login gate as the add button protects the order screen.
                if (!Utils.isLogin()) {
                    //判断是否登录
                    final UIAlertView delDialog = new UIAlertView(this, "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(FoodDataActivity.this, LoginActivity.class));
                        }
                    });
                } else {
                    startActivity(new Intent(this, ConfirmationOforderActivity.class));
                }

                break;
        }
    }

    /**
     * Opens the full-screen image viewer with the URL list and the index to start on.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    //获得菜品详细
    private void base_dishfind(String dishid) {
        // Loads the dish detail. Any status other than "200" leaves the page as laid out, and the
        // dialog is still dismissed.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("dishid", dishid);
        // Each request adds a "Ziang" parameter holding a value from Utils.getrandom.
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_dishfind, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获得菜品详细", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only a "200" status string counts as success. All displayed fields are read
                    // from the nested "data" object.
                    if ("200".equals(jsonObject.getString("status"))) {
                        activity_food_data_title.setText(jsonObject.getJSONObject("data").getString("TITLE"));
                        activity_food_data_content.setText(jsonObject.getJSONObject("data").getString("CONTENT"));

                        activity_food_data_money.setText("¥" + jsonObject.getJSONObject("data").getString("MONEY"));

                        GOODCOM = jsonObject.getJSONObject("data").getString("GOODCOM");
                        COMMENTS = jsonObject.getJSONObject("data").getString("COMMENTS");
                        BADCOM = jsonObject.getJSONObject("data").getString("BADCOM");
                        HASIMAGE = jsonObject.getJSONObject("data").getString("HASIMAGE");


                        activity_food_data_comments.setText("全部" + COMMENTS);
                        activity_food_data_goodcom.setText("好评" + GOODCOM);
                        activity_food_data_badcom.setText("差评" + BADCOM);
                        activity_food_data_hasimage.setText("有图" + HASIMAGE);

                        // With zero comments the rating shows as 100% and no division happens.
                        // Otherwise the good ratio is rounded half-up to two decimals; for
                        // example, GOODCOM 7 and COMMENTS 9 give 0.7777…, then 77.777…, then
                        // 77.78, shown as "好评77.78%".
                        if (jsonObject.getJSONObject("data").getString("COMMENTS").equals("0")) {
                            activity_food_data_xsl.setText("月售" + jsonObject.getJSONObject("data").getString("SALE") + "  好评100%");
                        } else { //计算好评率
                            double goodRatio = jsonObject.getJSONObject("data").getDouble("GOODCOM") / jsonObject.getJSONObject("data").getDouble("COMMENTS");
                            BigDecimal bigDecimal = new BigDecimal(goodRatio * 100);
                            double res = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            activity_food_data_xsl.setText("月售" + jsonObject.getJSONObject("data").getString("SALE") + "  好评" + res + "%");
                        }

                        // bananer must be assigned before rollPagerView, because the pager adapter
                        // reads its length and entries.
                        bananer = jsonObject.getJSONObject("data").getString("IMAGE").split(",");
                        rollPagerView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after both success and JSON errors, so the dialog closes in every
                // response case.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-获得菜品详细", s);
                dia.dismiss();
            }
        });
    }

    //添加菜品 base_shopcaradd
    private void base_shopcaradd(String dishid, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num) {
        // Adds one unit of the dish for the member id stored under USER_ID in preferences. The
        // server decides the new quantity; the UI only adds 1 locally.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("dishid", dishid);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcaradd, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---添加菜品", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // On success the minus and quantity controls and the badge are made visible,
                    // since this may be the first unit.
                    if ("200".equals(jsonObject.getString("status"))) {
                        choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);

                        activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);

                        // The quantity text goes up by one; for example, "0" becomes "1".
                        choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) + 1) + "");

                        // The local total and MyApplication.SHOPCAR are kept equal. Other screens
                        // read the shared value, and onResume copies it back here.
                        newsnumbers = newsnumbers + 1;
                        activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        MyApplication.SHOPCAR = newsnumbers;
                        MyApplication.base_shopcargetlist();

                        activity_choose_vegetables_panzi.setVisibility(View.VISIBLE);
                        // Animates the plate overlay using the first banner image, so the detail
                        // response must have filled bananer first.
                        Utils.BJSloadImg(FoodDataActivity.this, bananer[0], activity_choose_vegetables_chai);
                        MyApplication.animatorStyleOne(activity_choose_vegetables_panzi);
                    } else {
                        ToastUtil.showContent(FoodDataActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-添加菜品", s);
                dia.dismiss();
            }
        });
    }

    //更改菜品 base_shopcarchange
    private void base_shopcarchange(String dishid, String num, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num) {
        // Sets the dish's cart quantity to num, which the caller has already computed as the
        // current value minus one.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("dishid", dishid);
        params.addQueryStringParameter("num", num);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcarchange, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---修改菜品", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // The checks run on the text from before the decrement. A prior "1" hides
                        // the controls, and any value except "0" drops by one; for example, "3"
                        // becomes "2".
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")) {
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);
                        }
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0")) {
                            choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "");
                        }
                        // When the total falls from 1 to 0, the badge is hidden rather than
                        // showing 0. Otherwise the badge shows the new total.
                        if (newsnumbers == 1) {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        } else {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        }
                        // The decremented total is written back and the shared cart list is
                        // refreshed, as in the add path.
                        MyApplication.SHOPCAR = newsnumbers;
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(FoodDataActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-修改菜品", s);
                dia.dismiss();
            }
        });
    }

    //删除购物车 base_shopcardel
    private void base_shopcardel(String shopcarid, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num) {
        // Removes the whole cart row identified by shopcarid. The caller uses this only when the
        // quantity is 1, so the UI update mirrors a decrement from 1 to 0.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("shopcarid", shopcarid);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcardel, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---删除购物车", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The same local update as base_shopcarchange: the controls hide at "1", the
                    // count drops by one and the badge is adjusted or hidden.
                    if ("200".equals(jsonObject.getString("status"))) {
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")) {
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);
                        }
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0")) {
                            choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "");
                        }
                        if (newsnumbers == 1) {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        } else {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        }
                        MyApplication.SHOPCAR = newsnumbers;
                        // Refreshes the app-level cart data so MyApplication.jsonarray reflects
                        // the deletion.
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(FoodDataActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-删除购物车", s);
                dia.dismiss();
            }
        });
    }

    /**
     * Runs after onCreate and after returning from other screens. It re-reads the shared cart
     * array and MyApplication.SHOPCAR so this page matches any changes made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Like onCreate, this sets the quantity from YL1 only when the dish is found. If the dish
        // is absent, the previous text and visibility are left as they were.
        for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
            try {
                if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(getIntent().getStringExtra("dishid"))) {
                    choosevegetablesaadapter_item_num.setText(MyApplication.jsonarray.getJSONObject(i).getString("YL1"));

                    choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                    choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The badge text is written here, and it is hidden when the total is 0.
        newsnumbers = MyApplication.SHOPCAR;
        if (newsnumbers != 0) {
            activity_choose_vegetables_cbnum.setText(MyApplication.SHOPCAR + "");
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        } else {
            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
        }
    }

    //获得评论列表 base_commentgetlist
    private void base_commentgetlist(String dishid, int type) {
        // Fetches comments of the given type. The type codes are 0 all, 1 good, 2 bad and 3 with
        // images, as sent by the tabs.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("dishid", dishid);
        params.addQueryStringParameter("type", type + "");
        // Only the first page of up to 20 comments is requested; there is no paging.
        params.addQueryStringParameter("page", 1 + "");
        params.addQueryStringParameter("count", 20 + "");
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_commentgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获得评论", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // A new adapter is built from the "data" array on every success, replacing
                        // the previous list.
                        activity_food_data_nsv.setAdapter(new PLAnswerAdapter(jsonObject.getJSONArray("data")));
                    } else {
                        // A non-"200" status shows an empty list, so a tab with no matches does
                        // not keep showing the previous tab's comments.
                        activity_food_data_nsv.setAdapter(new PLAnswerAdapter(new JSONArray()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-获得评论", s);
                dia.dismiss();
            }
        });
    }


    /**
     * Adapter for comment rows, backed directly by the JSON array from the server. getItem and
     * getItemId return fixed values and are not used for lookups.
     */
    class PLAnswerAdapter extends BaseAdapter {

        JSONArray data;

        public PLAnswerAdapter(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // One row per JSON object in the array. The empty array from the failure branch shows
            // no rows.
            return data.length();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row is built
            // fresh.
            convertView = View.inflate(FoodDataActivity.this, R.layout.planswer_item, null);
            CircularImage look_item_pic = (CircularImage) convertView.findViewById(R.id.look_item_pic);
            TextView look_item_username = (TextView) convertView.findViewById(R.id.look_item_username);
            TextView comment_itme_time = convertView.findViewById(R.id.comment_itme_time);
            TextView comment_itme_content = convertView.findViewById(R.id.comment_itme_content);
            NoScrollGridView planswer_item_nsgv = convertView.findViewById(R.id.planswer_item_nsgv);
            try {
                Utils.BJSloadImg(FoodDataActivity.this, data.getJSONObject(position).getString("AVATAR"), look_item_pic);
                look_item_username.setText(data.getJSONObject(position).getString("NICK"));
                comment_itme_time.setText(data.getJSONObject(position).getString("CREATED"));
                comment_itme_content.setText(data.getJSONObject(position).getString("PINGLUN"));
                // An empty PINGLUN field is shown as the placeholder "默认评价" instead of a blank
                // line.
                if (data.getJSONObject(position).getString("PINGLUN").equals("")) {
                    comment_itme_content.setText("默认评价");
                } else {
                    comment_itme_content.setText(data.getJSONObject(position).getString("PINGLUN"));
                }

                // Comment images come as one comma-separated string; an empty value means no grid
                // adapter is set.
                if (!data.getJSONObject(position).getString("PLIMAGE").equals("")) {
                    planswer_item_nsgv.setAdapter(new TentativeMoreAdapter(data.getJSONObject(position).getString("PLIMAGE").split(",")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Grid adapter showing one comment's image URLs. A tap opens only the tapped image in the
     * image viewer.
     */
    class TentativeMoreAdapter extends BaseAdapter {
        String[] avatars;

        public TentativeMoreAdapter(String[] avatars) {
            this.avatars = avatars;
        }

        @Override
        public int getCount() {
            return avatars.length;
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder hodle;
            // Reuses a recycled cell when one is supplied, taking its views from the ViewHolder in
            // its tag. Otherwise a cell is inflated and the views are cached.
            if (convertView != null) {
                hodle = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(FoodDataActivity.this, R.layout.xx_tiem, null);
                hodle = new ViewHolder();
                hodle.tentative_more_img = convertView.findViewById(R.id.tentative_more_img);
                hodle.tentative_gif_img = convertView.findViewById(R.id.tentative_gif_img);
                convertView.setTag(hodle);
            }
            Utils.BJSloadImg(FoodDataActivity.this, avatars[position], hodle.tentative_more_img);
            // Builds a one-element list with the tapped URL, so the viewer opens at index 0 with
            // just that image.
            hodle.tentative_more_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(avatars[position]);
                    imageBrower(0, strings);
                }
            });
            return convertView;
        }
    }

    /**
     * Holder cached in a grid cell's tag. The grid adapter assigns only tentative_more_img and
     * tentative_gif_img.
     */
    class ViewHolder {
        //ico
        CircularImage look_item_pic;
        //nick
        TextView look_item_username;
        //关注
        TextView guangchang_item_guanzhu;
        //描述
        TextView look_item_describe;
        //内容
        TextView look_item_content;
        //标签
        NoScrollGridView look_item_sg;
        //IC
        ImageView guanchang_ic;
        //赞
        TextView look_item_zan;
        //评论
        TextView look_item_pl;
        //悬赏
        TextView look_item_attention;
        //点赞整个布局
        RelativeLayout look_item_zan_ll;
        //分享
        TextView look_item_share;
        //GIF标识
        TextView tentative_gif_img;
        //图片
        ImageView tentative_more_img;
    }

    /**
     * Banner adapter: one CENTER_CROP ImageView per URL in bananer, loaded through
     * Utils.BJSloadImg.
     */
    private class rollViewpagerAdapter extends StaticPagerAdapter {
        @Override
        public View getView(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Utils.BJSloadImg(FoodDataActivity.this, bananer[position], imageView);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }

        @Override
        public int getCount() {
            // The page count is the number of comma-separated entries in IMAGE. For example,
            // "a,b,c" gives 3 pages.
            return bananer.length;
        }
    }
}
