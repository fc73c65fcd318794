/*
 * Shows the dishes of one menu type from the current agent in a grid, with an auto-advancing
 * banner, optional category tabs and per-dish cart controls. The menu type arrives as the "type"
 * Intent extra; four named types load their dishes straight away, while any other type first loads
 * a category list, builds two synced tab strips and loads the first category. Every request sends
 * MyApplication.AGENT_ID as "belong", so when that id is empty base_agentgetlist must fetch an
 * agent first and then start the banner and dish loads. Cart actions call the server and then
 * update the tapped cell, the badge count newsnumbers and MyApplication.SHOPCAR together. onResume
 * rebuilds the grid and reloads the badge from MyApplication, so changes made on other screens
 * show up here.
 */
package com.example.changchun.happykitchen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.bean.ChannelItem;
import com.example.changchun.happykitchen.bean.FixedSpeedScroller;
import com.example.changchun.happykitchen.bean.ViewPagerAdapter;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.ColumnHorizontalScrollView;
import com.example.changchun.happykitchen.view.ObservableScrollView;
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
 * 选菜页面
 */
public class ChooseVegetablesActivity extends AppCompatActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

    //轮播
    @ViewInject(R.id.curriculum_title_mv)
    ViewPager rollPagerView;
    /**
     * Back button; onClick handles it by finishing the activity.
     */
    @ViewInject(R.id.activity_choose_vegetables_back)
    RelativeLayout activity_choose_vegetables_back;
    /**
     * Header title; onCreate fills it with the "type" extra.
     */
    @ViewInject(R.id.activity_choose_vegetables_title)
    TextView activity_choose_vegetables_title;

    /**
     * Cart button; onClick opens order confirmation only when the cart is not empty and the user
     * is logged in.
     */
    @ViewInject(R.id.activity_choose_vegetables_buy)
    RelativeLayout activity_choose_vegetables_buy;

    @ViewInject(R.id.activity_choose_vegetables_cb)
    ImageView activity_choose_vegetables_cb;

    /**
     * Badge showing newsnumbers; it is hidden whenever that count is 0.
     */
    @ViewInject(R.id.activity_choose_vegetables_cbnum)
    TextView activity_choose_vegetables_cbnum;

    /**
     * Dish grid; each successful base_dishgetlist attaches a new ChooseVegetablesAadapter over
     * jsondata.
     */
    @ViewInject(R.id.activity_choose_vegetables_gv)
    GridView activity_choose_vegetables_gv;

    @ViewInject(R.id.activity_choose_vegetables_search)
    RelativeLayout activity_choose_vegetables_search;

    /**
     * Scroll container; this activity listens to it so onScrollChanged can show or hide the
     * floating tab strip.
     */
    @ViewInject(R.id.pager_home_osv)
    ObservableScrollView pager_home_osv;

    /**
     * Category tab bar inside the scrolling content; it is VISIBLE only in category mode, and
     * base_agentgetlist reads that visibility to choose between loading categories and loading
     * dishes by type.
     */
    @ViewInject(R.id.home_tab_rl)
    LinearLayout home_tab_rl;

    /**
     * Floating copy of the tab bar, shown only after the content has scrolled past home_tab_rl.
     */
    @ViewInject(R.id.home_tab_rl_02)
    LinearLayout home_tab_rl_02;

    /**
     * Banner entries from base_adgetlist; rollPagerViewSet and initPointer size the pages and dots
     * from its length.
     */
    JSONArray bannerarray;
    /**
     * Dishes currently shown; the adapter reads it by position, so it must be set before any
     * adapter is attached, which base_dishgetlist and the null check in onResume ensure.
     */
    JSONArray jsondata;

    /**
     * Pull-to-refresh wrapper; the banner's page listener turns it off while a banner page is
     * being dragged.
     */
    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    // 动画层
    @ViewInject(R.id.activity_choose_vegetables_panzi)
    RelativeLayout activity_choose_vegetables_panzi;

    /**
     * Image view that base_shopcaradd fills with the added dish's picture before the add animation
     * runs.
     */
    @ViewInject(R.id.activity_choose_vegetables_chai)
    ImageView activity_choose_vegetables_chai;

    /**
     * Local cart counter, copied from MyApplication.SHOPCAR when the activity is built and again
     * in onResume; each successful add adds 1 and each change or delete subtracts 1, and the
     * result is written back to MyApplication.SHOPCAR.
     */
    int newsnumbers = MyApplication.SHOPCAR;

    /**
     * Category id of the selected tab, or null when no category is in use; pull-to-refresh loads
     * this id, or the "type" extra when it is null.
     */
    String DISHSORT_ID=null;

    /**
     * Categories returned by base_dishsortgetlist, in server order; a tab's index in both strips
     * equals its index here.
     */
    private List<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();

    //分类栏的顶部位置
    private int topHeight;

    //分类选择控件
    @ViewInject(R.id.mColumnHorizontalScrollView)
    ColumnHorizontalScrollView mColumnHorizontalScrollView;
    /**
     * Row of tab TextViews for the in-content strip; child i has id i and matches otherChannelList
     * entry i.
     */
    @ViewInject(R.id.mRadioGroup_content)
    LinearLayout mRadioGroup_content;

    //分类选择控件2
    @ViewInject(R.id.mColumnHorizontalScrollView_02)
    ColumnHorizontalScrollView mColumnHorizontalScrollView_02;
    /**
     * Row of tab TextViews for the floating strip; the click handlers expect it to have the same
     * child count and order as mRadioGroup_content.
     */
    @ViewInject(R.id.mRadioGroup_content_02)
    LinearLayout mRadioGroup_content_02;

    //轮播的dots
    private ImageView[] imageViews;
    /**
     * Scratch reference used only while initPointer builds the dots.
     */
    private ImageView imageView;
    private List<View> viewList;

    //轮播的容器
    RelativeLayout vpLayout;
    private ViewGroup group;

    /**
     * Progress dialog shown during dish and cart requests and dismissed on success and on failure.
     */
    HttpDialog dia;

    //UI轮播滑动速度

    FixedSpeedScroller mScroller;

    //屏幕宽度
    public int screenWidth;
    //屏幕高度
    public int screenHeight;

    /**
     * Banner timer built in rollPagerViewSet and cancelled in onDestroy.
     */
    private TimeCount time;
    /**
     * setStatusBarColor needs API 21, hence the LOLLIPOP requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_vegetables);
        // Binds every @ViewInject field; it must run after setContentView and before any field is
        // used.
        ViewUtils.inject(this);

        Window window = getWindow();
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#0099ff"));//状态栏颜色
        // The loading dialog does not dim the screen and cannot be closed by tapping outside it.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);

        //初始化轮播
        group = (ViewGroup)findViewById(R.id.viewGroup);
        vpLayout = (RelativeLayout)findViewById(R.id.vp_layout);


        activity_choose_vegetables_back.setOnClickListener(this);

        activity_choose_vegetables_buy.setOnClickListener(this);

        // The "type" extra is expected to be present, since the branches below call equals on it.
        activity_choose_vegetables_title.setText(getIntent().getStringExtra("type"));
        activity_choose_vegetables_search.setOnClickListener(this);
        pager_home_osv.setScrollViewListener(this);
        // Each of these four named types hides both tab bars and loads dishes by passing the type
        // name itself as the category parameter.
        if (getIntent().getStringExtra("type").equals("便当")){
            home_tab_rl.setVisibility(View.GONE);
            home_tab_rl_02.setVisibility(View.GONE);
            base_dishgetlist(getIntent().getStringExtra("type"));
        }else if (getIntent().getStringExtra("type").equals("生包")){
            home_tab_rl.setVisibility(View.GONE);
            home_tab_rl_02.setVisibility(View.GONE);
            base_dishgetlist(getIntent().getStringExtra("type"));
        }else if (getIntent().getStringExtra("type").equals("水果捞")){
            home_tab_rl.setVisibility(View.GONE);
            home_tab_rl_02.setVisibility(View.GONE);
            base_dishgetlist(getIntent().getStringExtra("type"));
        }else if (getIntent().getStringExtra("type").equals("凑单小菜")){
            home_tab_rl.setVisibility(View.GONE);
            home_tab_rl_02.setVisibility(View.GONE);
            base_dishgetlist(getIntent().getStringExtra("type"));
        }else {
            base_dishsortgetlist();
            home_tab_rl.setVisibility(View.VISIBLE);
            vpLayout.setVisibility(View.VISIBLE);
        }


        // The badge keeps its layout visibility when the count is 0; onResume sets it explicitly.
        if (newsnumbers!=0){
            activity_choose_vegetables_cbnum.setText(""+newsnumbers);
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        }

        //下拉刷新
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The reload starts 1500 ms after the pull, and the spinner is cleared
                        // right after the request is sent, not when it returns.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DISHSORT_ID==null) {
                                    base_dishgetlist(getIntent().getStringExtra("type"));
                                }else {
                                    base_dishgetlist(DISHSORT_ID);

                                }

                                refreshLayout.setRefreshing(false);
                            }
                        }, 1500);
                    }
                });


        //获取饭店
        if (MyApplication.AGENT_ID.equals("")){
            base_agentgetlist();
        }else {
            base_adgetlist();
        }

        //轮播滑动时禁止下拉刷新
        rollPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While a banner page is dragged, pull-to-refresh is off so a sideways swipe is
                // not taken as a pull; it comes back once the pager starts settling. The idle
                // state changes nothing.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {//当在拖动中的时候，刷新时禁用
                    refreshLayout.setEnabled(false);
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {//拖动结束后，激活刷新组件
                  refreshLayout.setEnabled(true);
                }
            }
        });

        // screenWidth is set here, before any category callback can arrive and use it in
        // initTabColumn.
        initWindow();
    }



    /*初始化屏幕的宽高*/
    private void initWindow()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

   }

    /** OnClickListener **/
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.activity_choose_vegetables_back:
                finish();
                break;

            case R.id.activity_choose_vegetables_buy:
                // An empty cart stops here with a toast, before the login check.
                if (newsnumbers==0){
                    ToastUtil.showContent(this, "您还什么都没点！");
                    return;
                }

                // A user who is not logged in gets a dialog whose right button opens
                // LoginActivity; the order screen is not opened either way.
                if (!Utils.isLogin()){
                    final UIAlertView delDialog = new UIAlertView(ChooseVegetablesActivity.this, "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();

                    //实现回调接口
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(ChooseVegetablesActivity.this,LoginActivity.class));
                        }
                    });
                    return;
                }

                startActivity(new Intent(ChooseVegetablesActivity.this, ConfirmationOforderActivity.class));
                break;

            // The search button opens SearchActivity without passing any data.
            case R.id.activity_choose_vegetables_search:
                startActivity(new Intent(ChooseVegetablesActivity.this, SearchActivity.class));

                break;
        }
    }

    /**
     * Shows the floating strip once scroll offset y reaches the top of home_tab_rl, and hides it
     * when y falls back below. With home_tab_rl.getTop() at 600, y = 650 shows home_tab_rl_02 and
     * y = 300 hides it. The show branch also needs home_tab_rl to be VISIBLE, so in the four
     * tab-less modes the floating strip never appears.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // 滚过分类栏时显示悬浮的分类栏

        int[] location = new int[2];
        home_tab_rl_02.getLocationOnScreen(location);
        // The on-screen position is only written to the log; the show and hide decision uses
        // topHeight alone.
        int y_local = location[1];
        // Read on every scroll event, so it follows any layout change above the tab bar.
        topHeight = home_tab_rl.getTop();
        Log.e("Tobin",y_local+"   topHeight的值是："+topHeight);

        if(y>=topHeight && home_tab_rl.getVisibility() == View.VISIBLE){
            if(home_tab_rl_02.getVisibility() == View.GONE || home_tab_rl_02.getVisibility() == View.INVISIBLE){
                home_tab_rl_02.setVisibility(View.VISIBLE);
            }
        }
        if(y<topHeight){
            if(home_tab_rl_02.getVisibility() == View.VISIBLE){
                home_tab_rl_02.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Passed to both strips' setParam exactly as it stands.
     */
    private int mScreenWidth = 0;

    /**
     * 初始化头部的HorizontalScrollView
     */
    private void initTabColumn() {
        mRadioGroup_content.removeAllViews();
        int count = otherChannelList.size();
        mColumnHorizontalScrollView.setParam(ChooseVegetablesActivity.this, mScreenWidth, mRadioGroup_content, null, null, null, null);
        for (int i = 0; i < count; i++) {
            TextView columnTextView = null;
            LinearLayout.LayoutParams params;
            // Up to five tabs share the screen width evenly: at 1080 px, 4 tabs get 270 px each
            // and 5 tabs get 216 px. Six or more use their natural width with 40 px side padding,
            // so the strip has to scroll. An empty list never enters the loop, so no division by
            // zero happens.
            if (otherChannelList.size() <= 4) {
                params = new LinearLayout.LayoutParams(
                        screenWidth / otherChannelList.size(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                columnTextView = new TextView(this);
                columnTextView.setPadding(0, 15, 0, 15);

            } else if (otherChannelList.size() == 5) {
                params = new LinearLayout.LayoutParams(
                        screenWidth / otherChannelList.size(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                columnTextView = new TextView(this);
                columnTextView.setPadding(0, 15, 0, 15);
            } else {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                columnTextView = new TextView(this);
                columnTextView.setPadding(40, 15, 40, 15);

            }
            columnTextView.setTextSize(18);
            columnTextView.setTextColor(Color.BLACK);
            columnTextView.setGravity(Gravity.CENTER);
            // Ids are the list indices 0..n-1.
            columnTextView.setId(i);
            columnTextView.setText(otherChannelList.get(i).getChanneName());
            columnTextView.setSelected(false);
            columnTextView.setTextColor(Color.parseColor("#000000"));
            // Unselected tabs get black text and the white_line underline; the selected look is
            // blue text with press_line.
            Drawable drawable= getResources().getDrawable(R.mipmap.white_line);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            columnTextView.setCompoundDrawablePadding(20);
            columnTextView.setCompoundDrawables(null, null, null, drawable);

            // Only the selected flag follows columnSelectIndex; the blue color and underline are
            // applied to child 0 after the loop.
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Walks every tab index, styles the tapped tab as selected and all others as
                    // unselected, and applies the same style to the child at the same index in the
                    // floating strip, so both strips always match. The same Drawable instance is
                    // set on both views of a pair.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        TextView twinTabView = (TextView) mRadioGroup_content_02.getChildAt(i);

                        TextView tabView = (TextView) mRadioGroup_content.getChildAt(i);
                        // v is the tapped view in the in-content strip, so comparing against this
                        // strip's child finds the tapped index.
                        if (tabView != v) {
                            tabView.setSelected(false);
                            tabView.setTextColor(Color.parseColor("#000000"));
                            Drawable drawable= getResources().getDrawable(R.mipmap.white_line);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabView.setCompoundDrawablePadding(20);
                            tabView.setCompoundDrawables(null, null, null, drawable);

                            twinTabView.setSelected(false);
                            twinTabView.setTextColor(Color.parseColor("#000000"));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            twinTabView.setCompoundDrawablePadding(20);
                            twinTabView.setCompoundDrawables(null, null, null, drawable);

                        } else {
                            tabView.setSelected(true);
                            tabView.setTextColor(Color.parseColor("#0099ff"));
                            Drawable drawable= getResources().getDrawable(R.mipmap.press_line);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabView.setCompoundDrawablePadding(20);
                            tabView.setCompoundDrawables(null, null, null, drawable);

                            twinTabView.setSelected(true);
                            twinTabView.setTextColor(Color.parseColor("#0099ff"));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            twinTabView.setCompoundDrawablePadding(20);
                            twinTabView.setCompoundDrawables(null, null, null, drawable);

                            try {



                                    // Store the index and category before loading, so
                                    // pull-to-refresh reloads the newly chosen category.
                                    columnSelectIndex = i;
                                    // Sent as the "count" parameter of the dish request, set to
                                    // the same value the field starts with.
                                    COUNT = 100000;

                                    DISHSORT_ID=otherChannelList.get(i).getType();
                                    base_dishgetlist(otherChannelList.get(i).getType());


                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
        // Marks the first tab as selected; with an empty list getChildAt(0) returns null and the
        // resulting exception is caught here.
        try {


            TextView columnTextView_02 = (TextView) mRadioGroup_content.getChildAt(0);

                columnTextView_02.setTextColor(Color.parseColor("#0099ff"));
                Drawable drawable= getResources().getDrawable(R.mipmap.press_line);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                columnTextView_02.setCompoundDrawablePadding(20);
                columnTextView_02.setCompoundDrawables(null, null, null, drawable);

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Same construction as initTabColumn but for the floating strip; its click handler swaps the
     * roles, comparing against this strip's children and styling the in-content strip as the twin.
     */
    private void initTabColumn2() {
        mRadioGroup_content_02.removeAllViews();
        int count = otherChannelList.size();
        mColumnHorizontalScrollView_02.setParam(ChooseVegetablesActivity.this, mScreenWidth, mRadioGroup_content_02, null, null, null, null);
        for (int i = 0; i < count; i++) {
            TextView columnTextView = null;
            LinearLayout.LayoutParams params;
            if (otherChannelList.size() <= 4) {
                params = new LinearLayout.LayoutParams(
                        screenWidth / otherChannelList.size(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                columnTextView = new TextView(this);
                columnTextView.setPadding(0, 15, 0, 15);

            } else if (otherChannelList.size() == 5) {
                params = new LinearLayout.LayoutParams(
                        screenWidth / otherChannelList.size(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                columnTextView = new TextView(this);
                columnTextView.setPadding(0, 15, 0, 15);
            } else {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                columnTextView = new TextView(this);
                columnTextView.setPadding(40, 15, 40, 15);

            }
            columnTextView.setTextSize(18);
            columnTextView.setTextColor(Color.BLACK);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setId(i);
            columnTextView.setText(otherChannelList.get(i).getChanneName());
            columnTextView.setSelected(false);
            columnTextView.setTextColor(Color.parseColor("#000000"));
            Drawable drawable= getResources().getDrawable(R.mipmap.white_line);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            columnTextView.setCompoundDrawablePadding(20);
            columnTextView.setCompoundDrawables(null, null, null, drawable);

            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The loop length comes from the in-content strip, which is built from the
                    // same list and so has the same count.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        TextView twinTabView = (TextView) mRadioGroup_content.getChildAt(i);

                        // Here tabView comes from the floating strip, where the tap happened, so
                        // tabView != v finds the tapped index.
                        TextView tabView = (TextView) mRadioGroup_content_02.getChildAt(i);
                        if (tabView != v) {
                            tabView.setSelected(false);
                            tabView.setTextColor(Color.parseColor("#000000"));
                            Drawable drawable= getResources().getDrawable(R.mipmap.white_line);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabView.setCompoundDrawablePadding(20);
                            tabView.setCompoundDrawables(null, null, null, drawable);

                            twinTabView.setSelected(false);
                            twinTabView.setTextColor(Color.parseColor("#000000"));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            twinTabView.setCompoundDrawablePadding(20);
                            twinTabView.setCompoundDrawables(null, null, null, drawable);

                        } else {
                            tabView.setSelected(true);
                            tabView.setTextColor(Color.parseColor("#0099ff"));
                            Drawable drawable= getResources().getDrawable(R.mipmap.press_line);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabView.setCompoundDrawablePadding(20);
                            tabView.setCompoundDrawables(null, null, null, drawable);

                            twinTabView.setSelected(true);
                            twinTabView.setTextColor(Color.parseColor("#0099ff"));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            twinTabView.setCompoundDrawablePadding(20);
                            twinTabView.setCompoundDrawables(null, null, null, drawable);

                            try {



                                columnSelectIndex = i;
                                COUNT = 100000;

                                DISHSORT_ID=otherChannelList.get(i).getType();
                                base_dishgetlist(otherChannelList.get(i).getType());

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
            mRadioGroup_content_02.addView(columnTextView, i, params);
        }
        // The first floating tab gets the selected look, like the in-content strip; an empty list
        // again ends in the catch.
        try {


            TextView columnTextView_02 = (TextView) mRadioGroup_content_02.getChildAt(0);

            columnTextView_02.setTextColor(Color.parseColor("#0099ff"));
            Drawable drawable= getResources().getDrawable(R.mipmap.press_line);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            columnTextView_02.setCompoundDrawablePadding(20);
            columnTextView_02.setCompoundDrawables(null, null, null, drawable);

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Views of one grid cell, cached on the cell through setTag so recycled cells skip
     * findViewById.
     */
    class ViewHolder {
        private RoundAngleImageView choosevegetablesaadapter_item_img;
        private TextView choosevegetablesaadapter_item_tv;
        private TextView choosevegetablesaadapter_item_money;
        private TextView choosevegetablesaadapter_item_num;
        private ImageView choosevegetablesaadapter_item_add,choosevegetablesaadapter_shoukong_img;
        private ImageView choosevegetablesaadapter_item_del;
    }


    /**
     * Grid adapter over jsondata; it reads the shared field directly, so swapping jsondata without
     * a new adapter would leave the grid out of step with its count.
     */
    class ChooseVegetablesAadapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Item count is the length of jsondata at the time the grid asks.
            return jsondata.length();

        }

        @Override
        public Object getItem(int position) {

            // No item object or stable id is provided; cells are built straight from jsondata by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            View view;
            ViewHolder holder;
            // A new cell is inflated and its holder attached only when there is no recycled view
            // to reuse.
            if (convertView == null) {

                holder = new ViewHolder();
                view = View.inflate(ChooseVegetablesActivity.this, R.layout.choosevegetablesaadapter_item, null);
                holder.choosevegetablesaadapter_item_img = (RoundAngleImageView) view.findViewById(R.id.choosevegetablesaadapter_item_img);
                holder.choosevegetablesaadapter_item_tv = (TextView) view.findViewById(R.id.choosevegetablesaadapter_item_tv);
                holder.choosevegetablesaadapter_item_money = (TextView) view.findViewById(R.id.choosevegetablesaadapter_item_money);
                holder.choosevegetablesaadapter_item_num = (TextView) view.findViewById(R.id.choosevegetablesaadapter_item_num);
                holder.choosevegetablesaadapter_item_add = (ImageView) view.findViewById(R.id.choosevegetablesaadapter_item_add);
                holder.choosevegetablesaadapter_item_del = (ImageView) view.findViewById(R.id.choosevegetablesaadapter_item_del);
                holder.choosevegetablesaadapter_shoukong_img = (ImageView) view.findViewById(R.id.choosevegetablesaadapter_shoukong_img);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            try {

                // The image URL is kept as the image view's tag, so a recycled cell already
                // showing the same picture does not load it again.
                if(!jsondata.getJSONObject(position).getString("IMAGE").equals(holder.choosevegetablesaadapter_item_img.getTag())){
                    Utils.BJSloadImg(ChooseVegetablesActivity.this,jsondata.getJSONObject(position).getString("IMAGE"),holder.choosevegetablesaadapter_item_img);
                    holder.choosevegetablesaadapter_item_img.setTag(jsondata.getJSONObject(position).getString("IMAGE"));
                }
                // A NUM of "0" shows the choosevegetablesaadapter_shoukong_img overlay; any other
                // value hides it.
                if (jsondata.getJSONObject(position).getString("NUM").equals("0")){
                    holder.choosevegetablesaadapter_shoukong_img.setVisibility(View.VISIBLE);
                }else {
                    holder.choosevegetablesaadapter_shoukong_img.setVisibility(View.GONE);
                }

                holder.choosevegetablesaadapter_item_tv.setText(jsondata.getJSONObject(position).getString("TITLE"));
                holder.choosevegetablesaadapter_item_money.setText("¥"+jsondata.getJSONObject(position).getString("MONEY"));


                //复用的格子先还原，再根据菜式ID在购物车中查找
                holder.choosevegetablesaadapter_item_num.setText("0");
                holder.choosevegetablesaadapter_item_num.setVisibility(View.GONE);
                holder.choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                // A cart entry matches when its DISHID equals this dish's DISH_ID, and its YL1
                // value becomes the shown count. If several entries match, the last one wins.
                for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
                    if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(jsondata.getJSONObject(position).getString("DISH_ID"))){
                        holder.choosevegetablesaadapter_item_num.setText(MyApplication.jsonarray.getJSONObject(i).getString("YL1"));
                        holder.choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        holder.choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            // Tapping the picture opens FoodDataActivity with this dish's DISH_ID as the "dishid"
            // extra.
            holder.choosevegetablesaadapter_item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        startActivity(new Intent(ChooseVegetablesActivity.this,FoodDataActivity.class).putExtra("dishid",jsondata.getJSONObject(position).getString("DISH_ID")));//商品ID
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            });

           // The listeners below hold this holder so the request callbacks update the cell that
           // was tapped.
           final ViewHolder finalViewHolder = holder;
            holder.choosevegetablesaadapter_item_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Adding needs a logged-in user; otherwise the same login prompt as the cart
                    // button appears and no request is sent.
                    if (!Utils.isLogin()){
                        final  UIAlertView delDialog = new UIAlertView(ChooseVegetablesActivity.this, "温馨提示", "请登录！", "再看看", "登录");
                        delDialog.show();

                        //实现回调接口
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();
                            }

                            @Override
                            public void doRight() {
                                delDialog.dismiss();
                                startActivity(new Intent(ChooseVegetablesActivity.this,LoginActivity.class));
                            }
                        });
                        return;
                    }


                    try {
                        // The holder's count and minus views are passed along so base_shopcaradd
                        // can show them and add 1 on success.
                        base_shopcaradd(jsondata.getJSONObject(position).getString("DISH_ID"),finalViewHolder.choosevegetablesaadapter_item_del,finalViewHolder.choosevegetablesaadapter_item_num,jsondata.getJSONObject(position).getString("IMAGE"));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            });

            holder.choosevegetablesaadapter_item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The current count is read back from the cell's text, which always holds
                    // digits because it is set from "0", from YL1 or by arithmetic. A count of 3
                    // sends a change to "2"; a count of 1 deletes the cart entry instead; 0 sends
                    // nothing.
                    if (Integer.valueOf(finalViewHolder.choosevegetablesaadapter_item_num.getText().toString())>1){
                        try {
                            base_shopcarchange(jsondata.getJSONObject(position).getString("DISH_ID"),""+(Integer.valueOf(finalViewHolder.choosevegetablesaadapter_item_num.getText().toString())-1),finalViewHolder.choosevegetablesaadapter_item_del,finalViewHolder.choosevegetablesaadapter_item_num);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }else if(Integer.valueOf(finalViewHolder.choosevegetablesaadapter_item_num.getText().toString())==1){
                        //从购物车中查找出SHOPCAR_ID
                        for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
                            try {
                                if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(jsondata.getJSONObject(position).getString("DISH_ID"))){
                                    base_shopcardel(MyApplication.jsonarray.getJSONObject(i).getString("SHOPCAR_ID"),finalViewHolder.choosevegetablesaadapter_item_del,finalViewHolder.choosevegetablesaadapter_item_num);
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }


                }
            });
            return view;
        }
    }





    /**
     * Page size sent as "count" by base_dishgetlist; both tab click handlers set it to this same
     * value.
     */
    int COUNT=100000;

    /**
     * Builds one page per banner entry, attaches the adapter, links page movement to the dots and
     * starts the timer that advances the pages. It must run only after bannerarray is set, which
     * base_adgetlist does just before calling it.
     */
    private void rollPagerViewSet() {
        viewList = new ArrayList<View>();
        for (int i = 0; i < bannerarray.length(); i++) {
            View view = View.inflate(ChooseVegetablesActivity.this, R.layout.item_viewpager, null);
            RoundAngleImageView iv_user_head = (RoundAngleImageView) view.findViewById(R.id.iv_icon);
            try {
                Utils.BJSloadImg(ChooseVegetablesActivity.this,bannerarray.getJSONObject(i).getString("IMAGE"),iv_user_head);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewList.add(i, view);
        }
        rollPagerView.setCurrentItem(0);
        rollPagerView.setAdapter(new ViewPagerAdapter(viewList, rollPagerView));
        // This listener works alongside the one added in onCreate; ViewPager calls both.
        rollPagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Each pass paints the current page's dot blue and every other dot white, so only
                // one dot stays highlighted. imageViews already exists because initPointer runs
                // synchronously below, before any scroll can happen.
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[rollPagerView.getCurrentItem()].setBackgroundResource(R.drawable.button_shape_half_blue_jiushicricle);
                    if (rollPagerView.getCurrentItem() != i){
                        imageViews[i].setBackgroundResource(R.drawable.button_shape_half_toumingwhite_jiushicricle);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // Touches on the banner container are passed to the ViewPager, so swipes anywhere on the
        // container move the pages.
        vpLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return rollPagerView.dispatchTouchEvent(event);
            }
        });

        // Ticks every 4000 ms over a total of 100000000 ms, about 27.8 hours; initPointer has to
        // build imageViews before the first tick reads it.
        time = new TimeCount(100000000, 4000);//构造CountDownTimer对象
        initPointer();

        time.start();//开始计时


    }
    /**
     * Creates one dot per banner in the viewGroup container; dot i stands for page i, and dot 0
     * starts highlighted.
     */
    private void initPointer() {
        imageViews = new ImageView[bannerarray.length()];
        for (int i = 0; i < imageViews.length; i++) {
            //这里我使用一个ImageView设置成的圆点，当然也可以使用一个图片
            imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(60, 20));
            imageView.setPadding(20, 0, 20, 0);
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(60, 20);
            margin.setMargins(15,0,15,0);
            // These margined params replace the plain ones set above: each dot is 60 x 20 px with
            // 15 px on each side.
            imageView.setLayoutParams(margin);
            //吧生成的这些点赋值给数组一边后面使用
            imageViews[i] = imageView;
            //初始化，第一个点为选定状态
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.button_shape_half_blue_jiushicricle);
            }else{
                imageViews[i].setBackgroundResource(R.drawable.button_shape_half_toumingwhite_jiushicricle);
            }
            //赋值完成后吧点添加到容器中显示
            group.addView(imageViews[i]);
        }
    }
    /**
     * Drives the banner; every tick moves to the next page and repaints the dots. onFinish does
     * nothing, so the pages stop only when the total time runs out or onDestroy cancels the timer.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished){//计时过程显示

                //切换到下一页
            if(rollPagerView.getCurrentItem()==imageViews.length-1){
                rollPagerView.setCurrentItem(0);
            }else {
                rollPagerView.setCurrentItem(rollPagerView.getCurrentItem() + 1);
            }
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[rollPagerView.getCurrentItem()].setBackgroundResource(R.drawable.button_shape_half_blue_jiushicricle);
                if (rollPagerView.getCurrentItem() != i){
                   imageViews[i].setBackgroundResource(R.drawable.button_shape_half_toumingwhite_jiushicricle);
                }
            }


        }
    }




    /**
     * 获得广告
     */
    private void  base_adgetlist(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type",getIntent().getStringExtra("type"));//类型（名称）
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);//所属agent
        params.addQueryStringParameter("Tobin", "" + Utils.getrandom());
        Log.e("TobinAGENT_ID",MyApplication.AGENT_ID+"------------");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_adgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TobinS---菜品轮播",responseInfo.result);
                try {
                    JSONObject data=new JSONObject(responseInfo.result);
                    if ("200".equals(data.getString("status"))){
                        bannerarray=data.getJSONArray("data");
                        rollPagerViewSet();
                    }else {
                       vpLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TobinF-菜品轮播",s);
            }
        });
    }


    /**
     * Index of the selected tab, used by initTabColumn and initTabColumn2 for the selected flag
     * and updated on each tab tap.
     */
    private int columnSelectIndex=0;
    /**
     * 菜单分类
     */
    private void base_dishsortgetlist() {
        // Nothing is sent without an agent; base_agentgetlist calls this again once an agent is
        // set.
        if (MyApplication.AGENT_ID.equals("")){
            return;//饭店获取后再请求
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);//所属agent
        params.addQueryStringParameter("type",getIntent().getStringExtra("type"));//类型（名称）
        params.addQueryStringParameter("Tobin", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_dishsortgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TobinS---菜单分类",responseInfo.result);
                try {
                    JSONObject data=new JSONObject(responseInfo.result);
                    if ("200".equals(data.getString("status"))){


                        for (int i = 0; i < data.getJSONArray("data").length(); i++) {
                            otherChannelList.add(new ChannelItem(data.getJSONArray("data").getJSONObject(i).getString("DISHSORT_ID"),data.getJSONArray("data").getJSONObject(i).getString("TITLE")));
                            if (i==0){
                                DISHSORT_ID=data.getJSONArray("data").getJSONObject(i).getString("DISHSORT_ID");

                                base_dishgetlist(data.getJSONArray("data").getJSONObject(i).getString("DISHSORT_ID"));
                            }
                        }
                        initTabColumn();
                        initTabColumn2();
                    }else {
                        // With no categories to show, the type name itself is sent as the
                        // category.
                        base_dishgetlist(getIntent().getStringExtra("type"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TobinF-菜单分类",s);

            }
        });

    }

    /**
     * 根据分类ID 获得菜品
     */
    private void base_dishgetlist(String dishsortid) {
        if (MyApplication.AGENT_ID.equals("")){
            return;//饭店获取后再请求
        }
        // The dialog is dismissed after parsing, even when parsing throws, and also on failure.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", "1");//页号
        params.addQueryStringParameter("count",COUNT+"");//数量
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);//所属agent
        // "fl" carries either a DISHSORT_ID or the raw type name, depending on the caller.
        params.addQueryStringParameter("fl", dishsortid);//分类ID
        params.addQueryStringParameter("Tobin", ""+Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_dishgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TobinS---获得菜品",responseInfo.result+"");
                try {
                    JSONObject data=new JSONObject(responseInfo.result);
                    if ("200".equals(data.getString("status"))){
                        jsondata=data.getJSONArray("data");
                        activity_choose_vegetables_gv.setAdapter(new ChooseVegetablesAadapter());
                    }else {
                        jsondata=new JSONArray();
                        activity_choose_vegetables_gv.setAdapter(new ChooseVegetablesAadapter());
                        ToastUtil.showContent(ChooseVegetablesActivity.this,data.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TobinF-获得菜品",s);
                dia.dismiss();
            }
        });

    }


    /** 加入购物车（添加菜品）
     * @param dishid
     * @param choosevegetablesaadapter_item_del
     * @param choosevegetablesaadapter_item_num*/
    private void base_shopcaradd(String dishid, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num, String image) {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));//会员ID
        params.addQueryStringParameter("dishid", dishid);//菜品ID
        params.addQueryStringParameter("Tobin", ""+Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcaradd, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TobinS---添加菜品",responseInfo.result+"");
                try {
                    JSONObject data=new JSONObject(responseInfo.result);
                    if ("200".equals(data.getString("status"))){
                        choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
                        // The new count is based on what the cell shows when the reply arrives,
                        // not on the server's value.
                        choosevegetablesaadapter_item_num.setText(""+(Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString())+1));
                         newsnumbers=newsnumbers+1;
                        activity_choose_vegetables_cbnum.setText(""+newsnumbers);
                        MyApplication.SHOPCAR=newsnumbers;
                        MyApplication.base_shopcargetlist();
                        //动画效果
                        activity_choose_vegetables_panzi.setVisibility(View.VISIBLE);
                        Utils.BJSloadImg(ChooseVegetablesActivity.this,image,activity_choose_vegetables_chai);
                        MyApplication.animatorStyleOne(activity_choose_vegetables_panzi);



                    }else {
                         ToastUtil.showContent(ChooseVegetablesActivity.this,data.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TobinF-添加菜品",s);
                dia.dismiss();
            }
        });

    }


    /**
     * 修改购物车
     * @param num
     * @param choosevegetablesaadapter_item_del
     * @param choosevegetablesaadapter_item_num
     */
    private void base_shopcarchange(String dishid, String num, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num) {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));//会员ID
        params.addQueryStringParameter("dishid", dishid);//菜品ID
        params.addQueryStringParameter("num", num);//数量
        params.addQueryStringParameter("Tobin", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcarchange, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TobinS---修改菜品",responseInfo.result+"");
                try {
                    JSONObject data=new JSONObject(responseInfo.result);
                    if ("200".equals(data.getString("status"))){
                        // The hide check runs before the decrement, so the views are hidden when
                        // the count goes from 1 to 0.
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")){
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);

                        }
                        // A count already at "0" is left alone and is never made negative.
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0")) {
                            choosevegetablesaadapter_item_num.setText("" + (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1));
                        }
                        // The badge counts single add and remove actions: at 1 it drops to 0 and
                        // is hidden, and otherwise it shows the new value, so 5 becomes 4.
                        if (newsnumbers==1){
                            newsnumbers=newsnumbers-1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        }else {
                            newsnumbers=newsnumbers-1;
                            activity_choose_vegetables_cbnum.setText(""+newsnumbers);

                        }

                        MyApplication.SHOPCAR=newsnumbers;
                        MyApplication.base_shopcargetlist();


                    } else {
                        ToastUtil.showContent(ChooseVegetablesActivity.this,data.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TobinF-修改菜品",s);
                dia.dismiss();
            }
        });

    }


    /**
     * 删除购物车
     * @param shopcarid
     * @param choosevegetablesaadapter_item_num
     * @param choosevegetablesaadapter_item_del
     */
    private void base_shopcardel(String shopcarid, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num) {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));//会员ID
        params.addQueryStringParameter("shopcarid", shopcarid);//购物车ID
        params.addQueryStringParameter("Tobin", ""+Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcardel, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TobinS---删除购物车",responseInfo.result+"");
                try {
                    JSONObject data=new JSONObject(responseInfo.result);
                    if ("200".equals(data.getString("status"))){
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")){
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);

                        }
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0")) {
                            choosevegetablesaadapter_item_num.setText("" + (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1));
                        }
                        if (newsnumbers==1){
                            newsnumbers=newsnumbers-1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        }else {
                            newsnumbers=newsnumbers-1;
                            activity_choose_vegetables_cbnum.setText(""+newsnumbers);

                        }

                        MyApplication.SHOPCAR=newsnumbers;
                        MyApplication.base_shopcargetlist();

                    } else {
                        ToastUtil.showContent(ChooseVegetablesActivity.this,data.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TobinF-删除购物车",s);
                dia.dismiss();
            }
        });

    }

    /**
     * Returning to this screen rebuilds the grid so cell counts match MyApplication.jsonarray,
     * which other screens may have changed. It also reloads the badge from MyApplication.SHOPCAR
     * and hides it at 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (jsondata!=null) {
            activity_choose_vegetables_gv.setAdapter(new ChooseVegetablesAadapter());
        }

        newsnumbers=MyApplication.SHOPCAR;
        if (newsnumbers!=0){
            activity_choose_vegetables_cbnum.setText(""+MyApplication.SHOPCAR);
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        }else {
            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // time is null when no banner was ever built; cancelling stops the ticks from moving the
        // ViewPager after the activity is destroyed.
        if (time != null) {
            time.cancel();//离开页面时停止轮播计时
        }
    }








    /**
     * 范围获得饭店
     */
    private void base_agentgetlist() {

        RequestParams params = new RequestParams();
         params.addQueryStringParameter("address",MyApplication.nowcity);//地址区域
        params.addQueryStringParameter("mao1",""+MyApplication.nowlongitude);
        params.addQueryStringParameter("mao2",""+MyApplication.nowlatitude);
        params.addQueryStringParameter("Tobin", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_agentgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TobinS---获取饭店",responseInfo.result+"");
                try {
                    JSONObject data=new JSONObject(responseInfo.result);
                    if ("200".equals(data.getString("status"))){
                        if (data.getJSONArray("data").length()!=0) {
                            // The first agent in the list is used, and its id, address and name
                            // are stored in MyApplication for other screens.
                            MyApplication.AGENT_ID = data.getJSONArray("data").getJSONObject(0).getString("AGENT_ID");
                            MyApplication.ADDRESS = data.getJSONArray("data").getJSONObject(0).getString("ADDRESS");
                            MyApplication.HOTELNAME = data.getJSONArray("data").getJSONObject(0).getString("HOTELNAME");
                            // Now that AGENT_ID is set, the loads that returned early in onCreate
                            // are run. home_tab_rl's visibility, set in onCreate, shows whether
                            // this screen is in category mode.
                            base_adgetlist();
                            if (home_tab_rl.getVisibility() == View.VISIBLE){
                                base_dishsortgetlist();
                            }else {
                                base_dishgetlist(getIntent().getStringExtra("type"));
                            }
                        }else {
                            // An empty agent list means no agent serves this area; both buttons
                            // only close the dialog, and no banner or dishes load.
                            final UIAlertView delDialog = new UIAlertView(ChooseVegetablesActivity.this, "温馨提示", "该地区暂未开放！", "取消", "确认");
                            delDialog.show();
                            delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                                @Override
                                public void doLeft() {
                                    delDialog.dismiss();
                                }

                                @Override
                                public void doRight() {
                                    delDialog.dismiss();
                                }
                            });
                        }



                    }else {
                        ToastUtil.showContent(ChooseVegetablesActivity.this,data.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TobinF-获取饭店",s);
            }
        });

    }

}
