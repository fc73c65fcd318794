/*
 * Shows the signed-in member's orders in a pull-to-refresh list, fetched as JSON with xUtils
 * HttpUtils and drawn by the inner MyOrderAdapter. The field jsondata holds the current order
 * array: each list response replaces it, and the adapter and every row click handler read it by
 * position. Each row shows the buttons that fit the order's STATUS, leading to order details,
 * payment, rating, dialing the hotel, ordering again, or a delete request that reloads the list
 * when it succeeds. One HttpDialog is shown before each request and dismissed in its callbacks.
 * Loading starts in onResume; pulling down resets the requested count to twenty and pulling up
 * raises it by twenty.
 */
package com.example.changchun.happykitchen.pager;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ConfirmationOforderActivity;
import com.example.changchun.happykitchen.activity.PJOrderActivity;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.user.OrdarDataActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.RoundAngleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose inflated view is kept in a field, so its setup in initData runs once per fragment
 * instance while onResume refetches the orders every time the fragment resumes.
 */
public class NewsPager extends Fragment {
    /**
     * Refreshable list whose adapter is MyOrderAdapter; its pull-up mode is turned on only once a
     * response holds at least twenty orders.
     */
    PullToRefreshListView news_data;//下拉刷新试图
    /**
     * Layout made visible when the list request returns a status other than "200", and hidden when
     * it returns "200".
     */
    LinearLayout curriculum_zanwuzhibo;
    /**
     * Current order array; it is replaced rather than appended to, so the adapter and the click
     * handlers always see the latest response.
     */
    JSONArray jsondata;        //数据源

    MyOrderAdapter myorderadapter;    //订单适配器

    View view;

    /**
     * Number of orders asked for; the request always uses page "1", so a larger COUNT refetches
     * from the start with more rows (after two pull-ups it is 60).
     */
    int COUNT = 20;
    int type = 1;

