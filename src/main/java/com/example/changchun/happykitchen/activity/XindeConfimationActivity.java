/*
 * Shows a list of dishes for the type passed in the "type" intent extra, with a banner carousel
 * above it and cart controls on each row. Four fixed type values hide the category tabs and load
 * dishes by type directly; any other type first fetches categories, draws them into two tab rows
 * kept in step, and loads the first category's dishes. Every dish, category and banner request
 * needs MyApplication.AGENT_ID, so when it is empty the activity first resolves an agent from the
 * current city and coordinates, then issues the requests it skipped. The plus and minus buttons
 * call the cart add, change and delete endpoints, then adjust the row count, the cart badge and
 * the shared MyApplication.SHOPCAR counter. The buy button opens the order confirmation screen
 * only when the cart is non-empty and the user is logged in.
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
import com.example.changchun.happykitchen.view.NoScrollListView;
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
 * Acts as the click handler for the back, search and buy buttons and as the scroll listener of the
 * page's ObservableScrollView, whose callback here does nothing.
 */
public class XindeConfimationActivity extends AppCompatActivity implements ObservableScrollView.ScrollViewListener, View.OnClickListener {

    @ViewInject(R.id.curriculum_title_mv)
    ViewPager rollPagerView;
    /**
     * Wraps the banner pager and its dot indicators; it is hidden when the banner request reports
     * a non-200 status, and its touches are forwarded to the pager.
     */
    RelativeLayout vpLayout;
    @ViewInject(R.id.activity_choose_vegetables_back)
    RelativeLayout activity_choose_vegetables_back;
    @ViewInject(R.id.activity_choose_vegetables_search)
    RelativeLayout activity_choose_vegetables_search;
    @ViewInject(R.id.activity_choose_vegetables_buy)
    RelativeLayout activity_choose_vegetables_buy;
    @ViewInject(R.id.mColumnHorizontalScrollView)
    ColumnHorizontalScrollView mColumnHorizontalScrollView;
    @ViewInject(R.id.mRadioGroup_content)
    LinearLayout mRadioGroup_content;
    @ViewInject(R.id.mColumnHorizontalScrollView_02)
    ColumnHorizontalScrollView mColumnHorizontalScrollView_02;
    @ViewInject(R.id.mRadioGroup_content_02)
    LinearLayout mRadioGroup_content_02;
    @ViewInject(R.id.activity_choose_vegetables_gv)
    NoScrollListView activity_choose_vegetables_gv;
    @ViewInject(R.id.pager_home_osv)
    ObservableScrollView pager_home_osv;
    @ViewInject(R.id.home_tab_rl)
    LinearLayout home_tab_rl;
    @ViewInject(R.id.home_tab_rl_02)
    LinearLayout home_tab_rl_02;
    @ViewInject(R.id.activity_choose_vegetables_panzi)
    RelativeLayout activity_choose_vegetables_panzi;
    @ViewInject(R.id.activity_choose_vegetables_chai)
    ImageView activity_choose_vegetables_chai;
    @ViewInject(R.id.activity_choose_vegetables_cbnum)
    TextView activity_choose_vegetables_cbnum;
    @ViewInject(R.id.activity_choose_vegetables_cb)
    ImageView activity_choose_vegetables_cb;
    @ViewInject(R.id.activity_choose_vegetables_title)
    TextView activity_choose_vegetables_title;
    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Banner entries from the last successful banner response; rollPagerViewSet and initPointer
     * both size their views from its length, so the pages and the dots always match one to one.
     */
    JSONArray bannerarray;
    private ViewGroup group;
    private ImageView imageView;
    /**
     * One dot per banner, built by initPointer; onTick and the pager's onPageScrolled index into
     * it with the pager's current item, which is why it must exist before the timer starts.
     */
    private ImageView[] imageViews;
    /**
     * Carousel timer; kept in a field so onDestroy can cancel it.
     */
    private TimeCount time;
    private List<View> viewList;
    FixedSpeedScroller mScroller;

