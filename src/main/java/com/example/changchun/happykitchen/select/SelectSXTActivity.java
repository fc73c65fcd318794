/*
 * Shows a grid of video areas fetched from the server for the current agent, and opens
 * SXTWebActivity for the tapped one. onCreate injects the views, prepares the blocking HttpDialog
 * and the adapter, and then calls base_videogetlist. That request's success callback stores the
 * returned array in jsondata, gives it with the ic_press icons to PayRadioAdapter, and attaches
 * the item click listener. The adapter reads titles from the same JSONArray and the click handler
 * reads each row's ID and TITLE from it, so both index it by grid position.
 */
package com.example.changchun.happykitchen.select;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.SXTWebActivity;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.NoScrollGridView;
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
public class SelectSXTActivity extends AppCompatActivity implements View.OnClickListener {
	@ViewInject(R.id.yeaccount_gv)
	public NoScrollGridView yeaccount_gv;
	@ViewInject(R.id.select_type_back)
	public RelativeLayout select_type_back;
	@ViewInject(R.id.select_type_btn)
	public TextView select_type_btn;
	/**
	 * Modal progress dialog shown while the list request runs; both the success and failure
	 * callbacks dismiss it.
	 */
	HttpDialog dia;
	/**
	 * Twelve text colours paired by index with options and ic_press; indices 0 to 5 go with the
	 * fixed areas and 6 to 11 are the fallback set that getView uses.
	 */
	private String[] textcolor = { "#31c1ee", "#fcc86a", "#ca7aec", "#ff6650",
			"#4cd3d9", "#3cde91", "#31c1ee", "#fcc86a", "#ca7aec", "#ff6650",
			"#4cd3d9", "#3cde91", };
	/**
	 * Each row's TITLE is compared for exact equality, including any trailing space, against these
	 * entries to choose the icon and colour at the matching index.
	 */
	private String[] options = {"炒炖区1","炒炖区2","前台区 ","面食区","打包区","净菜区","自定义 ","自定义","自定义","自定义","自定义 ","自定义"};
	private int[] ic_press = { R.mipmap.jiaoshi_press, R.mipmap.yihu_press,
			R.mipmap.xiaofang_press, R.mipmap.caiwu_press,
			R.mipmap.dabao_press, R.mipmap.jingcai_press,
			R.mipmap.shexiangtou1, R.mipmap.shexiangtou2,
			R.mipmap.shexiangtou3, R.mipmap.shexiangtou4,
			R.mipmap.shexiangtou5, R.mipmap.shexiangtou6 };

	private PayRadioAdapter payradioadapter;
	/**
	 * Rows of the last response; null until a response arrives and an empty array after a non-200
	 * status.
	 */
	JSONArray jsondata;
	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sxt);
        // Must run before any @ViewInject field is used, because those fields stay null until
        // injection assigns them.
        ViewUtils.inject(this);
        Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		//设置状态栏颜色
		window.setStatusBarColor(Color.parseColor("#ffffff"));
		select_type_back.setOnClickListener(this);
        // Created before base_videogetlist because that method shows the dialog straight away.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);

        select_type_btn.setOnClickListener(this);
        // Built empty here and attached to the grid only once data arrives, because getCount reads
        // the array that setStr supplies.
        payradioadapter = new PayRadioAdapter(this);

        base_videogetlist();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_type_back:
				finish();
				break;

		}
	}




	// 获得视频区设备列表
	private void base_videogetlist() {
		// The query carries the agent id and a value from Utils.getrandom(), and the dialog stays
		// up until one of the callbacks dismisses it.
		dia.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("belongid", MyApplication.AGENT_ID);
		params.addQueryStringParameter("Ziang", ""+ Utils.getrandom());

		new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_videogetlist,
				params, new RequestCallBack<String>() {
					@RequiresApi(api = Build.VERSION_CODES.KITKAT)
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("ZiangS---获得视频区设备列表", "" + responseInfo.result);
						try {
							JSONObject jb = new JSONObject(responseInfo.result);
							// Only status "200" fills the grid; any other status clears jsondata
							// and shows the server's msg as a toast.
							if ("200".equals(jb.getString("status"))) {
								// 成功
								jsondata = jb.getJSONArray("data");
								// Data is handed to the adapter before setAdapter, so the grid's
								// first getCount sees a non-null array.
								payradioadapter.setStr(jsondata,ic_press);
								yeaccount_gv.setAdapter(payradioadapter);
								payradioadapter.setSelection(0);// 设置默认点击选项,前提是适配器中必须有setSelection()
								yeaccount_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
																				  int position, long id) {
										// Records the tapped position, then opens the web screen
										// with that row's ID as the URL extra and its TITLE. A row
										// that lacks either key logs the exception and opens
										// nothing.
										payradioadapter.setSelection(position);
										payradioadapter.notifyDataSetChanged();
										try {
											startActivity(new Intent(SelectSXTActivity.this,
													SXTWebActivity.class)
													.putExtra("URL", jsondata.getJSONObject(position).getString("ID"))
													.putExtra("TITLE", jsondata.getJSONObject(position).getString("TITLE")));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

							} else {
								// 失败
								jsondata = new JSONArray();
								ToastUtil.showContent(SelectSXTActivity.this,
										jb.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Also runs after a JSON parse error, so the dialog is not left showing.
						dia.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Log.e("ZiangF-获得视频区设备列表", s);
						dia.dismiss();
					}
				});
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	/**
	 * Grid adapter over a JSONArray; getItem and getItemId both return the position, and setStr
	 * must be called before the adapter is attached.
	 */
	public class PayRadioAdapter extends BaseAdapter {
		public PayRadioAdapter(Context mContext) {
			this.mContext = mContext;
		}

		private Context mContext;
		private JSONArray str = null;
		private int[] ic_press = null;
		public void setStr(JSONArray str,int[] ic_press) {
			this.str = str;
			this.ic_press = ic_press;
		}

		/**
		 * Holds -1 until setSelection is called; the success callback sets it to 0.
		 */
		private int lastPosition = -1;

		public void setSelection(int position) {
			lastPosition = position;
		}

		@Override
		public int getCount() {
			return str.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the ViewHolder stored in the tag of a recycled view. Each cell first gets the
		 * fallback pair at position % 6 + 6; for example, position 8 gives ic_press[8] and
		 * "#ca7aec". Every options entry equal to the row's TITLE then overrides that pair. The
		 * loop does not stop at a match, so a title equal to several entries ends up with the last
		 * matching entry's icon and colour.
		 */
		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_gridview_radio_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				holder.gridview_radio_item_img = (ImageView) convertView.findViewById(R.id.gridview_radio_item_img);
				holder.gridview_radio_item_ll = (LinearLayout) convertView.findViewById(R.id.gridview_radio_item_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.textView.setText(str.getJSONObject(position).getString("TITLE"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 默认取自定义区的图标和颜色，标题匹配固定区域时再覆盖
			holder.gridview_radio_item_img.setImageResource(ic_press[position % 6 + 6]);
			holder.textView.setTextColor(Color.parseColor(textcolor[position % 6 + 6]));
			for(int i =0;i<options.length;i++){
				try {
					// TITLE is read again for each entry; a row without TITLE keeps the fallback
					// icon and colour.
					if(options[i].equals(str.getJSONObject(position).getString("TITLE"))){
						holder.gridview_radio_item_img.setImageResource(ic_press[i]);
						holder.textView.setTextColor(Color.parseColor(textcolor[i]));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		class ViewHolder {
			private TextView textView;
			private ImageView gridview_radio_item_img;
			private LinearLayout gridview_radio_item_ll;
		}
	}




}
