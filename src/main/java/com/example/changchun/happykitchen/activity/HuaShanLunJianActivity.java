/*
 * Shows an auto-advancing banner and a ranked dish list for the "华山论剑" category, and lets a
 * logged-in user add dishes to a server-side shopping cart or remove them. onCreate fires two GET
 * requests. The banner response builds the pager pages, the dot indicators and a TimeCount that
 * moves the pager every five seconds. The dish response fills jsondata and installs the list
 * adapter. Each row's plus and minus buttons call base_shopcaradd, base_shopcarchange or
 * base_shopcardel, whose success handlers update the row count, the local total newsnumbers and
 * MyApplication.SHOPCAR, then ask MyApplication to reload its cart list. onResume rebuilds the
 * list and the badge from that shared state, so cart changes made on other screens show up here.
 */
package com.example.changchun.happykitchen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.bean.FixedSpeedScroller;
import com.example.changchun.happykitchen.bean.ViewPagerAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华山论剑
 */
public class HuaShanLunJianActivity extends AppCompatActivity implements View.OnClickListener {
    //标题
    @ViewInject(R.id.activity_hua_shan_lun_jian_back)
    RelativeLayout activity_hua_shan_lun_jian_back;
    /**
     * Receives a new HuaShanLunJianAAdapter each time dish data arrives and again on every
     * onResume once jsondata is set.
     */
    @ViewInject(R.id.activity_hui_yuan_fu_li_lv)
    ListView activity_hui_yuan_fu_li_lv;
    @ViewInject(R.id.activity_choose_vegetables_buy)
    RelativeLayout activity_choose_vegetables_buy;
    @ViewInject(R.id.activity_choose_vegetables_cbnum)
    TextView activity_choose_vegetables_cbnum;  //购物车数量
    /**
     * Pages come from rollPagerViewSet, one per banner entry, and TimeCount advances them.
     */
    @ViewInject(R.id.curriculum_title_mv)
    ViewPager rollPagerView;
    /**
     * Hidden until a dish is added successfully; it is then made visible and animated with the
     * dish image loaded into the chai view.
     */
    @ViewInject(R.id.activity_choose_vegetables_panzi)
    RelativeLayout activity_choose_vegetables_panzi;  //盘子
    @ViewInject(R.id.activity_choose_vegetables_chai)
    ImageView activity_choose_vegetables_chai;  //筷子
    /**
     * 加载框
     */
    HttpDialog dia;
    /**
     * Created only after a banner response with status "200", so it stays null otherwise, which is
     * why onDestroy checks it.
     */
    private TimeCount time;
    /**
     * Local copy of the cart total. It is read from MyApplication.SHOPCAR when the instance is
     * built and again in onResume, and written back after every successful cart call so the two
     * stay in step.
     */
    int newsnumbers = MyApplication.SHOPCAR;   //接收购物车的数量
    /**
     * bannerarray holds the banner "data" array and jsondata holds the dish array; jsondata stays
     * null until the first dish response, which onResume checks before creating an adapter.
     */
    JSONArray bannerarray, jsondata;
    private List<View> viewList;
    private ViewGroup group;
    private ImageView imageView;
    /**
     * One dot per banner entry, indexed like the pager pages, so getCurrentItem() selects the dot
     * to highlight.
     */
    private ImageView[] imageViews;
    RelativeLayout vpLayout;
    FixedSpeedScroller mScroller;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ViewUtils.inject so that every @ViewInject field
        // resolves against the inflated layout; the listeners set below depend on those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hua_shan_lun_jian);
        ViewUtils.inject(this);
        //实例化加载框并且设置背景不变不可取消
        dia = new HttpDialog(this);
        // A zero dim amount leaves the screen behind the loading dialog undimmed, and with outside
        // taps ignored the dialog closes only when a request callback dismisses it.
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        //绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(Color.parseColor("#0099ff"));

