/*
 * Lets the user pick the current city from a server list, or reuse the displayed located city,
 * then refreshes the home pager's agent list and closes. onCreate injects the views, wires the
 * listeners through setLisenner, shows the located-city shortcut when one applies and starts
 * base_citygetlist. A successful response stores the cities in rows and only then attaches
 * SelectSchoolAdapter, so the adapter and the item click listener both read rows by list position
 * after it is set. Choosing a city writes the same CITY string to MyApplication.nowcity and
 * nowcityname before calling HomePager.homepager.base_agentgetlist().
 */
package com.example.changchun.happykitchen.select;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.pager.HomePager;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.NoScrollListView;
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

@SuppressLint("NewApi")
public class SelecttyActivity extends AppCompatActivity implements View.OnClickListener{
	@ViewInject(R.id.select_school_nsl)
	NoScrollListView select_school_nsl;

	@ViewInject(R.id.select_school_back)
	RelativeLayout select_school_back;

	JSONArray jsonarray;

	/**
	 * City rows from the last successful response; null until then, and left unchanged by a
	 * non-200 reply.
	 */
	JSONArray rows;
	HttpDialog dia;
	@ViewInject(R.id.lostand_tab_bottom_img)
	ImageView lostand_tab_bottom_img;

	@ViewInject(R.id.have_my_loction)
	LinearLayout have_my_loction;
	@ViewInject(R.id.now_city)
	TextView now_city;
	private int lineWidth;
	String city=null;
	String shcool = null;
	String shcoolxq = null;
	String shcoolid = null;
	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		ViewUtils.inject(this);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		//设置状态栏颜色
		window.setStatusBarColor(Color.parseColor("#ffffff"));
		// Creates the dialog that base_citygetlist shows, so this call has to come before that
		// one.
		setLisenner();
		// The shortcut row appears only when a current city is already set, and its text comes
		// from MainActivity.mainactivity.city rather than from nowcity.
		if(MyApplication.nowcity != null){
			have_my_loction.setVisibility(View.VISIBLE);
			now_city.setText(MainActivity.mainactivity.city);
			now_city.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Keeps the previous nowcity in city, then sets both globals to the shortcut's
					// text before the home pager reloads.
					city = MyApplication.nowcity;
					MyApplication.nowcity = now_city.getText().toString();
					MyApplication.nowcityname = now_city.getText().toString();
					HomePager.homepager.base_agentgetlist();
					finish();
				}
			});
		}
		base_citygetlist();
	}

	private void setLisenner() {
		dia = new HttpDialog(this);
		dia.getWindow().setDimAmount(0);
		dia.setCanceledOnTouchOutside(false);

		select_school_back.setOnClickListener(this);

		// Registered before any data exists, but taps can only happen once the adapter is
		// attached, and by then rows holds the same array the cells were drawn from.
		select_school_nsl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				try {

					// Both globals get the row's CITY; a JSON error skips the reload and keeps the
					// screen open.
					MyApplication.nowcity = rows.getJSONObject(position).getString("CITY");
					MyApplication.nowcityname = rows.getJSONObject(position).getString("CITY");
					HomePager.homepager.base_agentgetlist();
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Inflates a new row on every call without reusing convertView; getItem and getItemId return
	 * the placeholders null and 0 because only positions are used.
	 */
	@SuppressLint("ViewHolder")
	class SelectSchoolAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return rows.length();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(SelecttyActivity.this, R.layout.selectschool_item, null);
			TextView name = (TextView) view.findViewById(R.id.selectschool_item_name);
			ImageView img = (ImageView) view.findViewById(R.id.selectschool_item_chevk);
			try {
				name.setText(rows.getJSONObject(position).getString("CITY"));
			} catch (JSONException e) {
				e.printStackTrace();
			}


			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_school_back:
				finish();
				break;

			default:
				break;
		}
	}
	private void base_citygetlist() {
		dia.show();
		RequestParams params = new RequestParams();
		// Only a value from Utils.getrandom() is sent, with no agent id.
		params.addQueryStringParameter("Ziang", ""+ Utils.getrandom());
		new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_citygetlist,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("ZiangS---获取城市", responseInfo.result);
						try {
							JSONObject jb = new JSONObject(responseInfo.result);
							if ("200".equals(jb.getString("status"))) {
								// 成功
								rows = jb.getJSONArray("data");
								// The adapter is created only here, after rows is assigned, so
								// getCount never reads a null array.
								select_school_nsl.setAdapter(new SelectSchoolAdapter());
							} else {
								// 失败
								ToastUtil.showContent(SelecttyActivity.this,
										jb.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after the status check and also after a parse error, so the
						// dialog does not stay open.
						dia.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Log.e("ZiangF-获取城市", s);
						dia.dismiss();
					}
				});
	}

}
