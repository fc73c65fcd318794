/*
 * Shows a rider's order history, fetched from a server and grouped by status, and lets the rider
 * mark an order as delivered or report that it cannot be delivered. onCreate binds the views and
 * calls inttlist, which sets up the pull-to-refresh list and its adapter and then loads the first
 * page. Tab clicks, pull gestures and successful status changes all call base_strokegetlist, which
 * reads the shared COUNT and statusType fields and replaces jsonData. The adapter and the item
 * click listener read jsonData at the time they run, so each list reload shows the new array.
 * FinishRefresh closes the refresh indicator after every list request, whether it succeeded or
 * failed.
 */
package com.example.changchun.happykitchen.qishou;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.PLAlertView;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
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

public class QLiShiActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_qli_shi_back)
    RelativeLayout activity_qli_shi_back;

    @ViewInject(R.id.activity_qi_shou_main_yiwancheng)
    private TextView activity_qi_shou_main_yiwancheng;
    @ViewInject(R.id.activity_qi_shou_main_yijieshou)
    private TextView activity_qi_shou_main_yijieshou;
    @ViewInject(R.id.activity_qi_shou_main_qita)
    private TextView activity_qi_shou_main_qita;
    /**
     * Pull-to-refresh list whose header and footer labels are set in inttlist and whose pull mode
     * base_strokegetlist switches after each load.
     */
    @ViewInject(R.id.activity_qi_shou_main_data)
    public PullToRefreshListView activity_qi_shou_main_data;

    /**
     * Empty-state layout, shown only when the list response has a status other than "200".
     */
    @ViewInject(R.id.curriculum_zanwuzhibo)
    LinearLayout curriculum_zanwuzhibo;

    QiShouMainAdapter qiShouMainAdapter;
    /**
     * Current rows from the last list response. The adapter, the item click listener and the row
     * buttons all index into it. It is replaced as a whole on each load and never edited in place,
     * so it must be assigned before the adapter is attached.
     */
    JSONArray jsonData;

    /**
     * Number of records requested, always from page 1. Pulling up adds 20, so two pull-ups ask for
     * 60. A tab switch or a pull-down resets it to 20.
     */
    int COUNT = 20;
    /**
     * Status filter sent with each list request: 1, 2 or 3, one per tab. The starting value 1
     * matches the tab that onClick marks blue for case 1.
     */
    int statusType = 1;

    /**
     * One dialog shared by all three request methods. Each request shows it and each callback
     * dismisses it.
     */
    HttpDialog dia;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qli_shi);

        // Must run after setContentView, because injection looks up each annotated field's view ID
        // in the layout just set.
        ViewUtils.inject(this);

        dia = new HttpDialog(this);
        // A dim amount of 0 leaves the screen behind the dialog undarkened, and touches outside it
        // do not close it.
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);

        Window window = getWindow();
        //可以设置沉浸状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. It
        // exists from API 21, which matches the LOLLIPOP annotation on this method.
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        // Each of the four clickable views routes to onClick below, which dispatches on the view
        // ID.
        activity_qli_shi_back.setOnClickListener(this);
        activity_qi_shou_main_yiwancheng.setOnClickListener(this);
        activity_qi_shou_main_yijieshou.setOnClickListener(this);
        activity_qi_shou_main_qita.setOnClickListener(this);

        // Sets up the list and starts the first load with statusType 1 and COUNT 20.
        inttlist();
    }

    @Override
    public void onClick(View view) {
        // Each tab case sets its own statusType, resets COUNT so a new filter starts at 20
        // records, colors only itself blue, and reloads.
        switch (view.getId()) {
            case R.id.activity_qi_shou_main_yijieshou:
                statusType = 1;
                COUNT = 20;
                activity_qi_shou_main_yijieshou.setTextColor(Color.parseColor("#0099ff"));
                activity_qi_shou_main_yiwancheng.setTextColor(Color.parseColor("#9e9e9e"));
                activity_qi_shou_main_qita.setTextColor(Color.parseColor("#9e9e9e"));
                base_strokegetlist();
                break;
            case R.id.activity_qi_shou_main_yiwancheng:
                statusType = 2;
                COUNT = 20;
                activity_qi_shou_main_yijieshou.setTextColor(Color.parseColor("#9e9e9e"));
                activity_qi_shou_main_yiwancheng.setTextColor(Color.parseColor("#0099ff"));
                activity_qi_shou_main_qita.setTextColor(Color.parseColor("#9e9e9e"));
                base_strokegetlist();
                break;
            case R.id.activity_qi_shou_main_qita:
                statusType = 3;
                COUNT = 20;
                activity_qi_shou_main_yijieshou.setTextColor(Color.parseColor("#9e9e9e"));
                activity_qi_shou_main_yiwancheng.setTextColor(Color.parseColor("#9e9e9e"));
                activity_qi_shou_main_qita.setTextColor(Color.parseColor("#0099ff"));
                base_strokegetlist();
                break;
            // The back button just closes this screen and starts no request.
            case R.id.activity_qli_shi_back:
                finish();
                break;
        }
    }

    private void inttlist() {

        // getLoadingLayoutProxy(false, true) selects the end, pull-up loading layout, so these
        // three labels apply to load-more.
        activity_qi_shou_main_data.getLoadingLayoutProxy(false, true)
                .setPullLabel("加载更多");
        activity_qi_shou_main_data.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松手开始加载");
        activity_qi_shou_main_data.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载");

        // getLoadingLayoutProxy(true, false) selects the start, pull-down layout, used for
        // refresh.
        activity_qi_shou_main_data.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉刷新");
        activity_qi_shou_main_data.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("放开刷新");
        activity_qi_shou_main_data.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新");

        // OnRefreshListener2 gives separate callbacks for each pull direction. Both reload page 1
        // and differ only in how they set COUNT.
        activity_qi_shou_main_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullRefreshBase) {
                //下拉刷新
                COUNT = 20;
                base_strokegetlist();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullRefreshBase) {
                //上拉加载
                COUNT = COUNT + 20;
                // Grows the request size instead of asking for the next page, so the reply holds
                // all earlier rows plus up to 20 more.
                base_strokegetlist();
            }
        });

        // Assigned before setAdapter so that getCount never sees a null array.
        jsonData = new JSONArray();
        qiShouMainAdapter = new QiShouMainAdapter();
        activity_qi_shou_main_data.setAdapter(qiShouMainAdapter);
        // Opens the order detail screen with the clicked row's fields as string extras.
        activity_qi_shou_main_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(QLiShiActivity.this, QOrderDataActivity.class);
                try {
                    // The click position is one higher than the jsonData index, so position 1
                    // reads entry 0.
                    intent.putExtra("ZHONGDIAN", jsonData.getJSONObject(i - 1).getString("ZHONGDIAN"));
                    intent.putExtra("P", jsonData.getJSONObject(i - 1).getString("P"));
                    intent.putExtra("ORDERID", jsonData.getJSONObject(i - 1).getString("ORDERID"));
                    intent.putExtra("TIMES", jsonData.getJSONObject(i - 1).getString("TIMES"));
                    intent.putExtra("NAME", jsonData.getJSONObject(i - 1).getString("NAME"));
                    intent.putExtra("PHONE", jsonData.getJSONObject(i - 1).getString("PHONE"));
                    intent.putExtra("STATUS", jsonData.getJSONObject(i - 1).getString("STATUS"));

                    // REASON is optional in a row and is passed on only when present.
                    if (jsonData.getJSONObject(i - 1).has("REASON")) {
                        intent.putExtra("REASON", jsonData.getJSONObject(i - 1).getString("REASON"));
                    }
                } catch (JSONException e) {
                    // If a required key is missing, the extras set so far are kept and the detail
                    // screen still starts without the rest.
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        base_strokegetlist();
    }

    //获取订单列表
    private void base_strokegetlist() {
        // Shown for every load, including pull-triggered ones, and dismissed in both callbacks.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("qs", PreferenceUtil.getString("QS", ""));
        params.addQueryStringParameter("count", "" + COUNT);
        // The page is always 1; COUNT alone decides how many rows come back.
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("status", statusType + "");
        params.addQueryStringParameter("Quill", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        // The callbacks below run on the main thread, which is why they can update views directly.
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_strokegetoldlist,
                params,
                new RequestCallBack<String>() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("QuillS---订单列表", "" + responseInfo.result);
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // Only the string "200" counts as success. Any other status clears the
                            // list and shows the empty state.
                            if ("200".equals(obj.getString("status"))) {
                                // Swapping the array and then calling notifyDataSetChanged is
                                // enough, because getCount and getView read the jsonData field on
                                // every call.
                                jsonData = obj.getJSONArray("data");
                                qiShouMainAdapter.notifyDataSetChanged();
                                // Twenty or more rows, which is a full batch of 20, enables
                                // pull-up as well as pull-down. For example, 20 rows give BOTH and
                                // 15 rows give PULL_FROM_START, so the footer cannot ask for more.
                                if (jsonData.length() > 19) {
                                    activity_qi_shou_main_data.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    activity_qi_shou_main_data.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                curriculum_zanwuzhibo.setVisibility(View.GONE);
                            } else {
                                // A fresh empty array makes getCount return 0, so the list is
                                // emptied behind the empty-state layout.
                                jsonData = new JSONArray();
                                qiShouMainAdapter.notifyDataSetChanged();
                                curriculum_zanwuzhibo.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try so the dialog closes even when the body is not
                        // valid JSON. In that case jsonData keeps its old rows.
                        dia.dismiss();
                        // The refresh indicator is closed through FinishRefresh, about one second
                        // later, after both outcomes.
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("QuillF-订单列表", s);
                        dia.dismiss();
                        new FinishRefresh().execute();
                    }
                });
    }

    /**
     * Reports the given order as completed: status "2" with an empty reason. On a "200" reply it
     * reloads the list with the current tab and COUNT, so a row just completed shows up under its
     * new status.
     */
    private void base_strokechange(String STROKE_ID) {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("status", "2");
        params.addQueryStringParameter("reason", "");
        params.addQueryStringParameter("strokeid", "" + STROKE_ID);
        params.addQueryStringParameter("Quill", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_strokechange,
                params,
                new RequestCallBack<String>() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("QuillS---完成订单", "" + responseInfo.result);
                        // Dismissed before the reload, because base_strokegetlist shows the same
                        // dialog again. On failure nothing is reloaded.
                        dia.dismiss();
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            if ("200".equals(obj.getString("status"))) {
                                base_strokegetlist();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("QuillF-完成订单", s);
                        dia.dismiss();
                    }
                });
    }

    /**
     * Reports the order as not deliverable: status "3" plus the reason typed by the rider. Apart
     * from the status and reason values, the request and reply handling are the same as in
     * base_strokechange.
     */
    private void base_wufastrokechange(String STROKE_ID, String reason) {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("status", "3");
        params.addQueryStringParameter("reason", reason);
        params.addQueryStringParameter("strokeid", "" + STROKE_ID);
        params.addQueryStringParameter("Quill", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_strokechange,
                params,
                new RequestCallBack<String>() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("QuillS---无法配送", "" + responseInfo.result);
                        dia.dismiss();
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // Only a "200" status refreshes the list. Other statuses and JSON
                            // errors leave the current rows as they were.
                            if ("200".equals(obj.getString("status"))) {
                                base_strokegetlist();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("QuillF-无法配送", s);
                        dia.dismiss();
                    }
                });
    }

    /**
     * 下拉刷新成功
     * 之后返回UI主线程 告知刷新完毕
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a worker thread, so the one-second wait does not block the UI. An
                // interrupt just cuts the wait short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, where the pull-to-refresh view can be
            // updated.
            activity_qi_shou_main_data.onRefreshComplete();//这句话是关闭
        }
    }

    /**
     * Adapter over jsonData. getItem and getItemId return placeholders, so the item click listener
     * reads jsonData directly rather than using them.
     */
    class QiShouMainAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field each time, so after a reload it reports the size of the newly
            // assigned array.
            return jsonData.length();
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
            // A new row is inflated on every call and filled from the JSON object at this
            // position.
            view = View.inflate(QLiShiActivity.this, R.layout.qishoumainadapter_item, null);
            TextView qishoumainadapter_item_time = (TextView) view.findViewById(R.id.qishoumainadapter_item_time);
            TextView qishoumainadapter_item_storename = (TextView) view.findViewById(R.id.qishoumainadapter_item_storename);
            TextView qishoumainadapter_item_storeaddress = (TextView) view.findViewById(R.id.qishoumainadapter_item_storeaddress);
            TextView qishoumainadapter_item_kefuname = (TextView) view.findViewById(R.id.qishoumainadapter_item_kefuname);
            TextView qishoumainadapter_item_kefuaddress = (TextView) view.findViewById(R.id.qishoumainadapter_item_kefuaddress);
            TextView qishoumainadapter_item_kefuphone = (TextView) view.findViewById(R.id.qishoumainadapter_item_kefuphone);
            TextView qishoumainadapter_item_sj = (TextView) view.findViewById(R.id.qishoumainadapter_item_sj);
            final TextView qishoumainadapter_item_submit = (TextView) view.findViewById(R.id.qishoumainadapter_item_submit);
            TextView qishoumainadapter_item_cx = (TextView) view.findViewById(R.id.qishoumainadapter_item_cx);
            try {
                qishoumainadapter_item_storename.setText(jsonData.getJSONObject(position).getString("HOTELNAME"));
                qishoumainadapter_item_storeaddress.setText(jsonData.getJSONObject(position).getString("QIDIAN"));
                qishoumainadapter_item_kefuname.setText(jsonData.getJSONObject(position).getString("NAME"));
                qishoumainadapter_item_kefuaddress.setText(jsonData.getJSONObject(position).getString("ZHONGDIAN"));
                qishoumainadapter_item_kefuphone.setText(jsonData.getJSONObject(position).getString("PHONE"));
                // SJ is optional. Without it the price text is left as the layout defines it, and
                // with it the value gets a yen sign prefix.
                if (jsonData.getJSONObject(position).has("SJ")) {
                    qishoumainadapter_item_sj.setText("\u00A5" + jsonData.getJSONObject(position).getString("SJ"));
                }
                // Takes characters 10 through 15 of TIMES, six characters, and appends the
                // "deliver before" suffix.
                qishoumainadapter_item_time.setText(jsonData.getJSONObject(position).getString("TIMES").substring(10, 16) + "前送达");

                // STATUS "1" gets the active confirm button and the cannot-deliver link. "2" reads
                // as completed, and any other value reads as cancelled.
                if (jsonData.getJSONObject(position).getString("STATUS").equals("1")) {
                    qishoumainadapter_item_submit.setBackgroundResource(R.drawable.button_shape_half_zhuti_youxiajiao);
                    qishoumainadapter_item_submit.setText("确认送达");
                    qishoumainadapter_item_submit.setTextColor(Color.parseColor("#ffffff"));
                    qishoumainadapter_item_cx.setVisibility(View.VISIBLE);
                    // Opens an input dialog for the cannot-deliver reason. The left button closes
                    // it without sending anything.
                    qishoumainadapter_item_cx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final PLAlertView delDialog = new PLAlertView(QLiShiActivity.this, "添加文本", "请输入无法配送的原因！", "取消", "确定");
                            delDialog.show();
                            delDialog.setClicklistener(new PLAlertView.ClickListenerInterface() {
                                @Override
                                public void doLeft() {
                                    delDialog.dismiss();
                                }

                                @Override
                                public void doRight(String yuanyin) {
                                    // An empty reason only shows a toast and keeps the dialog
                                    // open. Any other text is sent with this row's STROKE_ID and
                                    // then the dialog closes.
                                    if (yuanyin.equals("")) {
                                        ToastUtil.showContent(QLiShiActivity.this, "写点东西吧!");
                                    } else {
                                        try {
                                            base_wufastrokechange(jsonData.getJSONObject(position).getString("STROKE_ID"), yuanyin);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        delDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                } else if (jsonData.getJSONObject(position).getString("STATUS").equals("2")) {
                    // Completed rows get a gray button, and the cannot-deliver link is hidden but
                    // keeps its space.
                    qishoumainadapter_item_submit.setBackgroundResource(R.drawable.button_shape_half_gray_youxiajiao);
                    qishoumainadapter_item_submit.setText("订单已完成");
                    qishoumainadapter_item_submit.setTextColor(Color.parseColor("#333333"));
                    qishoumainadapter_item_cx.setVisibility(View.INVISIBLE);
                } else {
                    // Cancelled and any other unknown status get the same gray, inactive look with
                    // a different label.
                    qishoumainadapter_item_submit.setBackgroundResource(R.drawable.button_shape_half_gray_youxiajiao);
                    qishoumainadapter_item_submit.setText("订单已取消");
                    qishoumainadapter_item_submit.setTextColor(Color.parseColor("#333333"));
                    qishoumainadapter_item_cx.setVisibility(View.INVISIBLE);
                }
                // Attached to every row, but it only acts when the label is the confirm text set
                // for STATUS "1". Clicks on completed or cancelled rows do nothing.
                qishoumainadapter_item_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label text stands in for the row's status, so changing that text
                        // above without changing it here stops confirmation from working.
                        if (qishoumainadapter_item_submit.getText().toString().equals("确认送达")) {
                            try {
                                base_strokechange(jsonData.getJSONObject(position).getString("STROKE_ID"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
