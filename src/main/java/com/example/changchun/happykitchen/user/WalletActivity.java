/*
 * Shows the logged-in member's wallet balance and a paged list of money records. onCreate injects
 * the views, wires the click handlers and the two pull gestures, then loads the balance with
 * base_memberfind and page 1 with base_ordermanagergetlist. Both requests are GET calls keyed by
 * the "USER_ID" preference, and each shows the shared HttpDialog and dismisses it when it
 * completes. currentPage and jsonarray are the shared list state: a pull-down resets to page 1 and
 * replaces the list, while a pull-up moves to the next page and appends, stepping back when
 * nothing arrives. The static walletactivity field exposes the live instance, whose updata reloads
 * only the balance.
 */
package com.example.changchun.happykitchen.user;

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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.cashwithdrawal.CashWithdrawalActivity;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.wxapi.YEAccountActivity;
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

public class WalletActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.wallet_recharge)
    public TextView wallet_recharge;
    @ViewInject(R.id.putforward_old)
    public TextView putforward_old;
    @ViewInject(R.id.wallet_putforward)
    public TextView wallet_putforward;
    @ViewInject(R.id.activity_wallet_monty)
    public TextView activity_wallet_monty;
    @ViewInject(R.id.activity_wallet_lv)
    public PullToRefreshListView activity_wallet_lv;
    /**
     * Records behind WalletAdapter. It starts empty, so getCount is 0 until the first response; a
     * page-1 load replaces it and later pages append to it.
     */
    JSONArray jsonarray;
    /**
     * One loading dialog shared by both requests; each callback dismisses it on success and on
     * failure.
     */
    HttpDialog dia;
    @ViewInject(R.id.activity_wallet_back)
    public RelativeLayout activity_wallet_back;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no wallet screen exists and
     * callers must check it.
     */
    public static WalletActivity walletactivity;
    private WalletAdapter walletadapter;
    /**
     * 1-based page number sent as "page"; each page asks for 20 records.
     */
    private int currentPage = 1;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ViewUtils.inject(this);
        // Setting the status bar colour needs API 21, which is why onCreate carries @RequiresApi.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#0099ff"));
        walletactivity = this;
        dia = new HttpDialog(this);
        // A dim amount of 0 leaves the screen behind the dialog undarkened, and tapping outside
        // does not close it.
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        wallet_putforward.setOnClickListener(this);
        activity_wallet_back.setOnClickListener(this);
        wallet_recharge.setOnClickListener(this);
        putforward_old.setOnClickListener(this);
        // The (false, true) proxy is the bottom loading layout for pull-up; the (true, false)
        // calls below set the top one for pull-down.
        activity_wallet_lv.getLoadingLayoutProxy(false, true)
                .setPullLabel("加载更多");
        activity_wallet_lv.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松手开始加载");
        activity_wallet_lv.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载");
        activity_wallet_lv.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉刷新");
        activity_wallet_lv.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("放开刷新");
        activity_wallet_lv.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新");
        activity_wallet_lv.setMode(PullToRefreshBase.Mode.BOTH);
        activity_wallet_lv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                                                    PullToRefreshBase<ListView> refreshView) {
                        // Reset first so the request asks for page 1, and frist 0 makes the
                        // callback replace the list instead of appending.
                        currentPage = 1;
                        base_ordermanagergetlist(0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                                                  PullToRefreshBase<ListView> refreshView) {
                        // Advanced before the request; the callback steps it back if the page is
                        // empty or fails, so the next pull-up asks for the same page again.
                        // Example: page 3 comes back empty, currentPage returns to 2, and the next
                        // pull requests 3 again.
                        currentPage = currentPage + 1;
                        base_ordermanagergetlist(1);
                    }
                });
        // Must exist before setAdapter, because getCount reads it as soon as the list asks.
        jsonarray = new JSONArray();
        walletadapter = new WalletAdapter();
        activity_wallet_lv.setAdapter(walletadapter);
        base_memberfind();
        base_ordermanagergetlist(0);
    }

    /**
     * Public hook that refreshes only the balance text, not the record list.
     */
    public void updata() {
        base_memberfind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_putforward:
                startActivity(new Intent(WalletActivity.this, CashWithdrawalActivity.class));
                break;
            case R.id.activity_wallet_back:
                finish();
                break;
            case R.id.wallet_recharge:
                startActivity(new Intent(WalletActivity.this, YEAccountActivity.class));
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    // frist == 0 replaces the list, otherwise the loaded page is appended
    private void base_ordermanagergetlist(final int frist) {
        dia.show();
        RequestParams params = new RequestParams();
        // The member id is read from preferences on every call, so it follows whatever "USER_ID"
        // holds at that moment.
        params.addQueryStringParameter("Tomar", "" + Utils.getrandom());
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("count", "20");
        params.addQueryStringParameter("page", currentPage + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_ordermanagergetlist,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("TomarS---我的余额", responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // status is compared as a string; any other value shows the server's
                            // msg text as a toast.
                            if ("200".equals(json.getString("status"))) {
                                if (frist == 0) {
                                    // The whole array is swapped for the new page, which drops any
                                    // appended pages.
                                    jsonarray = json.getJSONArray("data");
                                    walletadapter.notifyDataSetChanged();
                                } else {
                                    if (json.getJSONArray("data").length() == 0) {
                                        ToastUtil.showContent(WalletActivity.this, "没有更多了");
                                        // Undo the increment made in onPullUpToRefresh, because
                                        // this page held nothing.
                                        currentPage = currentPage - 1;
                                    } else {
                                        // Each record is appended in order, and the adapter is
                                        // notified once, after the last one.
                                        for (int l = 0; l < json.getJSONArray("data").length(); l++) {
                                            jsonarray.put(json.getJSONArray("data").getJSONObject(l));
                                            if (l == json.getJSONArray("data").length() - 1) {
                                                walletadapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            } else {
                                ToastUtil.showContent(WalletActivity.this, json.getString("msg"));
                                // Only pull-up loads advanced the page, so only they roll it back.
                                if (frist != 0) currentPage = currentPage - 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after the catch, so a malformed body still hides the dialog
                        // and ends the refresh animation.
                        dia.dismiss();
                        // Called on every outcome, including loads started from onCreate or
                        // onResume, so the pull header never stays open.
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("TomarF-我的余额", s);
                        if (frist != 0) currentPage = currentPage - 1;
                        dia.dismiss();
                        new FinishRefresh().execute();
                    }
                });
    }

    /**
     * Fetches the member record and shows its data.WALLET string unchanged as the balance.
     */
    private void base_memberfind() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Tomar", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_memberfind,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("TomarS---个人信息", responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            if ("200".equals(json.getString("status"))) {
                                activity_wallet_monty.setText(json.getJSONObject("data").getString("WALLET"));
                            } else {
                                ToastUtil.showContent(WalletActivity.this, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dia.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("TomarF-个人信息", s);
                        dia.dismiss();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads page 1 and replaces the list, so records changed on the recharge or
        // withdrawal screens appear when the user comes back.
        currentPage = 1;
        base_ordermanagergetlist(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        walletactivity = null;
    }

    /**
     * Reads jsonarray directly; getItem returns null and getItemId returns 0, so rows are
     * identified by position alone.
     */
    class WalletAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jsonarray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call. CREATED fills the description and MONEY fills the
         * amount. A MONEY value containing "-" is shown black with the purchase label; any other
         * value is shown green with the recharge label. Example: "-12.50" is black, "30" is green.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(WalletActivity.this, R.layout.wallet_item, null);
            TextView look_item_username = (TextView) view.findViewById(R.id.look_item_username);
            TextView look_item_describe = (TextView) view.findViewById(R.id.look_item_describe);
            TextView wallet_item_money = (TextView) view.findViewById(R.id.wallet_item_money);
            try {
                look_item_describe.setText(jsonarray.getJSONObject(position).getString("CREATED"));
                wallet_item_money.setText(jsonarray.getJSONObject(position).getString("MONEY"));
                if (jsonarray.getJSONObject(position).getString("MONEY").contains("-")) {
                    wallet_item_money.setTextColor(Color.parseColor("#000000"));
                    look_item_username.setText("购买商品");
                } else {
                    wallet_item_money.setText(jsonarray.getJSONObject(position).getString("MONEY"));
                    wallet_item_money.setTextColor(Color.parseColor("#32CD32"));
                    look_item_username.setText("充值");
                }
            } catch (JSONException e) {
                // A record missing CREATED or MONEY leaves the row's remaining fields as the
                // layout defines them.
                e.printStackTrace();
            }
            return view;
        }

    }

    // Ends the pull-to-refresh animation after a short delay
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread; onPostExecute then runs on the UI thread, where
                // onRefreshComplete may touch the view.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity_wallet_lv.onRefreshComplete();
        }
    }
}
