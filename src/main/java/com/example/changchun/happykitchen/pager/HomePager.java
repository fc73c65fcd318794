/*
 * Builds and runs the app's home tab as a Fragment: it inflates the layout once, binds the
 * widgets, and loads server content keyed to the current agent (MyApplication.AGENT_ID). That
 * content is a banner carousel, two cover images and a four-dish showcase. Each request is an
 * asynchronous xUtils GET, and its callback writes straight into the bound views, so the views
 * must be bound before any request is sent. Shared state links the parts: bannerarray feeds the
 * carousel adapter, and zs1–zs4 feed the showcase clicks. The static homepager lets
 * base_agentgetlist reach the live instance, switch the agent and reload through upUserPager. A
 * single onClick routes most taps to other activities by view id.
 */
package com.example.changchun.happykitchen.pager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ChooseVegetablesActivity;
import com.example.changchun.happykitchen.activity.FoodDataActivity;
import com.example.changchun.happykitchen.activity.HuaShanLunJianActivity;
import com.example.changchun.happykitchen.activity.HuiYuanFuLiActivity;
import com.example.changchun.happykitchen.activity.SearchActivity;
import com.example.changchun.happykitchen.activity.XindeConfimationActivity;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.select.SelectSXTActivity;
import com.example.changchun.happykitchen.select.SelecttyActivity;
import com.example.changchun.happykitchen.user.VipCenterActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.SquareLayout;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every tappable widget except home_zb, which gets its own
 * listener from ISWORK; onClick tells them apart by view id.
 */
public class HomePager extends Fragment implements View.OnClickListener {


    /**
     * Set to the current instance in initData, so it holds the most recently created HomePager and
     * is null until the first onCreateView; base_agentgetlist writes the address label through it.
     */
    public static HomePager homepager;
    /**
     * Cached root view; because onCreateView only inflates while this is null, binding, listener
     * setup and the first loads happen once per fragment instance, and later view recreations
     * reuse the same widgets.
     */
    View view;
    RollPagerView home_title_mv;
    public TextView home_search,home_zb,home_address;
    /**
     * The "data" array from the last ad response with status "200"; the carousel adapter reads its
     * length and each entry's IMAGE, and while it is still null a non-200 ad response triggers a
     * retry.
     */
    JSONArray bannerarray;

    /**
     * Container for the four showcase dishes; base_dishgetlist makes it visible only when at least
     * four dishes come back and hides it otherwise.
     */
    LinearLayout pager_home_zscp;
    SwipeRefreshLayout pager_home_sra;
    LinearLayout    homepager_Bridalchambe_btn, //小吃
            homepager_Biandang_btn, //便当
            homepager_foundhouse_btn,  //粥饺面
            homepager_Bank_btn, //小美到家
            homepager_fixture_btn, //饮品
            homepager_housekeeping_btn, //生包
            homepager_broker_btn, //水果捞
            homepager_Thesecondary_btn; //菜单

    ImageView home_jiatingtaocang,
            home_jinritese,
            home_huiyuanfuli;
    SquareLayout home_xiaocai;

    LinearLayout    home_jingpin_01,
            home_jingpin_02,
            home_jingpin_03,
            home_jingpin_04;

    ImageView    home_header_huashanlunjian,
                home_header_pindanxiaochai,
                home_header_zhanshi01_img,
                home_header_zhanshi02_img,
                home_header_zhanshi03_img,
                home_header_zhanshi04_img;
    TextView  home_header_zhanshi01_name,
            home_header_zhanshi02_name,
            home_header_zhanshi03_name,
            home_header_zhanshi04_name;
    TextView  home_header_zhanshi01_txt,
            home_header_zhanshi02_txt,
            home_header_zhanshi03_txt,
            home_header_zhanshi04_txt;

    /**
     * DISH_ID values of showcase items 0 to 3, filled by base_dishgetlist; tapping
     * home_jingpin_01..04 sends the matching value as "dishid", so a tap before the first
     * successful load sends the empty string.
     */
    String zs1="";String zs2="";String zs3="";String zs4="";



