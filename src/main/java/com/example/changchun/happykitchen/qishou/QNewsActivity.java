/*
 * Fetches a list of notification records from MouthpieceUrl.base_xxtzgetlist and shows each
 * record's CONTENT in a pull-to-refresh list, with a marker when ISREAD is "0". Each fetch asks
 * for page 1 with COUNT rows, so a pull-up reloads the whole list with 20 more rows rather than
 * appending a page. Tapping a row sends its XXTZ_ID to base_xxtzchange, which reloads the list on
 * status "200" so the marker follows the server state. The response callbacks replace the shared
 * jsondata array and the adapter reads from it by position. Requests show the HttpDialog before
 * sending and dismiss it in both callbacks.
 */
package com.example.changchun.happykitchen.qishou;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

public class QNewsActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_qnews_back)
    RelativeLayout activity_qnews_back;

    @ViewInject(R.id.activity_qnews_data)
    PullToRefreshListView activity_qnews_data;

    /**
     * Rows currently shown; each successful response replaces the whole array instead of changing
     * it in place, and the adapter reads it by position.
     */
    JSONArray jsondata;
    QNewsAdapter qnewsadapter;

    /**
     * Number of rows requested per fetch: 20 at start and after a pull-down, plus 20 per pull-up,
     * e.g. 20 → 40 → 60 after two pull-ups.
     */
    int COUNT = 20;

    HttpDialog dia;

    /**
     * setStatusBarColor below needs API 21, which this annotation declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qnews);
        ViewUtils.inject(this);

        // No dimming, and touches outside cannot close the dialog while a request is running.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0.0f);
        dia.setCanceledOnTouchOutside(false);


        Window window = getWindow();
        //让窗口绘制系统栏背景，以便设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        activity_qnews_back.setOnClickListener(this);

        // getLoadingLayoutProxy(false, true) sets the footer labels seen when pulling up to load
        // more; (true, false) below sets the header labels for pull-down refresh.
        activity_qnews_data.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        activity_qnews_data.getLoadingLayoutProxy(false, true).setReleaseLabel("松手开始加载");
        activity_qnews_data.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");

        activity_qnews_data.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        activity_qnews_data.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
        activity_qnews_data.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");


        // OnRefreshListener2 gives separate callbacks for the two pull directions, so each can set
        // COUNT differently before the same reload.
        activity_qnews_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                COUNT = 20;
                base_xxtzgetlist();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                COUNT = COUNT + 20;
                base_xxtzgetlist();
            }
        });

        // Set before the adapter is attached, because getCount calls jsondata.length() as soon as
        // the list asks for its size.
        jsondata = new JSONArray();
        qnewsadapter = new QNewsAdapter();
        activity_qnews_data.setAdapter(qnewsadapter);
        base_xxtzgetlist();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_qnews_back:
                finish();
                break;
        }
    }

    /**
     * GET request with the "QS" preference (empty string if unset), the current COUNT, page fixed
     * at "1", and the value of Utils.getrandom().
     */
    private void base_xxtzgetlist() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("qs", PreferenceUtil.getString("QS", ""));
        params.addQueryStringParameter("count", COUNT + "");
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("Haoran", "" + Utils.getrandom());
        HttpUtils hu = new HttpUtils();
        hu.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_xxtzgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaoranS---消息列表", "" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Status is compared as the string "200"; a missing status key throws
                    // JSONException, which is caught below and leaves the list unchanged.
                    if ("200".equals(json.getString("status"))) {
                        jsondata = json.getJSONArray("data");
                        qnewsadapter.notifyDataSetChanged();
                        // Pull-up is turned on only once 20 or more rows come back; with 15 rows
                        // the mode is left as it was.
                        if (jsondata.length() > 19) {
                            activity_qnews_data.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        // Any status other than "200" empties the list.
                        jsondata = new JSONArray();
                        qnewsadapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parsing whether or not it failed, so the dialog closes on bad JSON
                // too.
                dia.dismiss();
                // Called after every response, including the first load when no pull is in
                // progress.
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("HaoranF-消息列表", msg);
                dia.dismiss();
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Sleeps 1000 ms on a background thread, then calls onRefreshComplete in onPostExecute on the
     * UI thread, so the refreshing header or footer stays visible about one second after the
     * response.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity_qnews_data.onRefreshComplete();
        }
    }

    /**
     * Sends one record's id; on status "200" it reloads the list with the current COUNT, so rows
     * already loaded by pull-ups stay loaded.
     */
    private void base_xxtzchange(String xxtzid) {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("xxtzid", xxtzid);
        params.addQueryStringParameter("Haoran", "" + Utils.getrandom());
        HttpUtils hu = new HttpUtils();
        hu.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_xxtzchange, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("HaoranS---读消息", "" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if ("200".equals(json.getString("status"))) {
                        base_xxtzgetlist();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("HaoranF-读消息", msg);
                dia.dismiss();
            }
        });
    }

    class QNewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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


        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call instead of reusing convertView;
            // @SuppressLint("ViewHolder") silences the lint warning about this.
            convertView = View.inflate(QNewsActivity.this, R.layout.qnewsadapter_item, null);


            TextView qnewsadapter_item_name = (TextView) convertView.findViewById(R.id.qnewsadapter_item_name);
            TextView qnewsadapter_item_content = (TextView) convertView.findViewById(R.id.qnewsadapter_item_content);
            ImageView qnewsadapter_item_islook = (ImageView) convertView.findViewById(R.id.qnewsadapter_item_islook);
            try {
                qnewsadapter_item_content.setText(jsondata.getJSONObject(position).getString("CONTENT"));
                // ISREAD "0" shows the marker and any other value hides it, e.g. "1" gives GONE.
                if (jsondata.getJSONObject(position).getString("ISREAD").equals("0")) {
                    qnewsadapter_item_islook.setVisibility(View.VISIBLE);
                } else {
                    qnewsadapter_item_islook.setVisibility(View.GONE);
                }
                // The listener reads jsondata when the row is clicked, so it uses the array that
                // is current at that moment.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            base_xxtzchange(jsondata.getJSONObject(position).getString("XXTZ_ID"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }
}
