/*
 * Main screen of the app: four fragment pages sit in a ViewPager that does not swipe and are
 * switched by a bottom radio group. A welcome image covers them for about two and a half seconds.
 * Only when its exit animation ends does the code ask for permissions, check for a newer app
 * version and attach the pager adapter. In parallel, a Baidu location client keeps writing the
 * current position and city into static fields on MyApplication. When no restaurant id is stored
 * yet, a fix looks up restaurants for that city and then fetches the first one's opening state,
 * which onResume refreshes later.
 */
package com.example.changchun.happykitchen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.fragment.MyFragmentPagerAdapter;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.pager.CompusPager;
import com.example.changchun.happykitchen.pager.HomePager;
import com.example.changchun.happykitchen.pager.NewsPager;
import com.example.changchun.happykitchen.pager.UserPager;
import com.example.changchun.happykitchen.qishou.QiShouMainActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.CounterRadioButton;
import com.example.changchun.happykitchen.view.NoAnimViewpager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rey.material.app.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Assigned in onCreate before the early-return checks, so it points at this instance even when
     * that instance finishes at once; onDestroy does not clear it.
     */
    public static MainActivity mainactivity;
    public boolean isc = true;
    Dialog mAlertDialog;
    @ViewInject(R.id.main_welcome)
    public ImageView main_welcome;
    @ViewInject(R.id.vp_content_fragment)
    public NoAnimViewpager vp_content_fragment;
    @ViewInject(R.id.rg_content_fragment)
    public RadioGroup rg_content_fragment;
    @ViewInject(R.id.rb_bottom_personal)
    public CounterRadioButton rb_bottom_personal;
    public BottomSheetDialog bottomInterPasswordDialog;
    /**
     * Loading dialog set up in onCreate with no background dim and no cancel on outside touch.
     */
    HttpDialog dia;
    private ArrayList<Fragment> fragmentsList;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    // 定位相关
    LocationClient locationClient;
    MyLocationListener myLocationListener;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Filled by checkRequiredPermission with the entries of permissionsArray not yet granted; only
     * ungranted ones are passed to the request.
     */
    private List<String> permissionsList = new ArrayList<>();
    private static final String[] permissionsArray = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.SEND_SMS};
    public int weidu = 0;
    /**
     * Copy of MyApplication.nowcity, written on each location fix that has an address.
     */
    public String city;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fills the @ViewInject fields from the layout just set; every view field above is null
        // until this runs.
        ViewUtils.inject(this);
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);

        // Page order here fixes the pager indices used by MyOnCheckedChangeListener: 0 HomePager,
        // 1 CompusPager, 2 NewsPager, 3 UserPager.
        fragmentsList = new ArrayList<>();
        mainactivity = this;
        HomePager homePager = new HomePager();
        CompusPager compusPager = new CompusPager();
        NewsPager newsPager = new NewsPager();
        UserPager userPager = new UserPager();
        fragmentsList.add(homePager);
        fragmentsList.add(compusPager);
        fragmentsList.add(newsPager);
        fragmentsList.add(userPager);

        // No change listener is attached yet (that happens when the welcome animation ends), so
        // these two calls only set which button is checked; the pager is not touched and home ends
        // up checked.
        rg_content_fragment.check(R.id.rb_bottom_service);
        rg_content_fragment.check(R.id.rb_bottom_home);
        Window window = getWindow();
        // 透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Fully transparent colour, so with the translucent status bar flag the layout draws
        // behind the status bar.
        window.setStatusBarColor(Color.parseColor("#00000000"));
        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        //向ContentView的第0个元素设置fitSystemWindows
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
        // When this activity is not the root of its task, this instance closes, so no second main
        // screen stacks on an existing one. The animation and location client are then never
        // started, which is why onDestroy checks locationClient for null.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // 骑手账号直接进入骑手主页
        if (PreferenceUtil.getString("qishou", "").equals("1")) {
            Intent intent = new Intent(MainActivity.this, QiShouMainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Any non-null "type" extra opens the login screen on top, but unlike the branch above
        // this activity stays and carries on with its setup.
        if (getIntent().getStringExtra("type") != null) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
        }


        // Location starts right away, while the UI setup waits for the animation to end, so
        // location callbacks can arrive before the pager has an adapter.
        startanim();
        initLocationOption();
    }

    private void startanim() {
        // Fades from full opacity to none and scales from 1.0 to 1.5 about the centre, both over
        // 500 ms. Passing false to AnimationSet lets each animation keep its own interpolator.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(500);
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(500);
        final AnimationSet animatorSet = new AnimationSet(false);
        animatorSet.addAnimation(aa);
        animatorSet.addAnimation(animation);
        // The background thread only waits 2000 ms, then hands startAnimation to the UI thread.
        // The listener below is set right after start(), well inside that wait, so it is in place
        // before the animation runs.
        new Thread(new Runnable() {
            public void run() {
                try {
                    //将线程阻止2000毫秒
                    Thread.sleep(2000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            main_welcome.startAnimation(animatorSet);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        animatorSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // All deferred setup runs here, about 2.5 s after onCreate. The welcome image is
                // hidden, the radio listener attached and the pager given its adapter, with
                // swiping off and page 0 shown.
                checkRequiredPermission(MainActivity.this);
                base_versiongetlist();
                main_welcome.setVisibility(View.GONE);
                // 页面底部rb点击监听
                rg_content_fragment.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
                // 给vp设置适配器
                vp_content_fragment.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
                // 默认为首页
                vp_content_fragment.setNoScroll(true);
                vp_content_fragment.setCurrentItem(0);
                initWindow();
                Utils.isLogin();
                // The provider check result is only logged; nothing here acts on it.
                Log.e("TarnisLocServiceEnable", "" + isLocServiceEnable(MainActivity.this));

            }
        });
    }

    /**
     * Requests only the permissions from permissionsArray that checkSelfPermission does not report
     * as granted, all in one request using code 1.
     */
    private void checkRequiredPermission(final Activity context) {
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }

        // When every permission is already granted, an empty array is passed.
        ActivityCompat.requestPermissions(context, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
    }


    /***
     * 判断 位置服务是否可用
     *
     * @param context
     * @return
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (network || gps) {

            return true;

        }

        return false;
    }

    /**
     * 获取屏幕宽高
     */
    private void initWindow() {
        // Stores the default display's size in pixels in static fields on MyApplication so other
        // code can read it; it runs once, after the welcome animation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MyApplication.screenWidth = dm.widthPixels;
        MyApplication.screenHeight = dm.heightPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms. A press at t=10000 with the last toast at 8500
        // (gap 1500) opens the home screen; at t=12000 the gap is 3500, so the toast shows again
        // and mExitTime resets.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.showContent(this, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                // The second press starts the launcher instead of finishing, so this activity
                // stays alive in the background.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
            // Returning true stops the default back handling, which would finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取版本
     **/
    private void base_versiongetlist() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("Tarn", Utils.getrandom() + "");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_versiongetlist, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TarnS---获取版本", responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if ("200".equals(jo.getString("status"))) {
                        if (jo.getJSONArray("data").getJSONObject(0).getInt("NUM") > Utils.getVersionCode(MainActivity.this)) {
                            downApk(jo.getJSONArray("data").getJSONObject(0).getString("PATH"), "发现了新的版本",jo.getJSONArray("data").getJSONObject(0).getString("NUM"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("TarnF-获取版本", msg);
            }
        });
    }

    /**
     * Shows a centred dialog with no title, holding the brief text and version number. Its button
     * opens url with ACTION_VIEW, handing it to whatever app handles that link.
     */
    private void downApk(final String url, String ver,String num) {
        View view = View.inflate(this, R.layout.version_dialog, null);
        TextView tv_version_code = (TextView) view.findViewById(R.id.content_version_code);
        TextView tv_brief = (TextView) view.findViewById(R.id.content_version_brief);
        TextView btn_update = (TextView) view.findViewById(R.id.content_version_btn);
        tv_brief.setText(ver);
        tv_version_code.setText("检测到最新版本  "+num+".0");
        mAlertDialog = new Dialog(MainActivity.this);
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.setContentView(view);
        Window dialogWindow = mAlertDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        mAlertDialog.show();
        // The transparent background is set on the dialog window after show().
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only after the first tap do outside touches stop cancelling the dialog. The
                // dialog is not dismissed when the link opens.
                mAlertDialog.setCanceledOnTouchOutside(false);
                Uri uri = Uri.parse(
                        url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(intent);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The opening state is refreshed only once a restaurant id is set, which base_agentgetlist
        // does on a successful lookup.
        if (MyApplication.AGENT_ID != null){
            base_agentfind();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and the client stopped so no location callbacks reach a
        // destroyed activity. The client is null when onCreate returned early.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(myLocationListener);
            locationClient.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public int num1 = 0;
    public int num2 = 0;
    public int num3 = 0;

    /**
     * Maps each bottom button to a pager index from the fragmentsList order. Utils.isLogin is
     * called before switching to index 2 or 3; an unknown id leaves the page as it is.
     */
    class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.rb_bottom_home:
                    vp_content_fragment.setCurrentItem(0);
                    break;
                case R.id.rb_bottom_news:
                    vp_content_fragment.setCurrentItem(1);
                    break;
                case R.id.rb_bottom_service:
                    Utils.isLogin();
                    vp_content_fragment.setCurrentItem(2);
                    break;
                case R.id.rb_bottom_personal:
                    Utils.isLogin();
                    vp_content_fragment.setCurrentItem(3);
                    break;

            }
        }
    }

    /**
     * 初始化定位
     */
    private void initLocationOption() {
        // Built with the application context, so the client does not hold on to this activity.
        locationClient = new LocationClient(getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        myLocationListener = new MyLocationListener();
        //注册监听函数
        locationClient.registerLocationListener(myLocationListener);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 50000 ms between periodic location requests.
        option.setScanSpan(50000);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);
        //可选，设置是否需要地址描述
        option.setNeedDeviceDirect(true);
        //可选，设置是否需要设备方向结果
        option.setLocationNotify(false);
        //可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);
        //可选，定位SDK内部是一个Service，并放到了独立进程。
        //设置是否在Stop的时候杀死这个进程
        option.setIsNeedLocationDescribe(true);
        //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
        //.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);
        //可选，默认false，设置是否需要POI结果，可以在BDLocation
        //.getPoiList里得到
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true);
        //可选，默认false，设置是否开启Gps定位
        option.setIsNeedAltitude(true);
        //可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        option.setOpenAutoNotifyMode();
        // The explicit auto-notify values replace those from the call with no arguments just
        // above.
        option.setOpenAutoNotifyMode(3000, 1, 1);
        //可选，设置开启场景定位
        // 并且设置自动回调位置的时间和最小距离
        locationClient.setLocOption(option);
        // Starting the client begins delivering fixes to MyLocationListener; onDestroy stops it.
        locationClient.start();

    }

    /**
     * 实现定位SDK监听器
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Handles each location fix: stores coordinates, resolves a city name, updates the home
         * page label and, when no restaurant is chosen yet, starts the restaurant lookup.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Coordinates are stored even when the address is missing, before the retry check.
            MyApplication.nowlatitude = bdLocation.getLatitude();
            MyApplication.nowlongitude = bdLocation.getLongitude();
            Log.e("Tarnnowcity", "" + bdLocation.getAddress().district);
            // With no address, the method returns without touching city fields. After 3 s the UI
            // thread restarts the client, provided it is still running, to get a new fix.
            if (bdLocation.getAddress().address == null) {
                // 地址为空时3秒后重新定位
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (locationClient.isStarted()) {
                                        locationClient.stop();
                                        locationClient.start();
                                    }
                                }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return;
            }
            // A district ending in "市" gives the short name, so "榆树市" becomes "榆树". Failing that,
            // four named places are matched within the full address; otherwise the city with "市"
            // removed is used, so "长春市" becomes "长春".
            if (bdLocation.getAddress().district.contains("市")) {
                MyApplication.nowcityname = bdLocation.getAddress().district.replace("市", "");
            } else if (bdLocation.getAddress().address.contains("九台市")) {
                MyApplication.nowcityname = "九台";
            } else if (bdLocation.getAddress().address.contains("农安市")) {
                MyApplication.nowcityname = "农安";
            }else if (bdLocation.getAddress().address.contains("德惠市")) {
                MyApplication.nowcityname = "德惠";
            }else if (bdLocation.getAddress().address.contains("双阳市")) {
                MyApplication.nowcityname = "双阳";
            }else {
                MyApplication.nowcityname = bdLocation.getCity().replace("市", "");
            }
            // nowcity always comes from getCity(), while nowcityname may name a district, so the
            // two can differ.
            MyApplication.nowcity = bdLocation.getCity().replace("市", "");
            city = MyApplication.nowcity;
            bdLocation.getDirection();
            // HomePager.homepager is null until the home page has set it, so the label is only
            // updated when that page exists.
            if (HomePager.homepager != null){
                HomePager.homepager.home_address.setText(MyApplication.nowcity);
            }
            // While AGENT_ID is empty, every fix repeats the lookup; once base_agentgetlist stores
            // an id, later fixes skip it.
            if (MyApplication.AGENT_ID.equals("")){
                base_agentgetlist();
            }


            Log.e("Tarn", "" + MyApplication.nowcity);
        }
    }

    /**
     * 根据城市获取餐厅
     **/
    private void base_agentgetlist() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("address", MyApplication.nowcity);
        params.addQueryStringParameter("mao1", MyApplication.nowlongitude + "");
        params.addQueryStringParameter("mao2", MyApplication.nowlatitude + "");
        params.addQueryStringParameter("Tarn", Utils.getrandom() + "");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_agentgetlist, params, new RequestCallBack<String>() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TarnS---获取饭店", "" + responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if ("200".equals(jo.getString("status"))) {
                        if (jo.getJSONArray("data").length() != 0) {
                            if (HomePager.homepager != null){
                                HomePager.homepager.home_address.setText(MyApplication.nowcity);
                            }
                            MyApplication.AGENT_ID = jo.getJSONArray("data").getJSONObject(0).getString("AGENT_ID");
                            MyApplication.ADDRESS = jo.getJSONArray("data").getJSONObject(0).getString("ADDRESS");
                            MyApplication.HOTELNAME = jo.getJSONArray("data").getJSONObject(0).getString("HOTELNAME");
                            base_agentfind();
                        }else{
                            final UIAlertView delDialog = new UIAlertView(MainActivity.this, "温馨提示", "该地区暂未开放！", "取消", "确认");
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
                        // A status other than "200" shows the server's msg text as a toast.
                        ToastUtil.showContent(MainActivity.this, jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("TarnF-获取饭店", msg);
            }
        });
    }

    /**
     * 获取饭店营业状态
     **/
    private void base_agentfind() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("agentid", MyApplication.AGENT_ID);
        params.addQueryStringParameter("Tarn", Utils.getrandom() + "");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_agentfind, params, new RequestCallBack<String>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TarnS---获取饭店营业状态", "" + responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if ("200".equals(jo.getString("status"))) {
                        ISWORK = jo.getJSONObject("data").getInt("ISWORK");
                        MyApplication.ISWORK = ISWORK;
                        if (HomePager.homepager != null) {
                            HomePager.homepager.ISWORK(ISWORK);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("TarnF-获取饭店营业状态", msg);
            }
        });
    }

    /**
     * Last ISWORK value received from base_agentfind; 0 until the first successful reply.
     */
    int ISWORK = 0;

}
