/*
 * Sets up the process and holds state shared across the app. onCreate stores the application
 * context, initializes preferences, reads the device's Android ID, changes the VM policy on
 * Android N and later, and initializes the map SDK with BD09LL coordinates. It then starts an
 * asynchronous cart fetch and finally configures the global ImageLoader. The cart fetch fills the
 * static SHOPCAR total and jsonarray list that other screens read, and base_shopcargetlist can run
 * it again at any time. The class also keeps a list and a single Bluetooth GATT characteristic
 * that callers share through getters and setters, plus a slide-out animation helper.
 */
package com.example.changchun.happykitchen;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	/**
	 * Final, so one list instance lasts for the whole process. getCharacteristics hands out this
	 * live list, not a copy, so a change made by one caller is seen by every other.
	 */
	private final List<BluetoothGattCharacteristic> characteristics = new ArrayList<BluetoothGattCharacteristic>();

	/**
	 * 获取全局BluetoothGattCharacteristic列表
	 */
	public List<BluetoothGattCharacteristic> getCharacteristics() {
		return characteristics;
	}

	/**
	 * 设置全局BluetoothGattCharacteristic列表
	 */
	public void setCharacteristics(List<BluetoothGattCharacteristic> characteristic) {
		// Clearing before copying replaces the contents instead of appending to them. Passing the
		// list returned by getCharacteristics itself leaves it empty, because clear runs before
		// addAll reads it.
		characteristics.clear();
		characteristics.addAll(characteristic);
	}

	private BluetoothGattCharacteristic characteristic;

	public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	/**
	 * 获取全局BluetoothGattCharacteristic
	 */
	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}
	/**
	 * Set in onCreate, so getContext returns null if it is called before the Application has been
	 * created.
	 */
	private static Context context;

	/**
	 * 获取系统上下文
	 * */
	public static Context getContext() {
		return context;
	}
	public static String HOTELNAME;
	public static String ADDRESS;
	public static String Android_ID;
	/**
	 * Total item count in the cart, rebuilt by base_shopcargetlist; it is 0 until that response
	 * arrives.
	 */
	public static int SHOPCAR=0;
	public static String nowcity;
	public static String nowcityname;
	public static double nowlatitude;
	public static double nowlongitude;
	/**
	 * Raw cart entries from the last successful cart response; replaced with an empty array when
	 * the server reports a status other than 200.
	 */
	public static JSONArray jsonarray;
	public static enum SERVICE_TYPE {
		TYPE_USR_DEBUG,
		TYPE_NUMBER,
		TYPE_STR,
		TYPE_OTHER
	};

	public static SERVICE_TYPE serviceType ;

	public static String AGENT_ID="";

	public static int ISWORK;

	@Override
	public void onCreate() {
		super.onCreate();	//获取系统上下文
		context = getApplicationContext();

		// Called before base_shopcargetlist below, which reads the stored USER_ID through
		// PreferenceUtil's static getter.
		preferenceUtil.init(this.getApplicationContext(), "Z_classmateP");
		Android_ID = getAndroidId();
		jsonarray=new JSONArray();
		Log.e("Ziang","Android_ID"+Android_ID);

		// On API 24 and later, installs a VM policy built with no detections enabled, in place of
		// the process's current VM policy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}

		SDKInitializer.initialize(this);
		SDKInitializer.setCoordType(CoordType.BD09LL);
		// Asynchronous: it returns before the response arrives, so SHOPCAR is still 0 straight
		// after this call.
		base_shopcargetlist();

		// 初始化ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(4)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(50 * 1024 * 1024))
				.memoryCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.diskCacheSize(200 * 1024 * 1024)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext()))
				.imageDecoder(new BaseImageDecoder(true)).build();
		// ImageLoader must be initialized before any image is displayed through it. The config
		// above allows 3 download threads, an LRU memory cache of 50 × 1024 × 1024 = 52,428,800
		// bytes, and a disk cache of 200 × 1024 × 1024 = 209,715,200 bytes with MD5-hashed file
		// names, with tasks run first in, first out.
		ImageLoader.getInstance().init(config);
	}

	private String getAndroidId() {
		String m_szAndroidID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return m_szAndroidID;
	}
	public static int screenWidth;
	public static int screenHeight;


	public PreferenceUtil preferenceUtil = new PreferenceUtil();

	/**
	 * Requests the current member's cart and recomputes SHOPCAR as the sum of every entry's YL1
	 * field. For example, entries with YL1 values 2 and 3 give SHOPCAR 5. SHOPCAR is reset to 0 at
	 * once, so it stays 0 until the callback runs, and after a network failure. If a JSONException
	 * is thrown partway through, SHOPCAR keeps the partial sum reached so far.
	 */
	public static void base_shopcargetlist(){
		SHOPCAR=0;
		RequestParams params = new RequestParams();
		// An empty string is sent when no USER_ID has been stored.
		params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
		params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcargetlist, params, new RequestCallBack<String>() {
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.e("ZiangS---购物车列表", "" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if ("200".equals(status)) {
						jsonarray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonObject.getJSONArray("data").length();i++){
							SHOPCAR+=jsonObject.getJSONArray("data").getJSONObject(i).getInt("YL1");
						}

					} else {
						SHOPCAR=0;
						jsonarray=new JSONArray();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("ZiangF-购物车列表", s);
			}

		});
	}
	/**
	 * Slides the given layout 250 pixels down from where it is over 1000 ms, speeding up as it
	 * goes. When the animation ends it sets the layout to View.GONE, so the layout no longer takes
	 * up space.
	 */
	public static void animatorStyleOne(final RelativeLayout activity_choose_vegetables_panzi) {
		//参数说明,前四个参数为开始坐标的X,Y轴和结束坐标的X,Y轴
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 250);
		animation.setDuration(1000);

		//动画以什么速率进行
		animation.setInterpolator(new AccelerateInterpolator());
		activity_choose_vegetables_panzi.setAnimation(animation);

		//启动动画
		animation.startNow();

		//动画监听函数
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				activity_choose_vegetables_panzi.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});


	}
}
