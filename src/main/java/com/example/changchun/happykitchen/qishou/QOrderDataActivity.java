/*
 * Shows one order's details taken from Intent string extras (ZHONGDIAN, TIMES, PHONE, NAME,
 * ORDERID, STATUS, P, REASON) and makes no network request. STATUS "1" and "2" both put a marker
 * on the destination parsed from P and start location updates; "1" also greys one step of the
 * progress row and swaps its icon. Any other status hides the map, progress and distance views and
 * shows REASON instead. On each fix, MyLocationListener marks the device position, stores it in
 * MyApplication and shows the distance to the destination, using getDistance. The MapView gets the
 * activity's resume, pause and destroy calls, and onDestroy stops the location client only if one
 * was created.
 */
package com.example.changchun.happykitchen.qishou;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;

public class QOrderDataActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_qorder_data_back)
    RelativeLayout activity_qorder_data_back;

    @ViewInject(R.id.activity_qorder_data_mdd)
    TextView activity_qorder_data_mdd;
    @ViewInject(R.id.activity_qorder_data_dicn)
    TextView activity_qorder_data_dicn;

    @ViewInject(R.id.bmapView)
    MapView bmapView;

    /**
     * Stays null unless STATUS is "1" or "2", which is why onDestroy checks it.
     */
    LocationClient locationClient;
    MyLocationListener myLocationListener;

    @ViewInject(R.id.activity_qorder_data_name)
    TextView activity_qorder_data_name;
    @ViewInject(R.id.activity_qorder_data_phone)
    TextView activity_qorder_data_phone;
    @ViewInject(R.id.activity_qorder_data_time)
    TextView activity_qorder_data_time;
    @ViewInject(R.id.activity_qorder_data_call)
    LinearLayout activity_qorder_data_call;
    @ViewInject(R.id.activity_qorder_data_orderno)
    TextView activity_qorder_data_orderno;

    @ViewInject(R.id.activity_qorder_data_types)
    LinearLayout activity_qorder_data_types;
    @ViewInject(R.id.activity_qorder_data_types03)
    TextView activity_qorder_data_types03;
    @ViewInject(R.id.activity_qorder_data_typesdian)
    LinearLayout activity_qorder_data_typesdian;
    @ViewInject(R.id.activity_qorder_data_typesdianline)
    View activity_qorder_data_typesdianline;
    @ViewInject(R.id.activity_qorder_data_typesdianyuan)
    ImageView activity_qorder_data_typesdianyuan;

    @ViewInject(R.id.activity_qorder_data_rem)
    LinearLayout activity_qorder_data_rem;
    @ViewInject(R.id.activity_qorder_data_rem_txt)
    TextView activity_qorder_data_rem_txt;


    HttpDialog dia;

    /**
     * setStatusBarColor below needs API 21, which this annotation declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qorder_data);
        ViewUtils.inject(this);

        // No dimming, and touches outside cannot close the dialog.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0.0f);
        dia.setCanceledOnTouchOutside(false);


        Window window = getWindow();
        //让窗口绘制系统栏背景，以便设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(Color.parseColor("#ffffff"));


        activity_qorder_data_back.setOnClickListener(this);
        activity_qorder_data_call.setOnClickListener(this);

        // A missing extra yields null, and setText then leaves the view empty.
        activity_qorder_data_mdd.setText(getIntent().getStringExtra("ZHONGDIAN"));
        activity_qorder_data_time.setText(getIntent().getStringExtra("TIMES"));
        activity_qorder_data_phone.setText(getIntent().getStringExtra("PHONE"));
        activity_qorder_data_name.setText(getIntent().getStringExtra("NAME"));
        activity_qorder_data_orderno.setText(getIntent().getStringExtra("ORDERID"));

        if (getIntent().getStringExtra("STATUS").equals("1")) {
            activity_qorder_data_types03.setTextColor(Color.parseColor("#cccccc"));
            activity_qorder_data_typesdianline.setBackgroundColor(Color.parseColor("#cccccc"));
            activity_qorder_data_typesdianyuan.setImageResource(R.mipmap.asaa);

            // Location updates start before the destination marker is placed; the first fix moves
            // the camera away from the destination to the device.
            initLocationOption();

            BaiduMap map_2 = bmapView.getMap();
            // P holds "longitude,latitude": index 1 goes to LatLng's latitude and index 0 to its
            // longitude, e.g. "125.3,43.9" gives LatLng(43.9, 125.3).
            LatLng point_2 = new LatLng(Double.valueOf(getIntent().getStringExtra("P").split(",")[1]), Double.valueOf(getIntent().getStringExtra("P").split(",")[0]));
            BitmapDescriptor bdc_2 = BitmapDescriptorFactory.fromResource(R.mipmap.ditu);
            OverlayOptions op_2 = new MarkerOptions().position(point_2).icon(bdc_2);
            map_2.addOverlay(op_2);
            // Centres on the destination at zoom 18; a later fix re-centres on the device at zoom
            // 15.
            map_2.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point_2).zoom(18).build()));

        } else if (getIntent().getStringExtra("STATUS").equals("2")) {

            // Same map setup as status "1", but the progress row keeps its layout colours.
            initLocationOption();

            BaiduMap map_2 = bmapView.getMap();
            LatLng point_2 = new LatLng(Double.valueOf(getIntent().getStringExtra("P").split(",")[1]), Double.valueOf(getIntent().getStringExtra("P").split(",")[0]));
            BitmapDescriptor bdc_2 = BitmapDescriptorFactory.fromResource(R.mipmap.ditu);
            OverlayOptions op_2 = new MarkerOptions().position(point_2).icon(bdc_2);
            map_2.addOverlay(op_2);
            map_2.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point_2).zoom(18).build()));

        } else {
            // Neither map nor distance applies here, so only the REASON text is shown.
            activity_qorder_data_types.setVisibility(View.GONE);
            activity_qorder_data_typesdian.setVisibility(View.GONE);
            bmapView.setVisibility(View.GONE);
            activity_qorder_data_dicn.setVisibility(View.GONE);
            activity_qorder_data_rem.setVisibility(View.VISIBLE);
            activity_qorder_data_rem_txt.setText(getIntent().getStringExtra("REASON"));
        }


    }

    /**
     * The MapView follows the activity lifecycle, so resume, pause and destroy are forwarded to
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // The listener is removed before stopping, so no callback reaches a map view that is
            // being destroyed.
            locationClient.unRegisterLocationListener(myLocationListener);
            locationClient.stop();
        }
        bmapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_qorder_data_back:
                finish();
                break;

            case R.id.activity_qorder_data_call:
                call(getIntent().getStringExtra("PHONE"));
                break;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
     */
    private void call(String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Creates the client, registers the listener, applies the options and then starts;
     * setLocOption must come before start so the first request uses these settings.
     */
    private void initLocationOption() {

        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        myLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(myLocationListener);
        //设置定位模式为高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        // Periodic request interval of 50000 ms, i.e. one request every 50 seconds.
        option.setScanSpan(50000);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//设置定位结果包含地址信息
        option.setIsNeedLocationDescribe(true);
        //设置需要设备方向结果
        option.setNeedDeviceDirect(true);
        //GPS有效时不按照1S/1次频率输出GPS结果
        option.setLocationNotify(false);
        //stop的时候杀死定位进程
        option.setIgnoreKillProcess(false);
        //设置需要地址描述
        option.setIsNeedLocationDescribe(true);
        //设置需要POI结果，可以在BDLocation.getPoiList()里得到
        option.setIsNeedLocationPoiList(true);
        //设置是否收集CRASH信息
        option.SetIgnoreCacheException(false);
        // Allows GPS for the high-accuracy mode set above.
        option.setOpenGps(true);

        //设置定位时需要海拔信息
        option.setIsNeedAltitude(true);

        option.setOpenAutoNotifyMode();
        option.setOpenAutoNotifyMode(3000, 1, 1);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stores the device position in MyApplication statics, where other code can read the
            // latest fix.
            MyApplication.nowlatitude = location.getLatitude();
            MyApplication.nowlongitude = location.getLongitude();
            location.getRadius();
            location.getCoorType();
            location.getLocType();
            location.getAltitude();
            location.getSpeed();
            location.getDirection();


            // Adds a device marker and re-centres at zoom 15 on every fix.
            BaiduMap map_2 = bmapView.getMap();
            LatLng point_2 = new LatLng(location.getLatitude(), location.getLongitude());
            BitmapDescriptor bdc_2 = BitmapDescriptorFactory.fromResource(R.mipmap.dianlv);
            OverlayOptions op_2 = new MarkerOptions().position(point_2).icon(bdc_2);
            map_2.addOverlay(op_2);
            map_2.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point_2).zoom(15).build()));

            // getDistance returns kilometres; the value is rounded half-up to 2 decimals to pick
            // the unit. For 0.8234, f1 is 0.82, so the unrounded value gives Math.round(823.4) =
            // "823m". For 3.456 the text is "3.46km", and 0.996 rounds to 1.0 and shows "1.0km".
            BigDecimal b = new BigDecimal(getDistance(point_2, new LatLng(Double.valueOf(getIntent().getStringExtra("P").split(",")[1]), Double.valueOf(getIntent().getStringExtra("P").split(",")[0]))));
            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (f1 < 1) {
                // 不足1公里时以米显示
                activity_qorder_data_dicn.setText("距离目的地" + Math.round(b.doubleValue() * 1000) + "m");
            } else {
                activity_qorder_data_dicn.setText("距离目的地" + f1 + "km");
            }

        }
    }

    /**
     * Earth radius in kilometres, so getDistance returns kilometres.
     */
    private final static double EARTH_RADIUS = 6371;

    /**
     * 距离公式为：
     * <p>
     * d = acos(cosβ1*cosβ2*cos(α1-α2)+sinβ1*sinβ2)*R
     */
    public double getDistance(LatLng p1, LatLng p2) {

        // Longitude plays α and latitude β in the formula above, all converted to radians first.
        double radiansAX = radians(p1.longitude); // A经弧度

        double radiansAY = radians(p1.latitude); // A纬弧度

        double radiansBX = radians(p2.longitude); // B经弧度

        double radiansBY = radians(p2.latitude); // B纬弧度

        // cos(α1-α2)*cosβ1*cosβ2+sinβ1*sinβ2

        double cos = Math.cos(radiansAX - radiansBX) * Math.cos(radiansAY) * Math.cos(radiansBY) + Math.sin(radiansAY)


                * Math.sin(radiansBY);

        // Floating-point error can push cos just past 1 for identical or very close points;
        // clamping to [-1, 1] keeps acos from returning NaN, so identical points give 0.
        return (Math.acos(Math.max(-1, Math.min(1, cos))) * EARTH_RADIUS);
    }

    /**
     * Degrees to radians, e.g. 180 becomes π and 90 becomes π/2.
     */
    private double radians(double latlng) {

        return latlng * (Math.PI / 180); // 弧度

    }
}