    /**
     * Shared loading dialog shown by the dish and cart requests and dismissed in both their
     * success and failure callbacks.
     */
    HttpDialog dia;
    /**
     * Local copy of the cart total, read from MyApplication.SHOPCAR when the activity object is
     * created; every cart change updates this copy first and then writes it back to
     * MyApplication.SHOPCAR.
     */
    int newsnumbers = MyApplication.SHOPCAR;
    /**
     * Dish array behind the list adapter; it is replaced before every setAdapter call, and on a
     * non-200 response it becomes an empty array so the list clears instead of showing the
     * previous category.
     */
    JSONArray jsondata;
    //当前所选的dishsort_id
    String DISHSORT_ID = null;

    /**
     * 上部TAB列表
     */
    private List<ChannelItem> channelItems = new ArrayList<>();

    //总的屏幕宽度

    private int mScreenWidth = 0;
    /**
     * 当前选中的栏目
     */
    private int columnSelectIndex = 0;
    /**
     * Page size sent as the "count" query parameter; it is sent with "page" fixed at 1, so each
     * load returns at most this many dishes.
     */
    int COUNT = 20;

    /**
     * Marked for Lollipop because Window.setStatusBarColor exists only from API 21; the injection
     * call must follow setContentView, since the annotated fields are looked up in the inflated
     * layout.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinde_confimation);
        //注入控件
        ViewUtils.inject(this);
        Window window = getWindow();
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(Color.parseColor("#0099ff"));
        // Dim amount 0 keeps the page behind the loading dialog undarkened, and blocking outside
        // touches stops the user from dismissing it while a request is running.
        dia = new HttpDialog(XindeConfimationActivity.this);
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);

        // These two views carry no injection annotation, so they are looked up by hand.
        group = (ViewGroup) findViewById(R.id.viewGroup);
        vpLayout = (RelativeLayout) findViewById(R.id.vp_layout);
        activity_choose_vegetables_back.setOnClickListener(this);
        activity_choose_vegetables_buy.setOnClickListener(this);
        // The type extra is used as the title, as the dish filter for the flat types, as the
        // category filter and as the banner filter, so every path here expects it to be present.
        activity_choose_vegetables_title.setText(getIntent().getStringExtra("type"));
        activity_choose_vegetables_search.setOnClickListener(this);

        pager_home_osv.setScrollViewListener(this);


        // Each of the four fixed type values hides both tab rows and loads dishes filtered by the
        // type string itself; any other value takes the category path, which loads the dishes of
        // the first category once the categories arrive.
        if (getIntent().getStringExtra("type").equals("便当")) {
            home_tab_rl.setVisibility(View.GONE);
            home_tab_rl_02.setVisibility(View.GONE);

            base_dishgetlist(getIntent().getStringExtra("type"));

        } else if (getIntent().getStringExtra("type").equals("生包")) {
            home_tab_rl.setVisibility(View.GONE);
            home_tab_rl_02.setVisibility(View.GONE);

            base_dishgetlist(getIntent().getStringExtra("type"));
        } else if (getIntent().getStringExtra("type").equals("水果捞")) {
            home_tab_rl.setVisibility(View.GONE);
            home_tab_rl_02.setVisibility(View.GONE);

            base_dishgetlist(getIntent().getStringExtra("type"));
        } else if (getIntent().getStringExtra("type").equals("小菜")) {
            home_tab_rl.setVisibility(View.GONE);
            home_tab_rl_02.setVisibility(View.GONE);

            base_dishgetlist(getIntent().getStringExtra("type"));
        } else {
            //获得菜单分类
            base_dishsortgetlist();
            home_tab_rl.setVisibility(View.VISIBLE);

            vpLayout.setVisibility(View.VISIBLE);
        }

        // The badge starts hidden from the layout and is shown only when the shared cart count is
        // already non-zero, for example 3 items carried over from another screen.
        if (newsnumbers != 0) {
            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted 1.5 s later, and the spinner is stopped right after the
                // request is sent rather than when the response comes back; a chosen category id
                // takes priority over the type string.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (DISHSORT_ID == null) {
                            base_dishgetlist(getIntent().getStringExtra("type"));
                        } else {
                            base_dishgetlist(DISHSORT_ID);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });


        // Without an agent id the dish and category loaders return at once, so base_agentgetlist
        // resolves the agent first and then calls the banner loader and whichever dish loader
        // onCreate chose; with an id already known, only the banners are requested here because
        // the dish path above has already been started.
        if (MyApplication.AGENT_ID.equals("")) {
            base_agentgetlist();
        } else {
            base_adgetlist();

        }

        rollPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                // Pull-to-refresh is switched off while the banner is being dragged so a sideways
                // swipe is not taken as a refresh gesture, and switched back on once the pager
                // starts settling.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    refreshLayout.setEnabled(false);
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // Runs after the tab and dish requests are sent; their callbacks arrive later on the main
        // thread, so screenWidth is already set when initTabColumn divides it.
        initWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is only created after banners load, hence the null check; cancelling it stops
        // ticks from driving a pager that belongs to a destroyed activity.
        if (time != null) {
            time.cancel();// 离开页面时停止轮播计时
        }
    }

    public int screenWidth;

    public int screenHeight;

    private int topHeight;

    /**
     * Stores the display size in pixels; screenWidth is what the tab rows divide among their tabs.
     */
    private void initWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

    }

    /**
     * 获取菜品
     */
    private void base_dishgetlist(String DISHSORT_ID) {
        // Returns without showing the dialog when no agent is known; base_agentgetlist calls this
        // again once it has stored one.
        if (MyApplication.AGENT_ID.equals("")) {
            return;//代理获取后再请求
        }
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("count", COUNT + "");
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);
        // The parameter carries either a category id or, on the flat-type path, the type string
        // itself, so the server receives both kinds of value through the same "fl" key.
        params.addQueryStringParameter("fl", DISHSORT_ID);
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_dishgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获得菜品", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The status is compared as a string, so a numeric 200 in the JSON still
                    // matches because getString converts it; any other status clears the list and
                    // shows the server's message.
                    if ("200".equals(jsonObject.getString("status"))) {

                        jsondata = jsonObject.getJSONArray("data");

                        activity_choose_vegetables_gv.setAdapter(new ChooseVegetablesAadapter());
                    } else {
                        jsondata = new JSONArray();
                        activity_choose_vegetables_gv.setAdapter(new ChooseVegetablesAadapter());
                        ToastUtil.showContent(XindeConfimationActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Placed after the try/catch so the dialog closes even when the body is not valid
                // JSON.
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
    private void base_shopcaradd(String DISHID, ImageView choosevegetablesaadapter_item_del, TextView choosevegetablesaadapter_item_num, String image) {
        // Takes the row's minus button and count view so the callback can update that exact row
        // without rebuilding the list; the image URL is used for the add-to-cart animation.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("dishid", DISHID);
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcaradd, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---添加菜品", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The row count is read back from its TextView and incremented, for example
                    // "2" becomes "3"; the badge total goes up by one, so it counts units, not
                    // distinct dishes.
                    if ("200".equals(jsonObject.getString("status"))) {

                        choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) + 1) + "");
                        newsnumbers = newsnumbers + 1;
                        activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        // The new total is written back to the shared counter so other screens and
                        // the next instance of this activity start from the same number.
                        MyApplication.SHOPCAR = newsnumbers;
                        MyApplication.base_shopcargetlist();


                        // The plate view is made visible, given the dish image, and animated by
                        // MyApplication.animatorStyleOne.
                        activity_choose_vegetables_panzi.setVisibility(View.VISIBLE);
                        Utils.BJSloadImg(XindeConfimationActivity.this, image, activity_choose_vegetables_chai);
                        MyApplication.animatorStyleOne(activity_choose_vegetables_panzi);

                    } else {
                        ToastUtil.showContent(XindeConfimationActivity.this, jsonObject.getString("msg"));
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
    private void base_shopcarchange(String DISHID, String NUM, ImageView choosevegetablesaadapter_item_del, TextView choosevegetablesaadapter_item_num) {
        // Called only when the row count is above 1; NUM is the new quantity, already reduced by
        // one, so the server receives the target value rather than a delta.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("dishid", DISHID);
        params.addQueryStringParameter("num", NUM);
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcarchange, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---修改菜品", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {

                        // When the count still reads "1" before the decrement, the minus button
                        // and count are hidden; this branch is reached from the delete path, where
                        // the count then drops to "0".
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")) {
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);

                        }

                        // The "0" check keeps the count from going negative; for example "4"
                        // becomes "3" and "0" stays "0".
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0"))
                            choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "");

                        // The badge is hidden when the total reaches zero and otherwise shows the
                        // new total, for example 5 becomes 4.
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
                        ToastUtil.showContent(XindeConfimationActivity.this,jsonObject.getString("msg"));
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
     * 删除购物车
     */
    private void base_shopcardel(String SHOPCAR_ID, ImageView choosevegetablesaadapter_item_del, TextView choosevegetablesaadapter_item_num) {
        // Removes the whole cart entry identified by SHOPCAR_ID, which the minus handler finds by
        // matching the dish id against MyApplication.jsonarray; the view updates match
        // base_shopcarchange so the row ends at "0" and hidden.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("shopcarid", SHOPCAR_ID);
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcardel, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---删除购物车", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {


                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")) {
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);

                        }

                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0"))
                            choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "");

                        // Deleting an entry whose count was 1 lowers the badge total by exactly
                        // one, the same as a single decrement.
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
                        ToastUtil.showContent(XindeConfimationActivity.this,jsonObject.getString("msg"));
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
     * 获取菜品分类
     */
    private void base_dishsortgetlist() {
        // Returns early when no agent is known, for the same reason as the dish loader; this
        // request shows no loading dialog.
        if (MyApplication.AGENT_ID.equals("")) {
            return;//代理获取后再请求
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);
        params.addQueryStringParameter("type", getIntent().getStringExtra("type"));
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_dishsortgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---菜单分类", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // Each category becomes a ChannelItem of id and title; the first one is
                        // also stored as the current category and its dishes are loaded straight
                        // away, so the list fills before any tab is tapped.
                        for (int i = 0; i < jsonObject.getJSONArray("data").length(); i++) {

                            channelItems.add(new ChannelItem(jsonObject.getJSONArray("data").getJSONObject(i).getString("DISHSORT_ID"),
                                    jsonObject.getJSONArray("data").getJSONObject(i).getString("TITLE")));

                            if (i == 0) {
                                DISHSORT_ID = jsonObject.getJSONArray("data").getJSONObject(i).getString("DISHSORT_ID");
                                base_dishgetlist(jsonObject.getJSONArray("data").getJSONObject(i).getString("DISHSORT_ID"));
                            }

                        }
                        // Both tab rows are built from the same channelItems list, so they always
                        // hold the same number of tabs in the same order, which the click handlers
                        // rely on when they pair children by index.
                        initTabColumn();
                        initTabColumn2();


                    } else {
                        // When the category request does not return 200, the page falls back to
                        // loading dishes by the type string, like the flat types.
                        base_dishgetlist(getIntent().getStringExtra("type"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-菜单分类", s);
            }
        });
    }

    /**
     * Required by ObservableScrollView.ScrollViewListener; scrolling has no effect here.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    /**
     * 当栏目项发生变化时候调用
     */
    private void initTabColumn() {

        // Old tabs are removed first so a rebuild does not append to the previous row.
        mRadioGroup_content.removeAllViews();
        int count = channelItems.size();
        mColumnHorizontalScrollView.setParam(XindeConfimationActivity.this, mScreenWidth, mRadioGroup_content, null,
                null, null, null);
        for (int i = 0; i < count; i++) {
            TextView columnTextView = new TextView(this);
            LinearLayout.LayoutParams params = null;
            // Up to five categories share the full screen width equally, for example 1080 px / 4 =
            // 270 px each; with six or more each tab wraps its text with 40 px side padding and
            // the row scrolls horizontally. The loop does not run for zero categories, so the
            // division is never by zero.
            if (channelItems.size() <= 4) {
                params = new LinearLayout.LayoutParams(screenWidth / channelItems.size(), ViewGroup.LayoutParams.WRAP_CONTENT);
                columnTextView.setPadding(0, 15, 0, 15);
            } else if (channelItems.size() == 5) {
                params = new LinearLayout.LayoutParams(screenWidth / channelItems.size(), ViewGroup.LayoutParams.WRAP_CONTENT);
                columnTextView.setPadding(0, 15, 0, 15);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                columnTextView.setPadding(40, 15, 40, 15);
            }
            columnTextView.setTextSize(18f);
            columnTextView.setTextColor(Color.BLACK);
            columnTextView.setGravity(Gravity.CENTER);
            // Tab ids are their indexes, and each tab starts unselected with the plain underline
            // before the current index is marked selected.
            columnTextView.setId(i);
            columnTextView.setText(channelItems.get(i).getChanneName());
            columnTextView.setSelected(false);
            columnTextView.setTextColor(Color.parseColor("#000000"));
            Drawable drawable = getResources().getDrawable(R.mipmap.white_line);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            columnTextView.setCompoundDrawablePadding(20);
            columnTextView.setCompoundDrawables(null, null, null, drawable);

            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The inner loop index shadows the outer one, so on a click it walks every tab
                    // and finds the clicked one by identity; the other row's tab at the same index
                    // is restyled the same way, keeping both rows in step.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        TextView tabView = (TextView) mRadioGroup_content.getChildAt(i);
                        TextView twinTabView = (TextView) mRadioGroup_content_02.getChildAt(i);
                        if (tabView != v) {
                            tabView.setSelected(false);

                            tabView.setTextColor(Color.parseColor("#000000"));
                            Drawable drawable = getResources().getDrawable(R.mipmap.white_line);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabView.setCompoundDrawablePadding(20);
                            tabView.setCompoundDrawables(null, null, null, drawable);


                            // The same drawable instance is reused for the twin tab; its bounds
                            // are set again before it is attached.
                            twinTabView.setSelected(false);

                            twinTabView.setTextColor(Color.parseColor("#000000"));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            twinTabView.setCompoundDrawablePadding(20);
                            twinTabView.setCompoundDrawables(null, null, null, drawable);

                        } else {
                            tabView.setSelected(true);

                            tabView.setTextColor(Color.parseColor("#0099ff"));
                            Drawable drawable = getResources().getDrawable(R.mipmap.press_line);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabView.setCompoundDrawablePadding(20);
                            tabView.setCompoundDrawables(null, null, null, drawable);


                            twinTabView.setSelected(true);

                            twinTabView.setTextColor(Color.parseColor("#0099ff"));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            twinTabView.setCompoundDrawablePadding(20);
                            twinTabView.setCompoundDrawables(null, null, null, drawable);

                            try {
                                // The chosen index, category id and page size are stored before
                                // loading, so a later pull-to-refresh reloads this category.
                                columnSelectIndex = i;
                                COUNT = 20;
                                DISHSORT_ID = channelItems.get(i).getType();
                                base_dishgetlist(channelItems.get(i).getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }

        // After building, the first tab is painted as highlighted whatever columnSelectIndex is;
        // with no categories getChildAt(0) returns null and the resulting exception is caught.
        try {
            TextView columnTextView_02 = (TextView) mRadioGroup_content.getChildAt(0);

            columnTextView_02.setTextColor(Color.parseColor("#0099ff"));
            Drawable drawable_02 = getResources().getDrawable(R.mipmap.press_line);
            drawable_02.setBounds(0, 0, drawable_02.getMinimumWidth(), drawable_02.getMinimumHeight());
            columnTextView_02.setCompoundDrawablePadding(20);
            columnTextView_02.setCompoundDrawables(null, null, null, drawable_02);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当栏目项发生变化时候调用_02
     */
    private void initTabColumn2() {
        // Mirrors initTabColumn for the second row; here the clicked row is mRadioGroup_content_02
        // and its twin is mRadioGroup_content, while the loop bound still comes from the first
        // row, which always has the same child count.
        mRadioGroup_content_02.removeAllViews();
        int count = channelItems.size();
        mColumnHorizontalScrollView_02.setParam(XindeConfimationActivity.this, mScreenWidth, mRadioGroup_content_02, null,
                null, null, null);
        for (int i = 0; i < count; i++) {
            TextView columnTextView = new TextView(this);
            LinearLayout.LayoutParams params = null;
            if (channelItems.size() <= 4) {
                params = new LinearLayout.LayoutParams(screenWidth / channelItems.size(), ViewGroup.LayoutParams.WRAP_CONTENT);
                columnTextView.setPadding(0, 15, 0, 15);
            } else if (channelItems.size() == 5) {
                params = new LinearLayout.LayoutParams(screenWidth / channelItems.size(), ViewGroup.LayoutParams.WRAP_CONTENT);
                columnTextView.setPadding(0, 15, 0, 15);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                columnTextView.setPadding(40, 15, 40, 15);
            }
            columnTextView.setTextSize(18f);
            columnTextView.setTextColor(Color.BLACK);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setId(i);
            columnTextView.setText(channelItems.get(i).getChanneName());
            columnTextView.setSelected(false);
            columnTextView.setTextColor(Color.parseColor("#000000"));
            Drawable drawable = getResources().getDrawable(R.mipmap.white_line);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            columnTextView.setCompoundDrawablePadding(20);
            columnTextView.setCompoundDrawables(null, null, null, drawable);

            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicking a tab in this row restyles both rows and loads the same category as
                    // a click on the matching tab in the first row.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        TextView tabView = (TextView) mRadioGroup_content_02.getChildAt(i);
                        TextView twinTabView = (TextView) mRadioGroup_content.getChildAt(i);
                        if (tabView != v) {
                            tabView.setSelected(false);

                            tabView.setTextColor(Color.parseColor("#000000"));
                            Drawable drawable = getResources().getDrawable(R.mipmap.white_line);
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
                            Drawable drawable = getResources().getDrawable(R.mipmap.press_line);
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
                                COUNT = 20;
                                DISHSORT_ID = channelItems.get(i).getType();
                                base_dishgetlist(channelItems.get(i).getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });
            mRadioGroup_content_02.addView(columnTextView, i, params);
        }

        // Highlights this row's first tab after building, matching what initTabColumn does for the
        // first row.
        try {
            TextView columnTextView_02 = (TextView) mRadioGroup_content_02.getChildAt(0);

            columnTextView_02.setTextColor(Color.parseColor("#0099ff"));
            Drawable drawable_02 = getResources().getDrawable(R.mipmap.press_line);
            drawable_02.setBounds(0, 0, drawable_02.getMinimumWidth(), drawable_02.getMinimumHeight());
            columnTextView_02.setCompoundDrawablePadding(20);
            columnTextView_02.setCompoundDrawables(null, null, null, drawable_02);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_choose_vegetables_back://返回
                finish();
                break;
            case R.id.activity_choose_vegetables_search://搜索
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.activity_choose_vegetables_buy://购买
                // The buy button checks the local total first, so an empty cart gets a toast even
                // when the user is not logged in.
                if (newsnumbers == 0) {
                    ToastUtil.showContent(this, "您还什么都没点！");
                    return;
                }
                // A logged-out user gets a two-button dialog: the left button only closes it and
                // the right one opens the login screen; the order screen opens only when both
                // checks pass.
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
                            startActivity(new Intent(XindeConfimationActivity.this, LoginActivity.class));
                        }
                    });
                    return;
                }
                startActivity(new Intent(this, ConfirmationOforderActivity.class));
                break;

        }
    }

    /**
     * 获取当前经纬度所在代理
     */
    private void base_agentgetlist() {
        // Sends the current city name and coordinates, longitude as "mao1" and latitude as "mao2",
        // taken from fields of MyApplication.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("address", MyApplication.nowcity);
        params.addQueryStringParameter("mao1", MyApplication.nowlongitude + "");
        params.addQueryStringParameter("mao2", MyApplication.nowlatitude + "");
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_agentgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---获取饭店", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // Only the first returned agent is used; its id, address and hotel name
                        // are stored on MyApplication for the rest of the app.
                        if (jsonObject.getJSONArray("data").length() != 0) {
                            MyApplication.AGENT_ID = jsonObject.getJSONArray("data").getJSONObject(0).getString("AGENT_ID");
                            MyApplication.ADDRESS = jsonObject.getJSONArray("data").getJSONObject(0).getString("ADDRESS");
                            MyApplication.HOTELNAME = jsonObject.getJSONArray("data").getJSONObject(0).getString("HOTELNAME");
                            base_adgetlist();
                            // The tab row's visibility, set by onCreate's branch on the type,
                            // decides whether categories or type-filtered dishes are loaded, so
                            // this call follows the same path onCreate would have taken with an
                            // agent id.
                            if (home_tab_rl.getVisibility() == View.VISIBLE) {
                                base_dishsortgetlist();
                            } else {
                                base_dishgetlist(getIntent().getStringExtra("type"));
                            }
                        } else {
                            // With no agent for the area, both dialog buttons simply close it, and
                            // nothing else on the page is loaded.
                            final UIAlertView delDialog = new UIAlertView(XindeConfimationActivity.this, "温馨提示", "该地区暂未开放！", "取消", "确认");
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
                    } else {
                        ToastUtil.showContent(XindeConfimationActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-获取饭店", s);
            }
        });
    }

    /**
     * 获取轮播图
     */
    private void base_adgetlist() {
        // Banners are filtered by the same type string and agent id as the dishes; when the agent
        // id is empty this request is still sent with it.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", getIntent().getStringExtra("type"));
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        Log.e("ZiangAGENT_ID", MyApplication.AGENT_ID + "------------");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_adgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---菜品轮播", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        bannerarray = jsonObject.getJSONArray("data");
                        rollPagerViewSet();
                    } else {
                        // A non-200 status hides the whole banner area, dots included.
                        vpLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-菜品轮播", s);
            }
        });
    }


    /**
     * Builds one inflated page per banner, attaches the adapter, wires the dot updates and touch
     * forwarding, and then starts the carousel timer.
     */
    private void rollPagerViewSet() {
        viewList = new ArrayList<>();
        for (int i = 0; i < bannerarray.length(); i++) {
            View view = View.inflate(XindeConfimationActivity.this, R.layout.item_viewpager, null);
            RoundAngleImageView image = (RoundAngleImageView) view.findViewById(R.id.iv_icon);
            try {
                Utils.BJSloadImg(XindeConfimationActivity.this, bannerarray.getJSONObject(i).getString("IMAGE"), image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewList.add(i, view);
        }

        rollPagerView.setCurrentItem(0);
        rollPagerView.setAdapter(new ViewPagerAdapter(viewList, rollPagerView));
        // This listener is set alongside the one added in onCreate; on every scroll event it
        // highlights the dot at the pager's current item and dims every other dot.
        rollPagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[rollPagerView.getCurrentItem()].setBackgroundResource(R.drawable.button_shape_half_blue_jiushicricle);

                    if (rollPagerView.getCurrentItem() != i) {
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

        // 将轮播区域的触摸事件交给ViewPager处理
        vpLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return rollPagerView.dispatchTouchEvent(event);
            }
        });
        // A total of 100,000,000 ms with 4,000 ms steps gives one tick every 4 s for about 27.8
        // hours; the dots are built before start so the first tick finds imageViews filled.
        time = new TimeCount(100000000, 4000);
        initPointer();
        time.start();
    }

    /**
     * Drives the carousel: each tick moves the pager one page on and refreshes the dots; onFinish
     * does nothing, so the carousel simply stops when the total time runs out.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,倒计时的间隔

        }

        @Override
        public void onFinish() {// 计时完毕时触发

        }


        @Override
        public void onTick(long millisUntilFinished) {// 每次计时切换到下一张轮播图

            // At the last page the pager wraps to the first; with three banners the pages go 0, 1,
            // 2, 0.
            if (rollPagerView.getCurrentItem() == imageViews.length - 1) {
                rollPagerView.setCurrentItem(0);
            } else {
                rollPagerView.setCurrentItem(rollPagerView.getCurrentItem() + 1);
            }

            // Leaves exactly one dot highlighted, the one at the new current page, and dims all
            // the others.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[rollPagerView.getCurrentItem()].setBackgroundResource(R.drawable.button_shape_half_blue_jiushicricle);

                if (rollPagerView.getCurrentItem() != i) {
                    imageViews[i].setBackgroundResource(R.drawable.button_shape_half_toumingwhite_jiushicricle);
                }
            }
        }
    }

    /**
     * Creates one 60×20 px dot per banner with 15 px side margins; only the first starts
     * highlighted, matching the pager's starting page.
     */
    private void initPointer() {
        imageViews = new ImageView[bannerarray.length()];
        for (int i = 0; i < imageViews.length; i++) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(60, 20));
            imageView.setPadding(20, 0, 20, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 20);
            params.setMargins(15, 0, 15, 0);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.button_shape_half_blue_jiushicricle);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.button_shape_half_toumingwhite_jiushicricle);
            }
            group.addView(imageViews[i]);
        }
    }

    /**
     * Adapter for the dish list, backed by jsondata; each getView inflates a fresh row, so the
     * listeners it sets capture that row's own views and position.
     */
    class ChooseVegetablesAadapter extends BaseAdapter {

        @Override
        public int getCount() {
            // jsondata is assigned before each setAdapter call, including the empty array on a
            // failed status, so the count is read from the array the adapter was created for.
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
            View itemView = View.inflate(XindeConfimationActivity.this, R.layout.xindeaadapter_item, null);
            RoundAngleImageView huiyuanfuliaadapter_item_img = (RoundAngleImageView) itemView.findViewById(R.id.huiyuanfuliaadapter_item_img);//图片
            TextView huiyuanfuliaadapter_item_name = (TextView) itemView.findViewById(R.id.huiyuanfuliaadapter_item_name);//文字
            TextView huiyuanfuliaadapter_item_num = (TextView) itemView.findViewById(R.id.huiyuanfuliaadapter_item_num);//剩余
            TextView huiyuanfuliaadapter_item_money = (TextView) itemView.findViewById(R.id.huiyuanfuliaadapter_item_money);//金额
            final TextView choosevegetablesaadapter_item_num = (TextView) itemView.findViewById(R.id.choosevegetablesaadapter_item_num);//数量
            ImageView choosevegetablesaadapter_item_add = (ImageView) itemView.findViewById(R.id.choosevegetablesaadapter_item_add);//数量+
            final ImageView choosevegetablesaadapter_item_del = (ImageView) itemView.findViewById(R.id.choosevegetablesaadapter_item_del);//数量-
            ImageView choosevegetablesaadapter_shoukong_img = (ImageView) itemView.findViewById(R.id.choosevegetablesaadapter_shoukong_img);//售空
            try {


                Utils.BJSloadImg(XindeConfimationActivity.this, jsondata.getJSONObject(position).getString("IMAGE"), huiyuanfuliaadapter_item_img);
                huiyuanfuliaadapter_item_name.setText(jsondata.getJSONObject(position).getString("TITLE"));
                huiyuanfuliaadapter_item_num.setText("剩余：" + jsondata.getJSONObject(position).getString("NUM"));
                huiyuanfuliaadapter_item_money.setText("¥" + jsondata.getJSONObject(position).getString("MONEY"));
                // The sold-out image is shown only when the remaining stock string is exactly "0".
                if (jsondata.getJSONObject(position).getString("NUM").equals("0")) {
                    choosevegetablesaadapter_shoukong_img.setVisibility(View.VISIBLE);
                } else {
                    choosevegetablesaadapter_shoukong_img.setVisibility(View.GONE);

                }

                // The shared cart list is scanned for an entry whose DISHID equals this row's
                // DISH_ID; a match sets the row count from that entry's YL1 field and shows the
                // count and minus button. Rows with no match keep the layout's defaults.
                for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
                    if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(jsondata.getJSONObject(position).getString("DISH_ID"))) {
                        choosevegetablesaadapter_item_num.setText(MyApplication.jsonarray.getJSONObject(i).getString("YL1"));
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                    }
                }

                // Tapping the image opens the dish detail screen with the DISH_ID as the "dishid"
                // extra.
                huiyuanfuliaadapter_item_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            startActivity(new Intent(XindeConfimationActivity.this, FoodDataActivity.class).putExtra("dishid", jsondata.getJSONObject(position).getString("DISH_ID")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


                choosevegetablesaadapter_item_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adding needs a logged-in user; otherwise the same login prompt as the
                        // buy button is shown and nothing is sent.
                        if (!Utils.isLogin()) {
                            final UIAlertView delDialog = new UIAlertView(XindeConfimationActivity.this, "温馨提示", "请登录！", "再看看", "登录");
                            delDialog.show();
                            delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {

                                @Override
                                public void doLeft() {
                                    delDialog.dismiss();

                                }

                                @Override
                                public void doRight() {
                                    delDialog.dismiss();
                                    startActivity(new Intent(XindeConfimationActivity.this, LoginActivity.class));
                                }
                            });
                            return;
                        }

                        try {
                            base_shopcaradd(jsondata.getJSONObject(position).getString("DISH_ID"), choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num, jsondata.getJSONObject(position).getString("IMAGE"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                choosevegetablesaadapter_item_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The minus button branches on the displayed count: above 1 it asks the
                        // server for count minus one, for example "3" sends "2"; at exactly 1 it
                        // deletes the cart entry; at 0 or below it does nothing.
                        if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) > 1) {//直接减1
                            try {
                                base_shopcarchange(jsondata.getJSONObject(position).getString("DISH_ID"), (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "", choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) == 1) {//删除
                            // The delete needs the cart entry id rather than the dish id, so it is
                            // looked up in the shared cart list by matching DISHID to this row's
                            // DISH_ID.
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
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return itemView;
        }
    }

}
