/*
 * Lets the user pick an address on a map and returns it to the calling activity with result code 5
 * and the extras name, address, latitude and longitude. A single Baidu location client supplies
 * the first device fix. That fix centres the map, sets the device coordinates and starts a nearby
 * POI search, and the results fill the list under the map. After each map drag ends, the search
 * runs again around the new centre. A bottom-sheet dialog offers keyword suggestions within the
 * app's current city. Tapping a nearby POI, a suggestion or the current-address label ends the
 * activity with that choice.
 */
package com.example.changchun.happykitchen.addressmanger;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.view.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rey.material.app.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the back, search, my-location and current-address views itself. The list rows
 * and dialog widgets use their own anonymous listeners.
 */
public class SelectAddressActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_select_address_back)
    public RelativeLayout activity_select_address_back;
    @ViewInject(R.id.activity_add_address_sousuo)
    public ImageView activity_add_address_sousuo;
    @ViewInject(R.id.activity_add_address_ditu)
    public ImageView activity_add_address_ditu;
    @ViewInject(R.id.activity_add_address_wodeweizhi)
    public ImageView activity_add_address_wodeweizhi;
    @ViewInject(R.id.activity_select_address_name)
    public TextView activity_select_address_name;
    @ViewInject(R.id.lv_location_nearby)
    public NoScrollListView lv_location_nearby;
    @ViewInject(R.id.bmapView)
    public MapView mMapView;
    /**
     * Set by initWindow at the end of onCreate. screenHeight becomes the bottom sheet's height, so
     * it is set before any click can open the dialog.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Centre of the latest nearby search: set from the first fix, then from the map centre each
     * time a map gesture ends.
     */
    public double nowlatitude;
    public double nowlongitude;
    /**
     * Device coordinates, set once from the first accepted fix. They stay 0.0 until then, which is
     * why the my-location button checks isfrist.
     */
    public double mylatitude;
    public double mylongitude;
    public BottomSheetDialog bottomInterPasswordDialog;
    ListView e_work_dialog_lv;
    WorkDialog workDialog;
    PoiSearch mPoiSearch;
    /**
     * Replaced by each successful POI result. POIAdapter and the list's click handler both index
     * it by row position, so rows and entries stay aligned.
     */
    List<PoiInfo> poilist;
    /**
     * True until a fix of GPS, network or offline type arrives. Only that first fix moves the map
     * and starts a search; later fixes are ignored.
     */
    boolean isfrist = true;
    SuggestionSearch mSuggestionSearch;
    /**
     * Starts empty, so the suggestion list shows zero rows until a result arrives.
     */
    List<SuggestionResult.SuggestionInfo> wordlsit = new ArrayList<>();
    LocationClient locationClient;
    MyLocationListener listener1;
    /**
     * A null or empty result returns early, so the list keeps whatever it showed, which is empty
     * after a keystroke. Otherwise the list is swapped and the adapter is re-set, so every row is
     * rebuilt from the new entries.
     */
    OnGetSuggestionResultListener Suglistener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            if (suggestionResult.getAllSuggestions() == null || suggestionResult.getAllSuggestions().size() == 0) {
                return;
            }
            wordlsit = suggestionResult.getAllSuggestions();
            e_work_dialog_lv.setAdapter(workDialog);
        }
    };
    /**
     * Registered on the map only inside the first successful location callback, so drags before a
     * fix start no search.
     */
    BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // mapStatus.target is the map centre once the movement has settled. It becomes the new
            // search centre.
            LatLng latLng = mapStatus.target;
            nowlatitude = latLng.latitude;
            nowlongitude = latLng.longitude;
            //搜索地址
            PoiNearbySearchOption option = new PoiNearbySearchOption();
            // Same query as the first-fix search: a '$'-separated list of category keywords,
            // within 100 metres of the centre, at most 20 results per page.
            option.keyword("公司企业$金融$房地产$酒店$购物$教育培训$文化传媒$医疗$政府机构$生活服务");
            option.location(new LatLng(nowlatitude, nowlongitude));
            option.radius(100);
            option.pageCapacity(20);
            mPoiSearch.searchNearby(option);
            Log.e("Marlo", "拖动完地图了---" + latLng.latitude + "---" + latLng.longitude);
            // Plays the pin animation after each search request.
            startaini();
        }
    };
    OnGetPoiSearchResultListener poilistener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null result or RESULT_NOT_FOUND shows a toast and returns, leaving the previous
            // list on screen.
            if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(SelectAddressActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
                return;
            }
            // Any other error code falls through without a message, and the list stays unchanged.
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                if (poiResult != null && poiResult.getAllPoi() != null && poiResult.getAllPoi().size() > 0) {
                    poilist = new ArrayList<>();
                    poilist = poiResult.getAllPoi();
                    // A new POIAdapter is set on each success, so the rows are rebuilt from the
                    // poilist that was just assigned.
                    lv_location_nearby.setAdapter(new POIAdapter());
                }
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        ViewUtils.inject(this);
        // Selecting a nearby POI returns that POI's name, address and coordinates.
        lv_location_nearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent userIntent = new Intent();
                userIntent.putExtra("name", poilist.get(i).name);
                userIntent.putExtra("address", poilist.get(i).address);
                // Coordinates are sent as strings by concatenation, e.g. 30.5 becomes "30.5". All
                // three selection paths use result code 5.
                userIntent.putExtra("latitude", poilist.get(i).location.latitude + "");
                userIntent.putExtra("longitude", poilist.get(i).location.longitude + "");
                setResult(5, userIntent);
                finish();
            }
        });
        // setStatusBarColor needs API 21, which is why onCreate carries @RequiresApi(LOLLIPOP).
        Window mWindow = getWindow();
        //添加Flag把状态栏设为可绘制模式
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        mWindow.setStatusBarColor(Color.parseColor("#ffffff"));

        initLocationOption();
        mMapView.getMap().setMyLocationEnabled(true);
        //隐藏缩放控件
        mMapView.showZoomControls(false);
        // Hides only the first ImageView child of the map view, then stops at the break.
        int childCount = mMapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if ((child instanceof ImageView)) {
                child.setVisibility(View.GONE);
                break;
            }
        }
        mMapView.showScaleControl(false);
        activity_select_address_back.setOnClickListener(this);
        activity_add_address_wodeweizhi.setOnClickListener(this);
        activity_select_address_name.setOnClickListener(this);
        activity_add_address_sousuo.setOnClickListener(this);
        initWindow();
    }

    /**
     * Reads the default display's size in pixels into screenWidth and screenHeight.
     */
    private void initWindow() {
        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * The MapView gets the activity's resume, pause and destroy calls, as the map SDK requires.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The suggestion search exists only once the dialog has been opened, and the POI search
        // only after the first fix, hence the null checks. The location listener is unregistered
        // before the client is stopped.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
        locationClient.unRegisterLocationListener(listener1);
        locationClient.stop();
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_select_address_back:
                finish();
                break;
            case R.id.activity_select_address_name:
                // Returns the label text with an empty address and the device coordinates. Before
                // a first fix these are "0.0".
                Intent simpleIntent = new Intent();
                simpleIntent.putExtra("name", activity_select_address_name.getText().toString());
                simpleIntent.putExtra("address", "");
                simpleIntent.putExtra("latitude", mylatitude + "");
                simpleIntent.putExtra("longitude", mylongitude + "");
                setResult(5, simpleIntent);
                finish();
                break;
            case R.id.activity_add_address_sousuo:
                showBottomDialog();
                break;
            case R.id.activity_add_address_wodeweizhi:
                if (isfrist) break; // 尚未定位
                // Recentres on the stored device fix at zoom 18 and registers the drag listener
                // again. The drag listener still drives the follow-up search.
                BaiduMap map = mMapView.getMap();
                LatLng target = new LatLng(mylatitude, mylongitude);
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                        .target(target).zoom(18f).build()));
                map.setOnMapStatusChangeListener(listener);
                break;
        }

    }

    private void showBottomDialog() {
        // Each opening of the dialog creates a new SuggestionSearch and points its results at
        // Suglistener.
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(Suglistener);

        View view = View.inflate(this, R.layout.e_work_dialog, null);
        LinearLayout main_dia_close = view.findViewById(R.id.main_dia_close);
        e_work_dialog_lv = view.findViewById(R.id.e_work_dialog_lv);
        final EditText work_dialg_tj_search = view.findViewById(R.id.work_dialg_tj_search);
        bottomInterPasswordDialog = new BottomSheetDialog(this);
        // The sheet is as tall as the screen, with 200 ms animations in and out, and can be
        // cancelled.
        bottomInterPasswordDialog.heightParam(screenHeight)
                .contentView(view)
                .inDuration(200)
                .outDuration(200)
                .cancelable(true);
        bottomInterPasswordDialog.show();

        main_dia_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomInterPasswordDialog.dismiss();
            }
        });
        // The adapter has no list of its own. It reads the activity's wordlsit field on every
        // call.
        workDialog = new WorkDialog();

        e_work_dialog_lv.setAdapter(workDialog);

        e_work_dialog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (wordlsit.get(i).pt == null) return; // 无坐标的提示词不可选
                Intent userIntent = new Intent();
                // The name is the suggestion keyword and the address is "city-district". For
                // example, city A and district B give "A-B".
                userIntent.putExtra("name", wordlsit.get(i).key);
                userIntent.putExtra("address", wordlsit.get(i).city + "-" + wordlsit.get(i).district);
                userIntent.putExtra("latitude", wordlsit.get(i).pt.latitude + "");
                userIntent.putExtra("longitude", wordlsit.get(i).pt.longitude + "");
                setResult(5, userIntent);
                finish();
            }
        });


        work_dialg_tj_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit first empties the list, so stale suggestions vanish even if the new
                // request finds nothing.
                wordlsit = new ArrayList<>();
                workDialog.notifyDataSetChanged();
                if (!work_dialg_tj_search.getText().toString().equals("")) {
                    // Non-empty text starts a suggestion request limited to MyApplication.nowcity.
                    // Results arrive later through Suglistener.
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().city(MyApplication.nowcity).
                            keyword(work_dialg_tj_search.getText().toString()));
                } else {
                    // Cleared text re-sets the adapter over the empty list, so no rows show.
                    e_work_dialog_lv.setAdapter(workDialog);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Rows show a suggestion's keyword and "city-district". It uses the same row layout as
     * POIAdapter.
     */
    class WorkDialog extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so a list replaced in onTextChanged or Suglistener is
            // picked up after notify or re-set.
            return wordlsit.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row for every position.
            View v = View.inflate(SelectAddressActivity.this, R.layout.poiadapter_item, null);
            TextView poiadapter_item_name = v.findViewById(R.id.poiadapter_item_name);
            TextView poiadapter_item_address = v.findViewById(R.id.poiadapter_item_address);
            poiadapter_item_name.setText(wordlsit.get(i).key);
            poiadapter_item_address.setText(wordlsit.get(i).city + "-" + wordlsit.get(i).district);
            return v;
        }
    }


    //配置定位选项
    private void initLocationOption() {
        //定位服务的客户端，目前只支持在主线程中启动
        locationClient = new LocationClient(getApplicationContext());
        //声明LocationClientOption对象
        LocationClientOption option = new LocationClientOption();
        //注册监听函数
        listener1 = new MyLocationListener();
        // The listener is registered before setLocOption and start, so the first location callback
        // reaches it.
        locationClient.registerLocationListener(listener1);
        //设置定位模式为高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型为百度经纬度坐标
        option.setCoorType("bd09ll");

        //设置为0代表单次定位，即仅定位一次
        option.setScanSpan(0);

        //需要地址信息
        option.setIsNeedAddress(true);
        //需要地址描述信息
        option.setIsNeedLocationDescribe(true);
        //需要设备方向结果
        option.setNeedDeviceDirect(true);
        //不按照1S/1次频率输出卫星定位结果
        option.setLocationNotify(false);
        //设置是否在stop的时候杀死定位进程
        option.setIgnoreKillProcess(false);
        option.setIsNeedLocationDescribe(true);
        //需要POI列表
        option.setIsNeedLocationPoiList(true);
        //收集Crash信息
        option.SetIgnoreCacheException(false);
        //开启Gps定位
        option.setOpenGps(true);
        //需要海拔信息
        option.setIsNeedAltitude(true);
        //打开自动回调位置模式，定位SDK检测到位置变化就会主动回调
        option.setOpenAutoNotifyMode();
        // Turns on automatic callbacks when the location changes, so onReceiveLocation can be
        // called more than once.
        option.setOpenAutoNotifyMode(3000, 1, 1);
        //设置定位参数
        locationClient.setLocOption(option);

        //开启定位
        locationClient.start();


    }

    //实现定位回调监听
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Runs for every location callback. Only the first fix of an accepted type does anything,
         * because isfrist is cleared at the end of that branch.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // 获取定位精度
            float radius = bdLocation.getRadius();

            // 获取经纬度坐标类型
            String coorType = bdLocation.getCoorType();

            // 获取定位类型、定位错误返回码
            int errorCode = bdLocation.getLocType();

            double altitude = bdLocation.getAltitude();   //海拔高度

            float speed = bdLocation.getSpeed();      //速度

            Log.e("Marlo", "9527");
            // 只在第一次定位成功时移动地图并搜索周边
            if (isfrist && (errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeNetWorkLocation || errorCode == BDLocation.TypeOffLineLocation)) {
                // The search centre and the device position start from the same fix. Dragging
                // later changes only the centre.
                nowlatitude = bdLocation.getLatitude();
                nowlongitude = bdLocation.getLongitude();
                mylatitude = nowlatitude;
                mylongitude = nowlongitude;
                // The fix's address string becomes the label text that the current-address click
                // returns as the name.
                activity_select_address_name.setText(bdLocation.getAddrStr());
                BaiduMap map = mMapView.getMap();
                // The fix's accuracy radius and direction go into the map's my-location display,
                // which onCreate enabled.
                MyLocationData mData2 = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(bdLocation.getDirection())
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude())
                        .build();
                map.setMyLocationData(mData2);    //设置定位数据
                LatLng target = new LatLng(nowlatitude, nowlongitude);
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                        .target(target).zoom(18f).build()));
                // The drag listener uses mPoiSearch. That object is created just below in this
                // same callback, and later drag callbacks find it ready.
                map.setOnMapStatusChangeListener(listener);
                //搜索地址
                mPoiSearch = PoiSearch.newInstance();
                // The POI listener is set before the first searchNearby call, so the first result
                // is delivered.
                mPoiSearch.setOnGetPoiSearchResultListener(poilistener);
                PoiNearbySearchOption option = new PoiNearbySearchOption();
                option.keyword("公司企业$金融$房地产$酒店$购物$教育培训$文化传媒$医疗$政府机构$生活服务");
                option.location(new LatLng(nowlatitude, nowlongitude));
                option.radius(100);
                option.pageCapacity(20);
                mPoiSearch.searchNearby(option);
                // Cleared only after the search is started. A callback with an error type keeps it
                // true, so a later callback can still be the first fix.
                isfrist = false;
            }
        }
    }

    /**
     * Rows show each nearby POI's name and address, taken from poilist by position.
     */
    class POIAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // poilist is assigned just before this adapter is created, in the POI result callback.
            return poilist.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row for every position, with the same layout as the suggestion list.
            View v = View.inflate(SelectAddressActivity.this, R.layout.poiadapter_item, null);
            TextView poiadapter_item_name = v.findViewById(R.id.poiadapter_item_name);
            TextView poiadapter_item_address = v.findViewById(R.id.poiadapter_item_address);
            poiadapter_item_name.setText(poilist.get(i).name);
            poiadapter_item_address.setText(poilist.get(i).address);
            return v;
        }
    }


    /**
     * Builds a bounce for the pin view. The upward move goes from 0 to -70 pixels on Y over 500
     * ms. When it ends, the downward move from -70 back to 0 is attached.
     */
    private void startaini() {
        // The two arguments of 0.0f keep X fixed. Y goes from 0 to -70, which moves the pin up 70
        // pixels.
        final Animation upaini = new TranslateAnimation(0.0f, 0.0f, 0.0f, -70.0f);
        upaini.setDuration(500);//动画时间
        // setFillAfter keeps the pin at -70 until the downward animation replaces it.
        upaini.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        upaini.setInterpolator(new AccelerateInterpolator());//加速器
        activity_add_address_ditu.setAnimation(upaini);

        // The reverse of upaini: from -70 back to 0, with the same 500 ms and acceleration.
        final Animation downaini = new TranslateAnimation(0.0f, 0.0f, -70.0f, 0.0f);
        downaini.setDuration(500);//动画时间
        downaini.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        downaini.setInterpolator(new AccelerateInterpolator());//加速器
        // Chains the two moves. downaini is attached only when upaini reports its end.
        upaini.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity_add_address_ditu.setAnimation(downaini);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