        // These two views are looked up directly rather than injected; group later receives the
        // dot indicators from initPointer.
        vpLayout = (RelativeLayout) findViewById(R.id.vp_layout);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        activity_hua_shan_lun_jian_back.setOnClickListener(this);
        activity_choose_vegetables_buy.setOnClickListener(this);
        // The badge is made visible only for a non-zero total; a zero total leaves its layout
        // visibility unchanged.
        if (newsnumbers != 0) {
            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        }
        /**
         * 轮播图
         */
        base_adgetlist();
        //菜品列表
        base_dishgetlist("华山论剑");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_choose_vegetables_buy:
                // Checks run in order: an empty cart shows a toast, then a logged-out user gets a
                // dialog whose right button opens LoginActivity. Only a non-empty cart with a
                // logged-in user reaches the order screen.
                if (newsnumbers == 0) {
                    ToastUtil.showContent(this, "您还什么都没点！");
                    return;
                }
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
                            startActivity(new Intent(HuaShanLunJianActivity.this, LoginActivity.class));
                        }
                    });
                    return;
                }
                /**
                 * 跳转到提交订单
                 */
                startActivity(new Intent(this, ConfirmationOforderActivity.class));
                break;
            case R.id.activity_hua_shan_lun_jian_back:
                // Back closes this screen; the TimeCount is cancelled in onDestroy.
                finish();
                break;
        }
    }

    /**
     * 轮播
     */
    private void rollPagerViewSet() {
        // 添加View
        viewList = new ArrayList<>();
        // One page per banner entry, with the entry's "IMAGE" string handed to Utils.BJSloadImg. A
        // missing IMAGE key is only logged, and the page is still added, so page indices stay
        // aligned with bannerarray and with the dots.
        for (int i = 0; i < bannerarray.length(); i++) {
            //填充布局
            View view = View.inflate(HuaShanLunJianActivity.this, R.layout.item_viewpager, null);
            RoundAngleImageView iv_icon = (RoundAngleImageView) view.findViewById(R.id.iv_icon);
            //加载图片
            try {
                Utils.BJSloadImg(HuaShanLunJianActivity.this, bannerarray.getJSONObject(i).getString("IMAGE"), iv_icon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            // 将填充好的View添加到需要填充的位置
            viewList.add(i, view);
        }
        rollPagerView.setCurrentItem(0);
        //设置轮播图
        rollPagerView.setAdapter(new ViewPagerAdapter(viewList, rollPagerView));
        rollPagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Repaints the dots while the pager scrolls: the dot at getCurrentItem() gets the
                // blue drawable and every other index the translucent-white one. With three
                // banners and current item 1, dot 1 is blue and dots 0 and 2 are white.
                for (int j = 0; j < imageViews.length; j++) {
                    imageViews[rollPagerView.getCurrentItem()].setBackgroundResource(
                            R.drawable.button_shape_half_blue_jiushicricle);
                    if (rollPagerView.getCurrentItem() != j) {
                        imageViews[j].setBackgroundResource(
                                R.drawable.button_shape_half_toumingwhite_jiushicricle);
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // 100000000 ms total with a 5000 ms interval gives 20000 ticks, about 27.8 hours of
        // rotation, before onFinish, which does nothing.
        time = new TimeCount(100000000, 5000);
        // initPointer must run before time.start(), because both onTick and onPageScrolled index
        // into imageViews.
        initPointer();
        time.start();
    }

    /**
     * 初始化指示器
     */
    private void initPointer() {
        // The array is sized to the banner count, so dots and pages correspond one to one.
        imageViews = new ImageView[bannerarray.length()];
        for (int i = 0; i < imageViews.length; i++) {
            imageView = new ImageView(HuaShanLunJianActivity.this);
            // The LinearLayout params set below replace these, so each dot ends up 60 by 20 pixels
            // with 15-pixel left and right margins.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(60, 20));
            imageView.setPadding(20, 0, 20, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(60, 20);
            lp.setMargins(15, 0, 15, 0);
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;
            // The first dot starts blue to match page 0, which is set before the timer starts.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.button_shape_half_blue_jiushicricle);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.button_shape_half_toumingwhite_jiushicricle);
            }
            group.addView(imageViews[i]);
        }
    }

    /**
     * 轮播图
     */
    private void base_adgetlist() {
        RequestParams rp = new RequestParams();
        // Banners are filtered by this category string and by MyApplication.AGENT_ID as the belong
        // value.
        rp.addQueryStringParameter("type", "华山论剑");                            //类型
        rp.addQueryStringParameter("belong", MyApplication.AGENT_ID);            //归属地
        rp.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils ht = new HttpUtils();
        ht.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_adgetlist, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---菜品轮播", responseInfo.result);
                try {
                    JSONObject jsonobj = new JSONObject(responseInfo.result);
                    // Only status "200" builds the pager. Any other status, a parse error or a
                    // network failure leaves the banner empty and creates no timer.
                    if ("200".equals(jsonobj.getString("status"))) {
                        bannerarray = jsonobj.getJSONArray("data");
                        rollPagerViewSet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-华山论剑", s);
            }
        });
    }

    /**
     * 菜品列表
     */
    private void base_dishgetlist(String type) {
        // The dialog is shown before the request; both callbacks dismiss it, and onSuccess
        // dismisses it after the try block, so a JSONException still closes it.
        dia.show();
        RequestParams rp = new RequestParams();
        // Only the first page of ten dishes is requested, and positions 0 to 2 of that page get
        // the ranking icons.
        rp.addQueryStringParameter("page", "1");
        rp.addQueryStringParameter("count", "10");
        rp.addQueryStringParameter("belong", MyApplication.AGENT_ID);
        rp.addQueryStringParameter("fl", type);                                        //类别
        rp.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils ht = new HttpUtils();
        ht.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_dishgetlist, rp, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获得菜品", responseInfo.result + "");
                try {
                    JSONObject jsonobj = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobj.getString("status"))) {
                        jsondata = jsonobj.getJSONArray("data");
                        activity_hui_yuan_fu_li_lv.setAdapter(new HuaShanLunJianAAdapter());
                    } else {
                        jsondata = new JSONArray();
                        activity_hui_yuan_fu_li_lv.setAdapter(new HuaShanLunJianAAdapter());
                        ToastUtil.showContent(HuaShanLunJianActivity.this, jsonobj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-获得菜品", s);
                dia.dismiss();
            }
        });
    }

    /**
     * 添加购物车
     */
    private void base_shopcaradd(String dishid, final ImageView choosevegetablesaadapter_item_del
            , final TextView choosevegetablesaadapter_item_num, final String IMAGE) {
        dia.show();
        RequestParams rp = new RequestParams();
        // The member id comes from the stored USER_ID preference, with an empty string when none
        // is saved.
        rp.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));      //会员ID
        rp.addQueryStringParameter("dishid", dishid);                                              //菜品Id
        rp.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils ht = new HttpUtils();
        ht.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcaradd, rp, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---添加菜品", responseInfo.result + "");
                try {
                    JSONObject jsonobj = new JSONObject(responseInfo.result);
                    // On success the row's minus button and count become visible and the count
                    // text rises by one, for example "2" to "3"; the badge total rises by one as
                    // well.
                    if ("200".equals(jsonobj.getString("status"))) {
                        choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_num.setText(Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) + 1 + "");
                        //购物车数量
                        newsnumbers = newsnumbers + 1;
                        activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        MyApplication.SHOPCAR = newsnumbers;
                        // Reloads MyApplication's cart list, which getView reads for DISHID, YL1
                        // and SHOPCAR_ID when rows are rebuilt.
                        MyApplication.base_shopcargetlist();
                        //动画
                        activity_choose_vegetables_panzi.setVisibility(View.VISIBLE);
                        // The dish image goes into the chai view inside panzi, then
                        // animatorStyleOne animates the whole container.
                        Utils.BJSloadImg(HuaShanLunJianActivity.this, IMAGE, activity_choose_vegetables_chai);
                        MyApplication.animatorStyleOne(activity_choose_vegetables_panzi);
                    } else {
                        ToastUtil.showContent(HuaShanLunJianActivity.this, jsonobj.getString("msg"));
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

    /**
     * 修改购物车
     */
    private void base_shopcarchange(String dishid, String num, final ImageView choosevegetablesaadapter_item_del
            , final TextView choosevegetablesaadapter_item_num) {
        dia.show();
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));      //会员ID
        rp.addQueryStringParameter("dishid", dishid);                                              //菜品Id
        // num is the new quantity for the dish, not a change amount; the minus handler passes the
        // current count minus one.
        rp.addQueryStringParameter("num", num);
        rp.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils ht = new HttpUtils();
        ht.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcarchange, rp, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---修改菜品", responseInfo.result + "");
                try {
                    JSONObject jsonobj = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobj.getString("status"))) {
                        // The hide check reads the old text before the decrement: "2" stays
                        // visible and becomes "1", "1" is hidden and becomes "0", and "0" is left
                        // unchanged.
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")) {
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);
                        }
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0")) {
                            choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "");
                        }
                        //购物车数量
                        if (newsnumbers == 1) {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        } else {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        }
                        MyApplication.SHOPCAR = newsnumbers;
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(HuaShanLunJianActivity.this,jsonobj.getString("msg"));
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

    /**
     * 页面回来
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter re-reads MyApplication.jsonarray, so row counts reflect cart changes made
        // on other screens; it is skipped until the first dish response sets jsondata.
        if (jsondata != null) {
            activity_hui_yuan_fu_li_lv.setAdapter(new HuaShanLunJianAAdapter());
        }
        // The badge is then resynced to the shared total, hidden when it is zero.
        newsnumbers = MyApplication.SHOPCAR;
        if (newsnumbers != 0) {
            activity_choose_vegetables_cbnum.setText(MyApplication.SHOPCAR + "");
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        } else {
            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止轮播
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * 菜品列表
     */
    class HuaShanLunJianAAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads jsondata directly, so an adapter is only created once jsondata is non-null.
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call without reusing the passed view, so each row's
            // listeners capture that row's own views and position.
            View v = View.inflate(HuaShanLunJianActivity.this, R.layout.huashanlunjianaadapter_item, null);
            RoundAngleImageView activity_hui_yuan_fu_li_item_img = (RoundAngleImageView) v.findViewById(R.id.huiyuanfuliaadapter_item_img);
            ImageView huashanlunjianaadapter_item_icon = (ImageView) v.findViewById(R.id.huashanlunjianaadapter_item_icon);
            TextView huashanlunjianaadapter_item_title = (TextView) v.findViewById(R.id.huashanlunjianaadapter_item_title);
            TextView huashanlunjianaadapter_num = (TextView) v.findViewById(R.id.huashanlunjianaadapter_num);
            TextView huashanlunjianaadapter_item_money = (TextView) v.findViewById(R.id.huashanlunjianaadapter_item_money);
            final TextView choosevegetablesaadapter_item_num = (TextView) v.findViewById(R.id.choosevegetablesaadapter_item_num);
            ImageView choosevegetablesaadapter_item_add = (ImageView) v.findViewById(R.id.choosevegetablesaadapter_item_add);
            final ImageView choosevegetablesaadapter_item_del = (ImageView) v.findViewById(R.id.choosevegetablesaadapter_item_del);
            //排行排名
            if (position == 0) {
                huashanlunjianaadapter_item_icon.setImageResource(R.mipmap.jinpai);
            } else if (position == 1) {
                huashanlunjianaadapter_item_icon.setImageResource(R.mipmap.yinpai);
            } else if (position == 2) {
                huashanlunjianaadapter_item_icon.setImageResource(R.mipmap.tongpai);
            }
            try {
                Utils.BJSloadImg(HuaShanLunJianActivity.this, jsondata.getJSONObject(position).getString("IMAGE"), activity_hui_yuan_fu_li_item_img);
                huashanlunjianaadapter_item_title.setText(jsondata.getJSONObject(position).getString("TITLE"));
                huashanlunjianaadapter_num.setText("剩余：" + jsondata.getJSONObject(position).getString("NUM"));
                huashanlunjianaadapter_item_money.setText("¥" + jsondata.getJSONObject(position).getString("MONEY"));
                // Matches this dish against the shared cart entries by comparing DISHID with
                // DISH_ID; a match shows the entry's YL1 as the count and reveals the minus button
                // and count. Rows without a match keep the layout's initial state.
                for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
                    if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(jsondata.getJSONObject(position).getString("DISH_ID"))) {
                        choosevegetablesaadapter_item_num.setText(MyApplication.jsonarray.getJSONObject(i).getString("YL1"));
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //菜品明细
            activity_hui_yuan_fu_li_item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(HuaShanLunJianActivity.this, FoodDataActivity.class)
                                .putExtra("dishid", jsondata.getJSONObject(position).getString("DISH_ID")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            //添加菜品
            choosevegetablesaadapter_item_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same login gate as the order button: a logged-out user gets the dialog and
                    // no request is sent.
                    if (!Utils.isLogin()) {
                        final UIAlertView delDialog = new UIAlertView(HuaShanLunJianActivity.this, "温馨提示", "请登录！", "再看看", "登录");
                        delDialog.show();
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();
                            }

                            @Override
                            public void doRight() {
                                delDialog.dismiss();
                                startActivity(new Intent(HuaShanLunJianActivity.this, LoginActivity.class));
                            }
                        });
                        return;
                    }
                    try {
                        // The row's own minus button and count view are passed in so the success
                        // callback updates this row.
                        base_shopcaradd(jsondata.getJSONObject(position).getString("DISH_ID")
                                , choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num, jsondata.getJSONObject(position).getString("IMAGE"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            //减少菜品
            choosevegetablesaadapter_item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A count above 1 sends base_shopcarchange with the count minus one, for
                    // example "3" sends num "2". Exactly 1 deletes the cart entry instead, and 0
                    // or less does nothing.
                    if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) > 1) {   //修改菜品
                        try {
                            base_shopcarchange(jsondata.getJSONObject(position).getString("DISH_ID")
                                    , (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + ""
                                    , choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) == 1) { //删除菜品
                        // Calls base_shopcardel with the SHOPCAR_ID of each shared cart entry
                        // whose DISHID matches this dish, so one matching entry means one delete
                        // request.
                        for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
                            try {
                                if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(jsondata.getJSONObject(position).getString("DISH_ID"))) {
                                    base_shopcardel(MyApplication.jsonarray.getJSONObject(i).getString("SHOPCAR_ID"), choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            return v;
        }
    }

    /**
     * 删除购物车中的菜品
     */
    private void base_shopcardel(String shopcarid, final ImageView choosevegetablesaadapter_item_del
            , final TextView choosevegetablesaadapter_item_num) {
        // The success path mirrors base_shopcarchange: the row count falls by one, the row is
        // hidden when its count was "1", and the shared total is lowered and reloaded.
        dia.show();
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));      //会员ID
        rp.addQueryStringParameter("shopcarid", shopcarid);                                         //购物车id
        rp.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils ht = new HttpUtils();
        ht.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcardel, rp, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---删除购物车", responseInfo.result + "");
                try {
                    JSONObject jsonobj = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobj.getString("status"))) {
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")) {
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);
                        }
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0")) {
                            choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "");
                        }
                        //购物车数量
                        if (newsnumbers == 1) {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        } else {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        }
                        MyApplication.SHOPCAR = newsnumbers;
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(HuaShanLunJianActivity.this,jsonobj.getString("msg"));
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

    //轮播计时器
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 间隔时间
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            // millisInFuture is the total run time and countDownInterval the gap between onTick
            // calls, both in milliseconds.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Advances one page per tick and wraps from the last index to 0, so three banners
            // cycle 0, 1, 2, 0; the dots are then repainted the same way as in onPageScrolled.
            if (rollPagerView.getCurrentItem() == imageViews.length - 1) {
                rollPagerView.setCurrentItem(0);
            } else {
                rollPagerView.setCurrentItem(rollPagerView.getCurrentItem() + 1);
            }
            for (int j = 0; j < imageViews.length; j++) {
                imageViews[rollPagerView.getCurrentItem()].setBackgroundResource(
                        R.drawable.button_shape_half_blue_jiushicricle);
                if (rollPagerView.getCurrentItem() != j) {
                    imageViews[j].setBackgroundResource(
                            R.drawable.button_shape_half_toumingwhite_jiushicricle);
                }
            }
        }
    }
}