    /**
     * Inflates with attachToRoot false because the fragment machinery attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        if (view==null){
            view=inflater.inflate(R.layout.pager_home, container, false);
            // initData must run before upUserPager, since upUserPager writes to home_address and
            // its callbacks write to widgets that initData binds.
            initData();
            upUserPager();
        }
        return view;
    }


    private void initData() {
        // Published before any request is sent, so a base_agentgetlist call made after this point
        // can reach the label through homepager.
        homepager=this;
        home_search=view.findViewById(R.id.home_search);
        home_title_mv=view.findViewById(R.id.home_title_mv);
        home_zb=view.findViewById(R.id.home_zb);
        // Placed after home_zb is bound because ISWORK sets its background and listener;
        // MyApplication.ISWORK is read only here, so a later change of state needs another call to
        // the public ISWORK.
        ISWORK(MyApplication.ISWORK);
        home_address=view.findViewById(R.id.home_address);
        pager_home_sra=view.findViewById(R.id.pager_home_sra);
        homepager_Bridalchambe_btn=view.findViewById(R.id.homepager_Bridalchambe_btn);
        homepager_Biandang_btn=view.findViewById(R.id.homepager_Biandang_btn);
        homepager_foundhouse_btn=view.findViewById(R.id.homepager_foundhouse_btn);
        homepager_Bank_btn=view.findViewById(R.id.homepager_Bank_btn);
        homepager_fixture_btn=view.findViewById(R.id.homepager_fixture_btn);
        homepager_housekeeping_btn=view.findViewById(R.id.homepager_housekeeping_btn);
        homepager_broker_btn=view.findViewById(R.id.homepager_broker_btn);
        homepager_Thesecondary_btn=view.findViewById(R.id.homepager_Thesecondary_btn);
        home_jiatingtaocang=view.findViewById(R.id.home_jiatingtaocang);
        home_jinritese=view.findViewById(R.id.home_jinritese);
        home_huiyuanfuli=view.findViewById(R.id.home_huiyuanfuli);
        home_xiaocai=view.findViewById(R.id.home_xiaocai);
        home_jingpin_01=view.findViewById(R.id.home_jingpin_01);
        home_jingpin_02=view.findViewById(R.id.home_jingpin_02);
        home_jingpin_03=view.findViewById(R.id.home_jingpin_03);
        home_jingpin_04=view.findViewById(R.id.home_jingpin_04);

        home_header_huashanlunjian=view.findViewById(R.id.home_header_huashanlunjian);
        pager_home_zscp = view.findViewById(R.id.pager_home_zscp);
        home_header_pindanxiaochai=view.findViewById(R.id.home_header_pindanxiaochai);
        home_header_zhanshi01_img=view.findViewById(R.id.home_header_zhanshi01_img);
        home_header_zhanshi01_name=view.findViewById(R.id.home_header_zhanshi01_name);
        home_header_zhanshi01_txt=view.findViewById(R.id.home_header_zhanshi01_txt);
        home_header_zhanshi02_img=view.findViewById(R.id.home_header_zhanshi02_img);
        home_header_zhanshi02_name=view.findViewById(R.id.home_header_zhanshi02_name);
        home_header_zhanshi02_txt=view.findViewById(R.id.home_header_zhanshi02_txt);
        home_header_zhanshi03_img=view.findViewById(R.id.home_header_zhanshi03_img);
        home_header_zhanshi03_name=view.findViewById(R.id.home_header_zhanshi03_name);
        home_header_zhanshi03_txt=view.findViewById(R.id.home_header_zhanshi03_txt);
        home_header_zhanshi04_img=view.findViewById(R.id.home_header_zhanshi04_img);
        home_header_zhanshi04_name=view.findViewById(R.id.home_header_zhanshi04_name);
        home_header_zhanshi04_txt=view.findViewById(R.id.home_header_zhanshi04_txt);

        //================================================================
        pager_home_sra.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created inside onRefresh, which runs on the main thread, so the
                // delayed runnable also runs there and may touch views.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        base_adgetlist();
                        base_fmtgetlist("华山论剑");
                        base_fmtgetlist("凑单小菜");
                        base_dishgetlist("展示菜品");
                        pager_home_sra.setRefreshing(false);
                    }
                }, 1500);
            }
        });

        //================================================================
        homepager_Bridalchambe_btn.setOnClickListener(this);
        homepager_Biandang_btn.setOnClickListener(this);
        homepager_foundhouse_btn.setOnClickListener(this);
        homepager_Bank_btn.setOnClickListener(this);
        homepager_fixture_btn.setOnClickListener(this);
        homepager_housekeeping_btn.setOnClickListener(this);
        homepager_broker_btn.setOnClickListener(this);
        homepager_Thesecondary_btn.setOnClickListener(this);
        home_jiatingtaocang.setOnClickListener(this);
        home_jinritese.setOnClickListener(this);
        home_huiyuanfuli.setOnClickListener(this);
        home_search.setOnClickListener(this);
        home_xiaocai.setOnClickListener(this);
        home_jingpin_01.setOnClickListener(this);
        home_jingpin_02.setOnClickListener(this);
        home_jingpin_03.setOnClickListener(this);
        home_jingpin_04.setOnClickListener(this);
        home_header_huashanlunjian.setOnClickListener(this);
        home_address.setOnClickListener(this);
        home_address.setText(MyApplication.nowcityname);
        // The banner is requested here and on pull-to-refresh only, not in upUserPager, so an
        // agent switch through base_agentgetlist does not reload the carousel until the user
        // refreshes.
        base_adgetlist();

        // Listens on the carousel's inner ViewPager so a horizontal banner drag that also moves
        // vertically does not start pull-to-refresh: refreshing is disabled when dragging begins
        // and re-enabled once the pager starts settling.
        home_title_mv.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pager_home_sra.setEnabled(false);
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    pager_home_sra.setEnabled(true);
                }
            }
        });
    }

    /**
     * Reloads everything that depends on the current city and agent: the city label, both cover
     * images (one request per type string) and the dish showcase; onCreateView calls it, and so
     * does base_agentgetlist after switching agents.
     */
    public void upUserPager(){
        home_address.setText(MyApplication.nowcityname);
        base_fmtgetlist("华山论剑");
        base_fmtgetlist("凑单小菜");
        base_dishgetlist("展示菜品");
    }

