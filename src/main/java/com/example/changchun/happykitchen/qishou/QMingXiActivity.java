/*
 * Shows one month of account detail records for the stored phone number in a pull-to-refresh list,
 * with a popup for choosing the month. onCreate sets the current year and month into keyword and
 * keywordname, builds the year list and the list adapter, then calls base_ridermx. base_ridermx
 * sends keyword, COUNT and the phone as a GET request and swaps the returned data array into
 * jsondata. QMingXiAdapter draws rows straight from jsondata, so a response only needs the
 * reference replaced and notifyDataSetChanged called. In the popup, a year click sets yearname and
 * a month click rebuilds keyword and fetches again; FinishRefresh ends the refresh spinner one
 * second after each reply or failure.
 */
package com.example.changchun.happykitchen.qishou;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class QMingXiActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_qming_xi_back)
    RelativeLayout activity_qming_xi_back;
    @ViewInject(R.id.activity_qming_xi_data)
    PullToRefreshListView activity_qming_xi_data;//账单收入
    @ViewInject(R.id.curriculum_zanwuzhibo)
    LinearLayout curriculum_zanwuzhibo;
    @ViewInject(R.id.activity_qming_xi_selectyymm)
    LinearLayout activity_qming_xi_selectyymm;//账单选择
    @ViewInject(R.id.activity_qming_xi_yymm)
    TextView activity_qming_xi_yymm;//当前查看是哪个月的账单
    @ViewInject(R.id.activity_qming_xi_img)
    ImageView activity_qming_xi_img;//账单向下键
    /**
     * COUNT is the number of records requested. Pulling down resets it to 20 and pulling up adds
     * 20, while page stays 1, so each load fetches the whole list again from the start with a
     * larger count (20, 40, 60, ...).
     */
    int COUNT = 20;
    /**
     * Replaced as a whole by each successful response and read directly by QMingXiAdapter. It
     * starts empty in onCreate so the adapter reports zero rows before the first reply.
     */
    JSONArray jsondata;//账单收入

    HttpDialog dia;//等待框

    private PopupWindow typeSelectPopup;//账单选择弹窗
    ListView select_goods_type_summary;
    ListView select_goods_type_describe;
    public int screenHeight;
    SelectSchoolAdapter selectschooladapter1;
    SelectSchoolAdapter2 selectschooladapter2;
    QMingXiAdapter qmingxiadapter;
    /**
     * Sent to the server as year, a dash and a two-digit month. onCreate builds it from the Utils
     * values and the month popup rebuilds it.
     */
    String keyword;//选中几月的账单
    String keywordname;//当前查看是哪个月的账单
    /**
     * yearname and moulename keep their 年 and 月 suffixes. The popup adapters compare each row
     * label against them to decide which row to highlight.
     */
    String yearname="";//账单选择是哪一年
    String moulename="";//账单选择是哪一月
    /**
     * Month labels in calendar order: index i is month i+1, which the month click handler relies
     * on when it builds keyword.
     */
    String[] moule={"01月","02月","03月","04月","05月","06月","07月","08月","09月","10月","11月","12月"};
    /**
     * Filled in onCreate with the current year and the four years before it, newest first, so the
     * year list always has five rows.
     */
    int year[];
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qming_xi);
        ViewUtils.inject(this);
        dia = new HttpDialog(this);
        // A zero dim amount leaves the screen behind the waiting dialog undimmed. Because outside
        // touches do not cancel it, it stays until a response or a failure dismisses it.
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor needs API 21, which is why onCreate carries the RequiresApi
        // annotation. It only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        keyword=Utils.getCurrentDate()+"-"+Utils.getCurrentDate_MM();
        keywordname=Utils.getCurrentDate()+"年"+Utils.getCurrentDate_MM()+"月";
        yearname=Utils.getCurrentDate()+"年";
        moulename=Utils.getCurrentDate_MM()+"月";
        activity_qming_xi_yymm.setText(keywordname);
        year= new int[]{Integer.valueOf(Utils.getCurrentDate()), Integer.valueOf(Utils.getCurrentDate()) - 1, Integer.valueOf(Utils.getCurrentDate()) - 2, Integer.valueOf(Utils.getCurrentDate()) - 3, Integer.valueOf(Utils.getCurrentDate()) - 4};
        activity_qming_xi_back.setOnClickListener(this);
        activity_qming_xi_selectyymm.setOnClickListener(this);//打开账单选择弹窗
     //账单收入下拉刷新设置
        activity_qming_xi_data.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        activity_qming_xi_data.getLoadingLayoutProxy(false, true).setReleaseLabel("松手开始加载");
        activity_qming_xi_data.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        activity_qming_xi_data.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        activity_qming_xi_data.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
        activity_qming_xi_data.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        // Pull-down starts again from 20 records and pull-up asks for 20 more. Both reuse the
        // current keyword, so the selected month is kept.
        activity_qming_xi_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                COUNT = 20;
                base_ridermx();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                COUNT = COUNT + 20;
                base_ridermx();
            }
        });
        // jsondata and the adapter must exist before base_ridermx runs, because the callback calls
        // notifyDataSetChanged on qmingxiadapter.
        jsondata = new JSONArray();
        qmingxiadapter = new QMingXiAdapter();
        activity_qming_xi_data.setAdapter(qmingxiadapter);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // screenHeight is the popup's initial height. On API 24 and above it is replaced by the
        // space below the selector.
        screenHeight = metrics.heightPixels;//获取屏幕高
        base_ridermx();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_qming_xi_back://返回键
                finish();
                break;
            case R.id.activity_qming_xi_selectyymm://账单选择
                initcategorySelectPopup();
                break;
        }
    }

    //初始化账单选择弹窗
    private void initcategorySelectPopup() {
        activity_qming_xi_img.setImageResource(R.mipmap.bule_xiangxia);//账单向下键变化
        View popupWindow = View.inflate(this, R.layout.category_popwindow, null);//弹窗布局赋值
        select_goods_type_summary = (ListView) popupWindow.findViewById(R.id.select_goods_type_summary);//年份选择
        select_goods_type_describe = (ListView) popupWindow.findViewById(R.id.select_goods_type_describe);//月份选择
        // Both lists get new adapters each time the popup opens, so the highlighted year and month
        // match yearname and moulename at that moment.
        select_goods_type_summary.setAdapter(new SelectSchoolAdapter());
        select_goods_type_describe.setAdapter(new SelectSchoolAdapter2());
        select_goods_type_summary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a year only updates yearname and repaints the year list with a new
                // adapter to move the highlight. keyword and the shown data stay as they are until
                // a month is picked.
                yearname=year[position]+"年";
                select_goods_type_summary.setAdapter(new SelectSchoolAdapter());
            }
        });
        select_goods_type_describe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For position 2 with yearname "Y年", this gives moulename "03月" and keyword
                // "Y-03". The 年 suffix is stripped, and a zero is added below 10 so the month
                // always has two digits.
                moulename=moule[position];
                if((position+1)<10){
                    keyword=yearname.replace("年","")+"-0"+(position+1);
                }else{
                    keyword=yearname.replace("年","")+"-"+(position+1);
                }
                keywordname=yearname+moulename;
                activity_qming_xi_yymm.setText(keywordname);
                base_ridermx();
                // The request starts before the popup closes. Closing runs the dismiss listener,
                // which restores the arrow image.
                typeSelectPopup.dismiss();
            }
        });
        // Built with the selector's current width and the full screen height. The true argument
        // makes it focusable, and with outside touch enabled and a background set, a tap outside
        // closes it.
        typeSelectPopup = new PopupWindow(popupWindow, activity_qming_xi_selectyymm.getWidth(), screenHeight, true);//账单选择弹窗赋值
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_corner);//设置账单选择弹窗外圆角
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setFocusable(true);
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {//账单选择弹窗消失
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();//账单选择弹窗消失
                activity_qming_xi_img.setImageResource(R.mipmap.bule_more);//账单向下键变化
            }
        });
        if (typeSelectPopup!= null&& !typeSelectPopup.isShowing()) {//是否显示账单选择弹窗
            // On API 24 and above, the height becomes the pixels between the selector's visible
            // bottom edge and the bottom of the display, so the popup fills only the space below
            // the selector. Older versions keep the height given at construction.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//判断安卓版本
                Rect r = new Rect();
                activity_qming_xi_selectyymm.getGlobalVisibleRect(r);
                // For example, on a display 1920 pixels high with the selector's visible bottom at
                // 300, h is 1620.
                int h = activity_qming_xi_selectyymm.getResources().getDisplayMetrics().heightPixels - r.bottom;
                typeSelectPopup.setHeight(h);//设置账单选择弹窗高度
                typeSelectPopup.showAsDropDown(activity_qming_xi_selectyymm, 0, 10);//展示账单选择弹窗
            } else {
                typeSelectPopup.showAsDropDown(activity_qming_xi_selectyymm, 0, 10);//展示账单选择弹窗
            }
        }
    }

    //获取账单明细
    private void base_ridermx() {
        // The dialog is shown before every request. Both callbacks dismiss it, including after a
        // parse error, because the dismiss call comes after the try block.
        dia.show();
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("phone", PreferenceUtil.getString("PHONE", ""));
        requestParams.addQueryStringParameter("count", "" + COUNT);
        // page is always 1; paging is done by raising count instead.
        requestParams.addQueryStringParameter("page", "1");
        requestParams.addQueryStringParameter("keyword", keyword);
        requestParams.addQueryStringParameter("Tobin", "" + Utils.getrandom());
        Log.e("Tobinkeyword",keyword);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_ridermx, requestParams, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TobinS---获得骑手账户明细", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // status is read with getString, so a numeric 200 in the JSON also matches.
                    // Any other status clears the list and shows the empty view.
                    if ("200".equals(jsonObject.getString("status"))) {
                        jsondata = jsonObject.getJSONArray("data");
                        qmingxiadapter.notifyDataSetChanged();
                        // At least 20 rows enables pull-up loading as well as pull-down, and
                        // shorter results allow pull-down only. With COUNT at 40 and 25 rows
                        // returned, the mode is still BOTH.
                        if (jsondata.length() > 19) {
                            activity_qming_xi_data.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            activity_qming_xi_data.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        if (jsondata.length() == 0) {//判断暂无数据
                            curriculum_zanwuzhibo.setVisibility(View.VISIBLE);
                        } else {
                            curriculum_zanwuzhibo.setVisibility(View.GONE);
                        }
                    } else {
                        jsondata = new JSONArray();
                        qmingxiadapter.notifyDataSetChanged();
                        curriculum_zanwuzhibo.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
                // FinishRefresh runs on every outcome, so the list leaves its refreshing state
                // after a failure too.
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TobinF-获得骑手账户明细", s);
                dia.dismiss();
                new FinishRefresh().execute();
            }
        });
    }

    //年份选择列表
    class SelectSchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return year.length;
        }

        @Override
        public Object getItem(int position) {
            // The click handlers read year by position, so no item object or id is needed here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = View.inflate(QMingXiActivity.this, R.layout.selectcategory_item, null);//行布局赋值
            TextView selectshop_item_name = (TextView) v.findViewById(R.id.selectschool_item_name);//具体账单名
            if ((year[position]+"年").equals(yearname)) {//判断是否选中账单
                selectshop_item_name.setTextColor(Color.parseColor("#00a0e9"));//选中账单字体颜色
            } else {
                selectshop_item_name.setTextColor(Color.parseColor("#666666"));//未选中账单字体颜色
            }
            selectshop_item_name.setText(year[position]+"年");
            return v;
        }
    }

    //月份选择列表
    class SelectSchoolAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return moule.length;
        }

        @Override
        public Object getItem(int position) {
            // The month click handler reads moule by position, so no item object or id is needed
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = View.inflate(QMingXiActivity.this, R.layout.selectcategory_item, null);//行布局赋值
            TextView selectshop_item_name = (TextView) v.findViewById(R.id.selectschool_item_name);//具体账单名
            if (moule[position].equals(moulename)) {//判断是否选中账单
                selectshop_item_name.setTextColor(Color.parseColor("#00a0e9"));//选中账单字体颜色
            } else {
                selectshop_item_name.setTextColor(Color.parseColor("#666666"));//未选中账单字体颜色
            }
            selectshop_item_name.setText(moule[position]);
            return v;
        }
    }
    //延时一秒后结束刷新状态
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The sleep runs on a background thread. onPostExecute then runs on the main
                // thread, where the list view may be changed.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            activity_qming_xi_data.onRefreshComplete();
        }
    }

    //账单收入
    class QMingXiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows whichever array jsondata points to at the time, so a
            // replacement array takes effect on the next notifyDataSetChanged.
            return jsondata.length();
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
            View v = View.inflate(QMingXiActivity.this, R.layout.qmingxiadapter_item, null);//行布局赋值
            TextView qmingxiadapter_item_ri = (TextView) v.findViewById(R.id.qmingxiadapter_item_ri);//具体收入天
            TextView qmingxiadapter_item_time = (TextView) v.findViewById(R.id.qmingxiadapter_item_time);//具体收入时间
            TextView qmingxiadapter_item_money = (TextView) v.findViewById(R.id.qmingxiadapter_item_money);//具体收入金额
            try {
                // Each row reads the record at its position. SJ is shown with a plus sign,
                // characters 10 to 15 of ENDCREATED as the time, and characters 8 and 9 as the
                // day. ENDCREATED must be at least 16 characters long. A missing key is caught as
                // JSONException and leaves that row's remaining views unset.
                qmingxiadapter_item_money.setText("+"+jsondata.getJSONObject(position).getString("SJ"));
                qmingxiadapter_item_time.setText(jsondata.getJSONObject(position).getString("ENDCREATED").substring(10,16));
                qmingxiadapter_item_ri.setText(jsondata.getJSONObject(position).getString("ENDCREATED").substring(8,10));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;
        }
    }
}