    /**
     * Shared progress dialog; every request shows it and both callbacks of each request dismiss
     * it.
     */
    HttpDialog dia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view stops the list, adapter and listeners from being set up again
        // when the framework asks for the view a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.pager_news, container, false);
            initData();
            upUserPager();
        }
        return view;
    }

    private void initData() {
        news_data = (PullToRefreshListView) view.findViewById(R.id.news_data);
        curriculum_zanwuzhibo = (LinearLayout) view.findViewById(R.id.curriculum_zanwuzhibo);

        // The dialog gets no dimming and can't be closed by touching outside it, so it stays up
        // until a callback dismisses it.
        dia = new HttpDialog(getActivity());
        dia.getWindow().setDimAmount(0.0f);
        dia.setCanceledOnTouchOutside(false);

        jsondata = new JSONArray();
        myorderadapter = new MyOrderAdapter();
        // The adapter reads the jsondata field on each call, so swapping that field and calling
        // notifyDataSetChanged is enough to redraw the list.
        news_data.setAdapter(myorderadapter);
        news_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The click position counts the refresh header row that PullToRefreshListView
                    // puts above the items, so one is taken off to index jsondata; a JSONException
                    // here is only printed.
                    startActivity(new Intent(getActivity(), OrdarDataActivity.class).putExtra("ORDER_ID", jsondata.getJSONObject(position - 1).getString("ORDER_ID")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Labels for the bottom loading layout (pull up to load more), set apart from the top one
        // with getLoadingLayoutProxy(false, true).
        news_data.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        news_data.getLoadingLayoutProxy(false, true).setReleaseLabel("松手开始加载");
        news_data.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");

        // Labels for the top loading layout (pull down to refresh).
        news_data.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        news_data.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
        news_data.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");

        news_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to the first twenty orders.
                COUNT = 20;
                base_ordergetlist();//订单列表

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-up asks for twenty more rows than before, e.g. 20 becomes 40, and then
                // refetches the whole list.
                COUNT = COUNT + 20;
                base_ordergetlist();//订单列表


            }
        });
    }


    /**
     * 订单列表
     */
    private void base_ordergetlist() {

        // Shown before the request is sent; it is dismissed in both onSuccess and onFailure.
        dia.show();

        RequestParams params = new RequestParams();

        // Member id comes from stored preferences and is an empty string when USER_ID was never
        // saved.
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("count", COUNT + "");
        params.addQueryStringParameter("page", "1");
        // Each request gets a fresh value from Utils.getrandom() under this parameter.
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_ordergetlist, params,
                new RequestCallBack<String>() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.e("ZiangS---订单列表", responseInfo.result + "");

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Only status "200" is treated as having data; any other status clears
                            // the list and shows the empty layout.
                            if ("200".equals(jsonObject.getString("status"))) {
                                //有数据

                                jsondata = jsonObject.getJSONArray("data");
                                // The array was replaced just above, so this notify makes the
                                // adapter read the new length and rows.
                                myorderadapter.notifyDataSetChanged();

                                // Twenty or more orders (length above 19) turn on pulling from
                                // both ends, so more can be loaded; with COUNT 20 and 20 orders
                                // returned the mode becomes BOTH.
                                if (jsondata.length() > 19) {
                                    news_data.setMode(PullToRefreshBase.Mode.BOTH);
                                }

                                curriculum_zanwuzhibo.setVisibility(View.GONE);
                            } else {
                                //无数据
                                jsondata = new JSONArray();
                                myorderadapter.notifyDataSetChanged();

                                curriculum_zanwuzhibo.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only printed; the code after this catch still
                            // dismisses the dialog and ends the refresh.
                            e.printStackTrace();
                        }

                        // Runs whatever the status was, so the dialog and the refresh spinner
                        // never stay up after a reply.
                        dia.dismiss();
                        // 结束下拉刷新状态
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On network failure the list keeps its previous data; only the dialog and
                        // the refresh state are cleared.
                        Log.e("ZiangF-订单列表", s);
                        dia.dismiss();
                        // 结束下拉刷新状态
                        new FinishRefresh().execute();
                    }
                });

    }


    // 延迟一秒后结束下拉刷新状态
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // One-second pause on the background thread before the refresh state is ended; an
                // interrupt just ends the pause early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        /**
         * Runs on the UI thread after the pause, which onRefreshComplete needs because it changes
         * the list's views.
         */
        @Override
        protected void onPostExecute(Void result) {
            // in here call refresh complete...
            news_data.onRefreshComplete();
        }
    }


    /**
     * Adapter that builds every row straight from jsondata; rows are found by position, not
     * through getItem or getItemId.
     */
    class MyOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows the array currently held in the jsondata field.
            return jsondata.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null because the click handlers read jsondata directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on each call and convertView is not reused, so every
            // listener below is attached to a fresh view.
            View itemview = View.inflate(getActivity(), R.layout.myorder_item, null);
            TextView pj = (TextView) itemview.findViewById(R.id.myorder_item_pj);//评价
            TextView myorder_item_money = (TextView) itemview.findViewById(R.id.myorder_item_money);//订单金额
            RoundAngleImageView adimg = (RoundAngleImageView) itemview.findViewById(R.id.myorder_item_img);//图片
            TextView myorder_item_time = (TextView) itemview.findViewById(R.id.myorder_item_time);//下单时间
            TextView myorder_item_title = (TextView) itemview.findViewById(R.id.myorder_item_title);//商品名称

            TextView myorder_item_status = (TextView) itemview.findViewById(R.id.myorder_item_status);//订单状态

            TextView myorder_item_fk = (TextView) itemview.findViewById(R.id.myorder_item_fk);//付款
            TextView myorder_item_zl = (TextView) itemview.findViewById(R.id.myorder_item_zl);//再来一单
            TextView myorder_item_lxsj = (TextView) itemview.findViewById(R.id.myorder_item_lxsj);//联系商家
            TextView myorder_item_qx = (TextView) itemview.findViewById(R.id.myorder_item_qx);//取消
            TextView myorder_item_sc = (TextView) itemview.findViewById(R.id.myorder_item_sc);//删除


            // A JSONException anywhere in this block skips everything after it inside the block,
            // including the call, pay and reorder listeners; the rate, cancel and delete listeners
            // are set after the block and are always attached.
            try {
                myorder_item_money.setText("¥" + jsondata.getJSONObject(position).getString("MONEY"));//金额

                myorder_item_time.setText(jsondata.getJSONObject(position).getString("CREATED"));//时间

                // With an empty DISHS array the image and title are not set and the layout's
                // defaults remain.
                if (jsondata.getJSONObject(position).getJSONArray("DISHS").length() != 0) {
                    Utils.BJSloadImg(getActivity(), jsondata.getJSONObject(position).getJSONArray("DISHS").getJSONObject(0).getString("IMAGE")
                            , adimg);//获取图片

                    String title = jsondata.getJSONObject(position).getJSONArray("DISHS").getJSONObject(0).getString("TITLE");

                    // Adds up YL1 over every dish, used as the item count shown in the title.
                    int s = 0;

                    for (int i = 0; i < jsondata.getJSONObject(position).getJSONArray("DISHS").length(); i++) {
                        s = s + jsondata.getJSONObject(position).getJSONArray("DISHS").getJSONObject(i).getInt("YL1");
                    }

                    // Title is the first dish's TITLE plus the summed count; for YL1 values 2 and
                    // 3 the count shown is 5.
                    myorder_item_title.setText(title + "即" + s + "件商品");
                }

                // STATUS picks which buttons show: "0" only call; "1" with TYPE "1" only call,
                // otherwise only delete; "2" rate, reorder and delete; "3" pay and cancel; "4"
                // only cancel. Any other STATUS leaves the layout's default visibility.
                if (jsondata.getJSONObject(position).getString("STATUS").equals("0")) {
                    //已支付
                    myorder_item_status.setText("订单已支付,配餐中");

                    pj.setVisibility(View.GONE);
                    myorder_item_fk.setVisibility(View.GONE);
                    myorder_item_zl.setVisibility(View.GONE);
                    myorder_item_lxsj.setVisibility(View.VISIBLE);
                    myorder_item_qx.setVisibility(View.GONE);
                    myorder_item_sc.setVisibility(View.GONE);

                } else if (jsondata.getJSONObject(position).getString("STATUS").equals("1")) {
                    //已分配骑手
                    //已排餐
                    if (jsondata.getJSONObject(position).getString("TYPE").equals("1")) {
                        // TYPE "1" under STATUS "1" means a rider was assigned; this is the only
                        // status text given its own color here.
                        myorder_item_status.setText("已分配骑手,送餐中");
                        myorder_item_status.setTextColor(Color.parseColor("#1db584"));
                        pj.setVisibility(View.GONE);
                        myorder_item_fk.setVisibility(View.GONE);
                        myorder_item_zl.setVisibility(View.GONE);
                        myorder_item_lxsj.setVisibility(View.VISIBLE);
                        myorder_item_qx.setVisibility(View.GONE);
                        myorder_item_sc.setVisibility(View.GONE);
                    } else {
                        // Any other TYPE under STATUS "1" is shown as a finished meal, with only
                        // the delete button.
                        myorder_item_status.setText("已就餐,订单完成");

                        pj.setVisibility(View.GONE);
                        myorder_item_fk.setVisibility(View.GONE);
                        myorder_item_zl.setVisibility(View.GONE);
                        myorder_item_lxsj.setVisibility(View.GONE);
                        myorder_item_qx.setVisibility(View.GONE);
                        myorder_item_sc.setVisibility(View.VISIBLE);
                    }


                } else if (jsondata.getJSONObject(position).getString("STATUS").equals("2")) {

                    //送达,订单完成


                    myorder_item_status.setText("已送达,订单完成");
                    // Delivered orders offer rating, reordering and deleting; rating may be hidden
                    // again by the ISCOM check below.
                    pj.setVisibility(View.VISIBLE);
                    myorder_item_fk.setVisibility(View.GONE);
                    myorder_item_zl.setVisibility(View.VISIBLE);
                    myorder_item_lxsj.setVisibility(View.GONE);
                    myorder_item_qx.setVisibility(View.GONE);
                    myorder_item_sc.setVisibility(View.VISIBLE);


                } else if (jsondata.getJSONObject(position).getString("STATUS").equals("3")) {

                    //未支付
                    //订单未支付

                    myorder_item_status.setText("订单未支付");
                    // Unpaid orders offer paying and cancelling.
                    pj.setVisibility(View.GONE);
                    myorder_item_fk.setVisibility(View.VISIBLE);
                    myorder_item_zl.setVisibility(View.GONE);
                    myorder_item_lxsj.setVisibility(View.GONE);
                    myorder_item_qx.setVisibility(View.VISIBLE);
                    myorder_item_sc.setVisibility(View.GONE);

                } else if (jsondata.getJSONObject(position).getString("STATUS").equals("4")) {
                    //超时

                    //订单支付超时

                    myorder_item_status.setText("订单支付超时");
                    // Orders whose payment timed out can only be cancelled.
                    pj.setVisibility(View.GONE);
                    myorder_item_fk.setVisibility(View.GONE);
                    myorder_item_zl.setVisibility(View.GONE);
                    myorder_item_lxsj.setVisibility(View.GONE);
                    myorder_item_qx.setVisibility(View.VISIBLE);
                    myorder_item_sc.setVisibility(View.GONE);


                }


                // ISCOM "1" hides the rate button whatever STATUS set before.
                if (jsondata.getJSONObject(position).getString("ISCOM").equals("1")) {
                    pj.setVisibility(View.GONE);
                }

                // Asks for confirmation, then opens the dialer with the order's HOTELPHONE; the
                // left button only closes the dialog.
                myorder_item_lxsj.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "是否联系商家？", "取消", "确认");
                        delDialog.show();
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();
                            }

                            @Override
                            public void doRight() {
                                try {
                                    call(jsondata.getJSONObject(position).getString("HOTELPHONE"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                delDialog.dismiss();

                            }
                        });


                    }
                });

                //付款按钮
                myorder_item_fk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //付款
                        try {
                            // Opens the same order detail screen as a row click, but with the
                            // extra "zcpay" set to "yes".
                            startActivity(
                                    new Intent(getActivity(), OrdarDataActivity.class).putExtra(
                                            "ORDER_ID", jsondata.getJSONObject(position).getString("ORDER_ID")
                                    ).putExtra("zcpay","yes"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });




                myorder_item_zl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //再来一单
                        try {
                            // Joins every dish's SHOPCAR_ID with commas, e.g. "a" and "b" give
                            // "a,b"; with no dishes orderId stays null and is passed on as null.
                            String orderId = null;
                            for (int i = 0; i < jsondata.getJSONObject(position).getJSONArray("DISHS").length(); i++) {
                                if (orderId == null) {
                                    orderId = jsondata.getJSONObject(position).getJSONArray("DISHS").getJSONObject(i).getString("SHOPCAR_ID");
                                } else {
                                    orderId = orderId + "," + jsondata.getJSONObject(position).getJSONArray("DISHS").getJSONObject(i).getString("SHOPCAR_ID");
                                }
                            }

                            // The joined ids are sent as the "shopcars" parameter of the
                            // order-again request.
                            base_orderagain(orderId);//再来一单

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });


            } catch (JSONException e) {
                // A failure while filling the row is only printed; the half-filled row is still
                // returned.
                e.printStackTrace();
            }

            // Opens the rating screen for this order's ORDER_ID.
            pj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    try {
                        startActivity(new Intent(getActivity(), PJOrderActivity.class)
                                .putExtra("ORDER_ID", jsondata.getJSONObject(position).getString("ORDER_ID")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

            // Cancel asks for confirmation and then sends the same delete request as the delete
            // button, closing the dialog after the request is sent.
            myorder_item_qx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消订单
                    final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "是否取消该订单？", "取消", "确认");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            try {
                                base_orderdel(jsondata.getJSONObject(position).getString("ORDER_ID"));//订单删除
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            delDialog.dismiss();

                        }
                    });

                }
            });

            // Delete closes the dialog first and then sends the delete request; a successful reply
            // reloads the list.
            myorder_item_sc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //彻底删除
                    final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "是否删除该订单？", "取消", "确认");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();


                            try {
                                base_orderdel(jsondata.getJSONObject(position).getString("ORDER_ID"));//订单删除
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            });

            return itemview;
        }

    }


    /**
     * Called once after the view is first created and has no body.
     */
    public void upUserPager() {
    }


    private void call(String s) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + s));
        // Starts the dialer activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume with the current COUNT, so after pulling up, returning to the
        // fragment reloads that larger count.
        base_ordergetlist();//订单列表
    }

    /**
     * Sends the comma-joined shop-car ids for the member; status "200" opens the order
     * confirmation screen and then calls MyApplication.base_shopcargetlist().
     */
    private void base_orderagain(String s) {
        dia.show();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("shopcars", s);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_orderagain, params,
                new RequestCallBack<String>() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.e("ZiangS---再来一单", responseInfo.result + "");

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // The screen is opened only while the fragment is still added, so
                            // getActivity is not null when the reply arrives late.
                            if ("200".equals(jsonObject.getString("status"))) {
                                //跳转
                                if (isAdded()) startActivity(new Intent(getActivity(), ConfirmationOforderActivity.class));
                                //添加购物车成功
                                MyApplication.base_shopcargetlist();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Dismissed after a reply whatever its status, and also after a body that
                        // can't be parsed.
                        dia.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("ZiangF-再来一单", s);
                        dia.dismiss();
                    }
                });

    }

    /**
     * Sends a delete request for one order id; status "200" reloads the list, which shows the
     * shared dialog again.
     */
    private void base_orderdel(String s) {
        dia.show();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("orderid", s);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_orderdel, params,
                new RequestCallBack<String>() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.e("ZiangS---删除订单", responseInfo.result + "");
                        // Dismissed before parsing, so a successful reply can show it again
                        // through base_ordergetlist.
                        dia.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Any status other than "200" leaves the list as it is, without
                            // reloading.
                            if ("200".equals(jsonObject.getString("status"))) {
                                // 删除成功后刷新列表
                                base_ordergetlist();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.e("ZiangF-删除订单", s);
                        dia.dismiss();
                    }
                });
    }
}