    /*
    *
    * 根据营业状态设置直播按钮
    * */
    public void ISWORK(int state){
        // A state of 0 shows the resting icon and a toast on tap; any other value shows the live
        // icon and gates the tap on membership. Each call replaces the previous listener, so
        // calling it again is how the button is updated.
        if(state==0){
            home_zb.setBackgroundResource(R.mipmap.xiuxi);
            home_zb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.showContent(getActivity(),"商家已休息！");
                }
            });
        }else {
            home_zb.setBackgroundResource(R.mipmap.zhibo);
            home_zb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Membership is the stored "VIP" preference equal to "1"; a missing value
                    // defaults to "0", so a user with nothing stored is treated as a non-member.
                    if (!PreferenceUtil.getString("VIP", "0").equals("1")) {
                        // The dialog's left button only dismisses it; the right button dismisses
                        // it and opens VipCenterActivity.
                        final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "您还不是会员！", "再看看", "前往充值");
                        delDialog.show();
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();
                            }
                            @Override
                            public void doRight() {
                                delDialog.dismiss();
                                startActivity(new Intent(getActivity(), VipCenterActivity.class));
                            }
                        });
                    }else {
                        startActivity(new Intent(getActivity(),SelectSXTActivity.class));
                    }

                }
            });
        }
    }


    /**
     * The category buttons and home_xiaocai all open ChooseVegetablesActivity and differ only in
     * the "type" extra; the two image tiles do the same for XindeConfimationActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.home_address:
                startActivity(new Intent(getActivity(),SelecttyActivity.class));
                break;
            case R.id.home_search:  //搜索
                startActivity(new Intent(getActivity(),SearchActivity.class));
                break;
            case R.id.homepager_Thesecondary_btn: //菜单
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","菜单"));
                break;
            case R.id.homepager_Bridalchambe_btn: //小吃
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","小吃"));
                break;
            case R.id.homepager_Biandang_btn: //便当
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","便当"));
                break;
            case R.id.homepager_foundhouse_btn:  //粥饺面
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","粥饺面"));
                break;
            case R.id.homepager_fixture_btn: //饮品
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","饮品"));
                break;
            case R.id.homepager_housekeeping_btn: //生包
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","生包"));
                break;
            case R.id.homepager_broker_btn: //水果捞
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","水果捞"));
                break;
            case R.id.homepager_Bank_btn: //小美到家
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","小美到家"));
                break;
            case R.id.home_jiatingtaocang: //家庭套餐
                startActivity(new Intent(getActivity(),XindeConfimationActivity.class)
                        .putExtra("type","家庭套餐"));
                break;
            case R.id.home_jinritese: //今日特色
                startActivity(new Intent(getActivity(),XindeConfimationActivity.class)
                        .putExtra("type","今日特色"));
                break;
            case R.id.home_huiyuanfuli:  //会员福利
                // Same membership gate as the live button in ISWORK: non-members get the recharge
                // dialog, and members go to HuiYuanFuLiActivity.
                if (!PreferenceUtil.getString("VIP","0").equals("1")){
                    final UIAlertView delDialog = new UIAlertView(getActivity(),"温馨提示","您还不是会员！","再看看","前往充值");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }
                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(getActivity(), VipCenterActivity.class));
                        }
                    });
                }else {
                    startActivity(new Intent(getActivity(),HuiYuanFuLiActivity.class));
                }
                break;


            case R.id.home_header_huashanlunjian: //华山论剑
                startActivity(new Intent(getActivity(),HuaShanLunJianActivity.class));
                break;
            case R.id.home_xiaocai://凑单小菜
                startActivity(new Intent(getActivity(),ChooseVegetablesActivity.class)
                        .putExtra("type","凑单小菜"));
                break;


            // The four showcase tiles open FoodDataActivity with the DISH_ID stored for that slot
            // by the last successful showcase load.
            case R.id.home_jingpin_01:
                startActivity(new Intent(getActivity(),FoodDataActivity.class)
                        .putExtra("dishid",zs1));
                break;

            case R.id.home_jingpin_02:
                startActivity(new Intent(getActivity(),FoodDataActivity.class)
                        .putExtra("dishid",zs2));
                break;

            case R.id.home_jingpin_03:
                startActivity(new Intent(getActivity(),FoodDataActivity.class)
                        .putExtra("dishid",zs3));
                break;

            case R.id.home_jingpin_04:
                startActivity(new Intent(getActivity(),FoodDataActivity.class)
                        .putExtra("dishid",zs4));
                break;
        }
    }

    /**
     * Called on every successful ad response, so each load or refresh installs a new adapter over
     * the current bannerarray. Pages auto-advance after a 4000 ms delay with a 500 ms transition,
     * and the indicator dots are blue for the current page and white for the rest.
     */
    private void rollPagerView() {
        home_title_mv.setPlayDelay(4000);
        home_title_mv.setAnimationDurtion(500);
        home_title_mv.setAdapter(new rollViewpagerAdapter());
        ColorPointHintView colorPointHintView = new ColorPointHintView(getActivity(), Color.parseColor("#0099ff"), Color.WHITE);
        home_title_mv.setHintView(colorPointHintView);
    }

    /**
     * Creates one center-cropped ImageView per entry of bannerarray; it reads the field at call
     * time, so it reflects whichever array the latest ad response stored.
     */
    private class rollViewpagerAdapter extends StaticPagerAdapter {


        @Override
        public View getView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                // An entry without an IMAGE key throws JSONException, which is caught here, so
                // that page stays an empty ImageView instead of failing the carousel.
                Utils.BJSloadImg(getActivity(), bannerarray.getJSONObject(position).getString("IMAGE"), imageView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }

        @Override
        public int getCount() {
            return bannerarray.length();
        }
    }


    /*
    *
    * 获取首页轮播广告
    * */
    private void base_adgetlist() {
        // Sends a GET with the ad slot type, the agent id as "belong" and a fresh
        // Utils.getrandom() value as "Ziang". On status "200" it stores the data and rebuilds the
        // carousel. On any other status it retries after 3 s, but only while no banner has ever
        // loaded. An HTTP failure is only logged and is not retried.
        RequestParams params = new RequestParams();
        //添加请求参数
        params.addQueryStringParameter("type", "首页上");
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_adgetlist,
                params,
                new RequestCallBack<String>() {


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("ZiangS---首页广告", responseInfo.result);
                        try {
                            JSONObject responsejson = new JSONObject(responseInfo.result);
                            // org.json's getString also converts a numeric status to text, so both
                            // "200" and 200 in the response pass this check.
                            if ("200".equals(responsejson.getString("status"))) {
                                bannerarray = responsejson.getJSONArray("data");
                                rollPagerView();
                            } else {
                                if (bannerarray==null){
                                    // The 3 s wait runs on a separate thread so the UI thread is
                                    // not blocked, and the retry is posted back to the UI thread;
                                    // if the fragment has been detached, getActivity returns null
                                    // and the retry chain ends there.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(3000);
                                                Activity activity = getActivity();
                                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        base_adgetlist();
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }).start();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("ZiangF-菜品轮播",s);
                    }
                });

    }

    /*
    *
    * 获取当前封面信息
    * */
    private void base_fmtgetlist(final String type) {
        // The type string both selects the server category and picks the target view: "华山论剑" goes
        // to home_header_huashanlunjian and any other value to home_header_pindanxiaochai. Only
        // the first entry's IMAGE is used. A non-200 status is ignored, and an empty data array
        // throws a JSONException that is caught, so the old image stays.
        RequestParams params = new RequestParams();
        //添加请求参数
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID+"");
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_fmtgetlist,
                params,
                new RequestCallBack<String>() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("ZiangS---获得封面图", responseInfo.result+"");
                        try {
                            JSONObject responsejson = new JSONObject(responseInfo.result);
                            if ("200".equals(responsejson.getString("status"))) {
                                if(type.equals("华山论剑")){
                                    Utils.BJSloadImg(getActivity(), responsejson.getJSONArray("data").getJSONObject(0).getString("IMAGE"), home_header_huashanlunjian);
                                }else {
                                    Utils.BJSloadImg(getActivity(), responsejson.getJSONArray("data").getJSONObject(0).getString("IMAGE"), home_header_pindanxiaochai);

                                }
                                
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("ZiangF-获得封面图",s);
                    }
                });

    }
    /*
    *
    * 获取展示菜品
    * */
    private void base_dishgetlist(String CATEGORY) {
        // Requests page 1 with count 4 for the given category ("fl"). The section is filled only
        // when status is "200" and at least four items come back; for example, three items, or any
        // other status, hide the section and leave zs1–zs4 at their previous values.
        RequestParams params = new RequestParams();
        //添加请求参数
        params.addQueryStringParameter("page","1");
        params.addQueryStringParameter("count", "4");
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);
        params.addQueryStringParameter("fl",CATEGORY);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_dishgetlist,
                params,
                new RequestCallBack<String>() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("ZiangS---展示菜品", responseInfo.result+"");
                        try {
                            JSONObject responsejson = new JSONObject(responseInfo.result);
                            if ("200".equals(responsejson.getString("status")) && responsejson.getJSONArray("data").length() >= 4) {
                                // Items 0 to 3 fill slots 01 to 04 in order: images, then titles,
                                // then contents, then dish ids. A missing key stops the updates at
                                // that point and leaves the remaining views and ids as they were.
                                pager_home_zscp.setVisibility(View.VISIBLE);
                                Utils.BJSloadImg(getActivity(), responsejson.getJSONArray("data").getJSONObject(0).getString("IMAGE"), home_header_zhanshi01_img);
                                Utils.BJSloadImg(getActivity(), responsejson.getJSONArray("data").getJSONObject(1).getString("IMAGE"), home_header_zhanshi02_img);
                                Utils.BJSloadImg(getActivity(), responsejson.getJSONArray("data").getJSONObject(2).getString("IMAGE"), home_header_zhanshi03_img);
                                Utils.BJSloadImg(getActivity(), responsejson.getJSONArray("data").getJSONObject(3).getString("IMAGE"), home_header_zhanshi04_img);
                                home_header_zhanshi01_name.setText(responsejson.getJSONArray("data").getJSONObject(0).getString("TITLE"));
                                home_header_zhanshi02_name.setText(responsejson.getJSONArray("data").getJSONObject(1).getString("TITLE"));
                                home_header_zhanshi03_name.setText(responsejson.getJSONArray("data").getJSONObject(2).getString("TITLE"));
                                home_header_zhanshi04_name.setText(responsejson.getJSONArray("data").getJSONObject(3).getString("TITLE"));
                                home_header_zhanshi01_txt.setText(responsejson.getJSONArray("data").getJSONObject(0).getString("CONTENT"));
                                home_header_zhanshi02_txt.setText(responsejson.getJSONArray("data").getJSONObject(1).getString("CONTENT"));
                                home_header_zhanshi03_txt.setText(responsejson.getJSONArray("data").getJSONObject(2).getString("CONTENT"));
                                home_header_zhanshi04_txt.setText(responsejson.getJSONArray("data").getJSONObject(3).getString("CONTENT"));
                                zs1=responsejson.getJSONArray("data").getJSONObject(0).getString("DISH_ID");
                                zs2=responsejson.getJSONArray("data").getJSONObject(1).getString("DISH_ID");
                                zs3=responsejson.getJSONArray("data").getJSONObject(2).getString("DISH_ID");
                                zs4=responsejson.getJSONArray("data").getJSONObject(3).getString("DISH_ID");

                            }else {
                                pager_home_zscp.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("ZiangF-展示菜品",s);
                    }
                });

    }
    /*
    *
    * 按城市和经纬度获取饭店
    * */
    public void base_agentgetlist() {
        // Public entry point that finds the agent for the current city and coordinates ("mao1" is
        // the longitude, "mao2" the latitude). With status "200" and a non-empty result, the first
        // agent becomes current in MyApplication and the page reloads. An empty result shows a
        // notice whose two buttons both only dismiss it, and any other status toasts the server's
        // "msg".
        Log.e("Zianghhh", MyApplication.nowcityname);
        RequestParams params = new RequestParams();
        //添加请求参数
        params.addQueryStringParameter("address", MyApplication.nowcity);
        params.addQueryStringParameter("mao1", MyApplication.nowlongitude + "");
        params.addQueryStringParameter("mao2", MyApplication.nowlatitude + "");
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_agentgetlist,
                params,
                new RequestCallBack<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("ZiangS---获取饭店", responseInfo.result+"");
                        try {
                            JSONObject responsejson = new JSONObject(responseInfo.result);
                            if ("200".equals(responsejson.getString("status"))) {
                                if (responsejson.getJSONArray("data").length() != 0) {
                                    // The label is first set to nowcity through the static
                                    // instance, but upUserPager then overwrites it with
                                    // nowcityname, so the label ends up showing nowcityname.
                                    if (homepager != null) {
                                        homepager.home_address.setText(MyApplication.nowcity);
                                    }
                                    // AGENT_ID must be updated before upUserPager runs, because
                                    // every request it sends passes this value as "belong".
                                    MyApplication.AGENT_ID = responsejson.getJSONArray("data").getJSONObject(0).getString("AGENT_ID");
                                    MyApplication.ADDRESS = responsejson.getJSONArray("data").getJSONObject(0).getString("ADDRESS");
                                    MyApplication.HOTELNAME = responsejson.getJSONArray("data").getJSONObject(0).getString("HOTELNAME");
                                    upUserPager();
                                } else {
                                    final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "该地区暂未开放！", "取消", "确认");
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
                                ToastUtil.showContent(getActivity(), responsejson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("ZiangF-获取饭店",s);
                    }
                });
    }
}
