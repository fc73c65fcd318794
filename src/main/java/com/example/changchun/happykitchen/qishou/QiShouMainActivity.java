/*
 * Runs the rider's home screen. It shows the rider's name and avatar, today's income, a work/rest
 * switch, and a pull-to-refresh list of delivery orders filtered by one of three tabs. Every
 * server call is an xUtils HttpUtils GET with query parameters, and each success handler parses a
 * JSON body whose "status" must equal "200" before it changes any view. Shared fields carry state
 * between the handlers: jsondata backs the order adapter, COUNT and statustype shape the next list
 * request, iswork mirrors the stored work flag, and weidu holds the last unread count seen by the
 * poll. After each poll reply, a ten-second CountDownTimer starts the next poll, so polling
 * repeats until the activity is destroyed.
 */
package com.example.changchun.happykitchen.qishou;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.adapter.LifeMureAdapter;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.PLAlertView;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.CircularImage;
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

//骑手端首页
public class QiShouMainActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.exit_login)
    private TextView exit_login;
    @ViewInject(R.id.activity_qi_shou_main_yijieshou)
    private TextView activity_qi_shou_main_yijieshou;
    @ViewInject(R.id.activity_qi_shou_main_yiwancheng)
    private TextView activity_qi_shou_main_yiwancheng;
    @ViewInject(R.id.activity_qi_shou_main_qita)
    private TextView activity_qi_shou_main_qita;
    @ViewInject(R.id.main_user_btn)
    private RelativeLayout main_user_btn;
    @ViewInject(R.id.main_new_btn)
    private RelativeLayout main_new_btn;
    @ViewInject(R.id.activity_qi_shou_main_data)
    public PullToRefreshListView activity_qi_shou_main_data;
    @ViewInject(R.id.activity_qi_shou_main_title)
    TextView activity_qi_shou_main_title;
    @ViewInject(R.id.curriculum_zanwuzhibo)
    LinearLayout curriculum_zanwuzhibo;
    @ViewInject(R.id.activity_qi_shou_main_sj)
    TextView activity_qi_shou_main_sj;
    @ViewInject(R.id.activity_qi_shou_main_shangban)
    ImageView activity_qi_shou_main_shangban;
    @ViewInject(R.id.activity_qi_shou_main_workstatus)
    TextView activity_qi_shou_main_workstatus;
    @ViewInject(R.id.main_left)
    private DrawerLayout mDrawerLayout;
    @ViewInject(R.id.main_userlv)
    private ListView lvLeftMenu;
    @ViewInject(R.id.main_user_name)
    TextView main_user_name;
    @ViewInject(R.id.main_user_headpic)
    CircularImage main_user_headpic;
    @ViewInject(R.id.main_news_num)
    ImageView main_news_num;
    /**
     * Labels and icons for the side menu, paired by index. Index 0 opens order history and index 1
     * opens the wallet, matching the item click handler set in onCreate.
     */
    private String[] lvs = {"历史订单", "我的钱包"};
    private int[] ic = {R.mipmap.dingdan, R.mipmap.qian};
    private LifeMureAdapter arrayAdapter;
    /**
     * Order rows from the last list reply. The adapter reads this array on every getCount and
     * getView, so each replacement is followed by notifyDataSetChanged.
     */
    JSONArray jsondata;
    /**
     * Number of orders requested. It is reset to 20 on pull-down or a tab change and raised by 20
     * on each pull-up, so two pull-ups after a reset request 60 rows.
     */
    int COUNT = 20;
    QiShouMainAdapter qishoumainadapter;
    /**
     * One progress dialog shared by every request except the message poll; each request shows it
     * and both of its callbacks dismiss it.
     */
    HttpDialog dia;
    /**
     * Work flag: 0 shows 工作中 with the kaiguan icon and 1 shows 休息中 with kaiguang2. It is loaded
     * from preferences and saved again after the server confirms a change.
     */
    int iswork = 0;
    /**
     * Selected tab, sent as the list's status parameter: 1 for 已接收, 2 for 已完成 and 3 for 其他.
     */
    int statustype = 1;
    /**
     * Last unread count from the poll. A value of 0 also means no baseline yet, so the next reply
     * only records the count without playing a sound.
     */
    public int weidu = 0;
    /**
     * Player for the new-message sound. Each rise in the unread count releases it and creates a
     * fresh one, and onDestroy stops and releases whichever one is current.
     */
    private MediaPlayer mp = new MediaPlayer();
    //退出时间
    private long mExitTime;

    /**
     * Marked for API 21 because setStatusBarColor, called below, needs that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qi_shou_main);
        //注入view和事件
        ViewUtils.inject(this);
        // The dialog gets no background dim and cannot be closed by tapping outside, so it stays
        // up until a request callback dismisses it.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        //状态栏设为白色
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor on the next line to
        // take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        // Every clickable header and drawer view routes to onClick, which branches on the view id.
        main_user_btn.setOnClickListener(this);
        activity_qi_shou_main_yiwancheng.setOnClickListener(this);
        activity_qi_shou_main_yijieshou.setOnClickListener(this);
        activity_qi_shou_main_qita.setOnClickListener(this);
        main_new_btn.setOnClickListener(this);
        activity_qi_shou_main_shangban.setOnClickListener(this);
        exit_login.setOnClickListener(this);
        arrayAdapter = new LifeMureAdapter(this, ic, lvs);
        lvLeftMenu.setAdapter(arrayAdapter);
        lvLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of lvs, with 0 for history and 1 for wallet; any
                // other position does nothing.
                if (position == 0) {
                    startActivity(new Intent(QiShouMainActivity.this, QLiShiActivity.class));
                } else if (position == 1) {
                    startActivity(new Intent(QiShouMainActivity.this, QBlanceActivity.class));
                }
            }
        });
        //上班状态
        iswork = PreferenceUtil.getInt("iswork", 0);
        // Restores the work/rest display from the stored flag, defaulting to 0 (working) when
        // nothing was saved. Afterwards base_riderchange keeps the flag and the display in step.
        if (iswork == 0) {
            activity_qi_shou_main_workstatus.setText("工作中");
            activity_qi_shou_main_title.setText("工作中");
            activity_qi_shou_main_shangban.setImageResource(R.mipmap.kaiguan);
        } else {
            activity_qi_shou_main_workstatus.setText("休息中");
            activity_qi_shou_main_title.setText("休息中");
            activity_qi_shou_main_shangban.setImageResource(R.mipmap.kaiguang2);
        }
        //今日收益
        base_riderjrsr();
        inttlist();
        //更新用户信息
        upUserdata();
        //轮询获取消息
        base_xxtzgetlist();
    }

    /**
     * Fills the drawer header from the stored AVATAR and USERNAME values, falling back to 未命名 when
     * no name is stored.
     */
    private void upUserdata() {
        Utils.BJSloadImg(this, PreferenceUtil.getString("AVATAR", ""), main_user_headpic);
        main_user_name.setText(PreferenceUtil.getString("USERNAME", "未命名"));
    }

    //初始化列表
    private void inttlist() {
        // 显示状态(上拉加载)
        activity_qi_shou_main_data.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        // The (false, true) proxy is the pull-up footer's loading layout; the (true, false) calls
        // below set the labels of the pull-down header.
        activity_qi_shou_main_data.getLoadingLayoutProxy(false, true).setReleaseLabel("松手开始加载");
        activity_qi_shou_main_data.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        //下拉刷新
        activity_qi_shou_main_data.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        activity_qi_shou_main_data.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
        activity_qi_shou_main_data.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        // Pull-down resets COUNT to 20 and pull-up widens it by 20. Both then refetch page 1, so
        // each load replaces the whole list instead of appending to it.
        activity_qi_shou_main_data.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                COUNT = 20;
                base_strokegetlist();
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                COUNT += 20;
                base_strokegetlist();
            }
        });
        //订单列表
        jsondata = new JSONArray();
        // jsondata must be non-null before the adapter is attached, because getCount reads its
        // length as soon as the list lays out.
        qishoumainadapter = new QiShouMainAdapter();
        activity_qi_shou_main_data.setAdapter(qishoumainadapter);
        activity_qi_shou_main_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QiShouMainActivity.this, QOrderDataActivity.class);
                try {
                    // The refreshable list puts its header row before the data, so a tapped
                    // position is one past the jsondata index; position 1 maps to row 0.
                    intent.putExtra("ZHONGDIAN", jsondata.getJSONObject(position - 1).getString("ZHONGDIAN"));
                    intent.putExtra("P", jsondata.getJSONObject(position - 1).getString("P"));
                    intent.putExtra("ORDERID", jsondata.getJSONObject(position - 1).getString("ORDERID"));
                    intent.putExtra("TIMES", jsondata.getJSONObject(position - 1).getString("TIMES"));
                    intent.putExtra("NAME", jsondata.getJSONObject(position - 1).getString("NAME"));
                    intent.putExtra("PHONE", jsondata.getJSONObject(position - 1).getString("PHONE"));
                    intent.putExtra("STATUS", jsondata.getJSONObject(position - 1).getString("STATUS"));
                    // REASON is optional and is passed only when the row has it. A missing
                    // required key throws JSONException, which skips the remaining extras but
                    // still starts the detail activity.
                    if (jsondata.getJSONObject(position - 1).has("REASON")) {
                        intent.putExtra("REASON", jsondata.getJSONObject(position - 1).getString("REASON"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        // First load uses the default tab (statustype 1) and COUNT 20.
        base_strokegetlist();
    }

    //双击退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press, or one more than 2000 ms after the last, shows a hint and records
        // the time. A second press within 2000 ms sends the app to the home screen instead of
        // finishing this activity. For example, presses at 0 ms and 1500 ms go home, while presses
        // at 0 ms and 2500 ms only show the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.showContent(this, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            // Back is always consumed here, so the default back behaviour never runs for this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab sets statustype, resets COUNT to 20, highlights its own label in #0099ff
            // and greys the other two, then reloads the list.
            case R.id.activity_qi_shou_main_yijieshou://已接收
                statustype = 1;
                COUNT = 20;
                activity_qi_shou_main_yijieshou.setTextColor(Color.parseColor("#0099ff"));
                activity_qi_shou_main_yiwancheng.setTextColor(Color.parseColor("#9e9e9e"));
                activity_qi_shou_main_qita.setTextColor(Color.parseColor("#9e9e9e"));
                base_strokegetlist();
                break;
            case R.id.activity_qi_shou_main_yiwancheng://已完成
                statustype = 2;
                COUNT = 20;
                activity_qi_shou_main_yijieshou.setTextColor(Color.parseColor("#9e9e9e"));
                activity_qi_shou_main_yiwancheng.setTextColor(Color.parseColor("#0099ff"));
                activity_qi_shou_main_qita.setTextColor(Color.parseColor("#9e9e9e"));
                base_strokegetlist();
                break;
            case R.id.activity_qi_shou_main_qita://其他
                statustype = 3;
                COUNT = 20;
                activity_qi_shou_main_yijieshou.setTextColor(Color.parseColor("#9e9e9e"));
                activity_qi_shou_main_yiwancheng.setTextColor(Color.parseColor("#9e9e9e"));
                activity_qi_shou_main_qita.setTextColor(Color.parseColor("#0099ff"));
                base_strokegetlist();
                break;
            case R.id.main_user_btn://侧滑
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.main_new_btn://消息
                startActivity(new Intent(this, QNewsActivity.class));
                break;
            case R.id.activity_qi_shou_main_shangban://上班状态
                // Requests the opposite of the current flag. The icon and labels change only after
                // the server confirms, in base_riderchange.
                if (iswork == 0) {
                    base_riderchange(1);
                } else {
                    base_riderchange(0);
                }
                break;
            case R.id.exit_login://退出
                // Clears the stored login and work state, so the next start finds no rider and
                // iswork reads back as 0.
                PreferenceUtil.putString("qishou", "");
                PreferenceUtil.putString("QS", "");
                PreferenceUtil.putInt("iswork", 0);
                PreferenceUtil.putString("PHONE", "");
                PreferenceUtil.putString("USERNAME", "");
                PreferenceUtil.putString("USER_ID", "");
                // Calling finish() before startActivity drops this screen from the back stack;
                // MainActivity receives a type extra carrying the logout message.
                finish();
                startActivity(new Intent(this, MainActivity.class).putExtra("type", "骑手退出登录！"));
                break;
        }
    }

    //更改请假状态
    private void base_riderchange(final int status) {
        // Sends the requested flag with the stored phone. On "200" it stores the flag and swaps
        // the icon and labels; otherwise it shows the server's msg text.
        dia.show();
        RequestParams Params = new RequestParams();
        Params.addQueryStringParameter("Rovel", Utils.getrandom() + "");
        Params.addQueryStringParameter("status", status + "");
        Params.addQueryStringParameter("phone", PreferenceUtil.getString("PHONE", ""));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_riderchange, Params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("RovelS--- 更改请假状态", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // The field and the preference are updated together, so onCreate restores
                        // the same state next time.
                        iswork = status;
                        PreferenceUtil.putInt("iswork", status);
                        if (status == 1) {
                            activity_qi_shou_main_shangban.setImageResource(R.mipmap.kaiguang2);
                            activity_qi_shou_main_workstatus.setText("休息中");
                            activity_qi_shou_main_title.setText("休息中");
                        } else {
                            activity_qi_shou_main_shangban.setImageResource(R.mipmap.kaiguan);
                            activity_qi_shou_main_workstatus.setText("工作中");
                            activity_qi_shou_main_title.setText("工作中");
                        }
                    } else {
                        // On rejection iswork stays unchanged, so the next tap asks for the same
                        // change again.
                        ToastUtil.showContent(QiShouMainActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after parsing, including when parsing threw a JSONException.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("RovelF-更改请假状态", s);
                dia.dismiss();
            }
        });
    }

    //获取订单列表
    private void base_strokegetlist() {
        // page is always 1 and count carries the size, so paging works by asking for a longer
        // first page.
        dia.show();
        RequestParams Params = new RequestParams();
        Params.addQueryStringParameter("qs", PreferenceUtil.getString("QS", ""));
        Params.addQueryStringParameter("count", COUNT + "");
        Params.addQueryStringParameter("page", 1 + "");
        Params.addQueryStringParameter("status", statustype + "");
        Params.addQueryStringParameter("Rovel", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_strokegetlist, Params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("RovelS---订单列表", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // The reply's data array replaces jsondata entirely, and the adapter
                        // redraws from it.
                        jsondata = jsonObject.getJSONArray("data");
                        qishoumainadapter.notifyDataSetChanged();
                        // Pull-up stays enabled only when at least 20 rows come back, whatever
                        // COUNT is. For example, COUNT 20 with 12 rows gives PULL_FROM_START, and
                        // COUNT 40 with 35 rows gives BOTH.
                        if (jsondata.length() > 19) {
                            activity_qi_shou_main_data.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            activity_qi_shou_main_data.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        curriculum_zanwuzhibo.setVisibility(View.GONE);
                    } else {
                        // A non-200 reply empties the list and shows the empty-state layout in its
                        // place.
                        jsondata = new JSONArray();
                        qishoumainadapter.notifyDataSetChanged();
                        curriculum_zanwuzhibo.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
                // The pull animation is ended through FinishRefresh on both the success and
                // failure paths.
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("RovelF-订单列表", s);
                dia.dismiss();
                new FinishRefresh().execute();
            }
        });
    }

    //完成订单
    private void base_strokechange(String strokeid) {
        // Posts status 2 with an empty reason for the given stroke id. On "200" it reloads both
        // the list and today's income, so both reflect the completed order.
        dia.show();
        RequestParams Params = new RequestParams();
        Params.addQueryStringParameter("status", 2 + "");
        Params.addQueryStringParameter("reason", "");
        Params.addQueryStringParameter("strokeid", strokeid + "");
        Params.addQueryStringParameter("Rovel", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_strokechange, Params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("RovelS---完成订单", responseInfo.result + "");
                // The dialog is dismissed before parsing here, and base_strokegetlist shows it
                // again when the change succeeds.
                dia.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        base_strokegetlist();
                        base_riderjrsr();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("RovelF-完成订单", s);
                dia.dismiss();
            }
        });
    }

    //无法配送
    private void base_wufastrokechange(String strokeid, String reason) {
        // Uses the same endpoint as base_strokechange but sends status 3 and the reason the rider
        // typed; on "200" only the list is reloaded.
        dia.show();
        RequestParams Params = new RequestParams();
        Params.addQueryStringParameter("status", 3 + "");
        Params.addQueryStringParameter("reason", reason);
        Params.addQueryStringParameter("strokeid", strokeid + "");
        Params.addQueryStringParameter("Rovel", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_strokechange, Params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("RovelS---无法配送", responseInfo.result + "");
                dia.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        base_strokegetlist();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("RovelF-无法配送", s);
                dia.dismiss();
            }
        });
    }

    //今日收益
    private void base_riderjrsr() {
        // Fetches today's income by the stored phone and shows data.SJ after 今日收入：; on any other
        // status the label keeps its previous text.
        dia.show();
        RequestParams Params = new RequestParams();
        Params.addQueryStringParameter("phone", PreferenceUtil.getString("PHONE", ""));
        Params.addQueryStringParameter("Rovel", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_riderjrsr, Params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("RovelS---今日收益", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        activity_qi_shou_main_sj.setText("今日收入：" + jsonObject.getJSONObject("data").getString("SJ"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("RovelF-今日收益", s);
                dia.dismiss();
            }
        });
    }

    //轮询获取消息
    private void base_xxtzgetlist() {
        // Unlike the other requests, this one shows no dialog. It sends qs, the current COUNT and
        // page 1, and is repeated every ten seconds by TimeCount.
        RequestParams Params = new RequestParams();
        Params.addQueryStringParameter("qs", PreferenceUtil.getString("QS", ""));
        Params.addQueryStringParameter("count", COUNT + "");
        Params.addQueryStringParameter("page", 1 + "");
        Params.addQueryStringParameter("Rovel", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_xxtzgetlist, Params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("RovelS---消息列表", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        //第一次进入
                        if (weidu == 0) {
                            weidu = jsonObject.getInt("nums");
                        } else {
                            //新消息
                            if (weidu < jsonObject.getInt("nums")) {
                                // The previous player is released before a new one is created from
                                // the raw sound, so only one player is held at a time.
                                mp.release();
                                mp = MediaPlayer.create(QiShouMainActivity.this, R.raw.order_new_msg);
                                mp.start();
                                //重新获取列表
                                base_strokegetlist();
                            }
                        }
                        // Stored after the comparison so the next poll compares against this
                        // reply; a drop in nums is stored without any sound.
                        weidu = jsonObject.getInt("nums");
                        // The badge shows whenever the unread count is above zero and hides at
                        // zero.
                        if (weidu > 0) {
                            main_news_num.setVisibility(View.VISIBLE);
                        } else {
                            main_news_num.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The next poll is scheduled only while the activity is alive, so the chain stops
                // once it is destroyed.
                if (!isDestroyed()) {
                    time = new TimeCount(10000, 1000);//构造CountDownTimer对象
                    time.start();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("RovelF-消息列表", s);
                // Failures also schedule another poll in ten seconds, so a network error does not
                // end the polling.
                if (!isDestroyed()) {
                    time = new TimeCount(10000, 1000);
                    time.start();
                }
            }
        });
    }

    /**
     * Holds the current poll timer so onDestroy can cancel it; each poll reply replaces it with a
     * new one.
     */
    private TimeCount time;

    /**
     * A 10000 ms countdown with 1000 ms ticks. Its only effect is onFinish starting the next poll;
     * the ticks do nothing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        //计时完毕
        @Override
        public void onFinish() {
            base_xxtzgetlist();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    //刷新结束
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Waits one second off the main thread; an interrupt only ends the wait early.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the wait, where onRefreshComplete hides the pull
            // header or footer.
            activity_qi_shou_main_data.onRefreshComplete();
        }
    }

    /**
     * Draws one row per element of jsondata. getItem and getItemId return null and 0, so row data
     * is read straight from jsondata, as the item click handler does.
     */
    class QiShouMainAdapter extends BaseAdapter {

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so the
            // listeners set below belong to this row alone.
            View v = View.inflate(QiShouMainActivity.this, R.layout.qishoumainadapter_item, null);
            TextView qishoumainadapter_item_time = (TextView) v.findViewById(R.id.qishoumainadapter_item_time);
            TextView qishoumainadapter_item_storename = (TextView) v.findViewById(R.id.qishoumainadapter_item_storename);
            TextView qishoumainadapter_item_storeaddress = (TextView) v.findViewById(R.id.qishoumainadapter_item_storeaddress);
            TextView qishoumainadapter_item_kefuname = (TextView) v.findViewById(R.id.qishoumainadapter_item_kefuname);
            TextView qishoumainadapter_item_kefuaddress = (TextView) v.findViewById(R.id.qishoumainadapter_item_kefuaddress);
            TextView qishoumainadapter_item_kefuphone = (TextView) v.findViewById(R.id.qishoumainadapter_item_kefuphone);
            TextView qishoumainadapter_item_sj = (TextView) v.findViewById(R.id.qishoumainadapter_item_sj);
            final TextView qishoumainadapter_item_submit = (TextView) v.findViewById(R.id.qishoumainadapter_item_submit);
            TextView qishoumainadapter_item_cx = (TextView) v.findViewById(R.id.qishoumainadapter_item_cx);
            try {
                qishoumainadapter_item_storename.setText(jsondata.getJSONObject(position).getString("HOTELNAME"));
                qishoumainadapter_item_storeaddress.setText(jsondata.getJSONObject(position).getString("QIDIAN"));
                qishoumainadapter_item_kefuname.setText(jsondata.getJSONObject(position).getString("NAME"));
                qishoumainadapter_item_kefuaddress.setText(jsondata.getJSONObject(position).getString("ZHONGDIAN"));
                qishoumainadapter_item_kefuphone.setText(jsondata.getJSONObject(position).getString("PHONE"));
                // SJ is optional; without it, the income text keeps the layout's default.
                if (jsondata.getJSONObject(position).has("SJ")) {
                    qishoumainadapter_item_sj.setText("¥" + jsondata.getJSONObject(position).getString("SJ"));
                }
                // Shows characters 10 to 15 of TIMES before 前送达. For a value shaped yyyy-MM-dd
                // HH:mm:ss, that is the space plus HH:mm, so TIMES needs at least 16 characters.
                qishoumainadapter_item_time.setText(jsondata.getJSONObject(position).getString("TIMES").substring(10, 16) + "前送达");
                // STATUS "1" rows get an active 确认送达 button and a visible cx view that opens the
                // reason dialog. STATUS "2" shows 订单已完成, any other value shows 订单已取消, and both of
                // those hide cx.
                if (jsondata.getJSONObject(position).getString("STATUS").equals("1")) {
                    qishoumainadapter_item_submit.setBackgroundResource(R.drawable.button_shape_half_zhuti_youxiajiao);
                    qishoumainadapter_item_submit.setText("确认送达");
                    qishoumainadapter_item_submit.setTextColor(Color.parseColor("#ffffff"));
                    qishoumainadapter_item_cx.setVisibility(View.VISIBLE);
                    qishoumainadapter_item_cx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's right button passes back the typed text. Empty text
                            // keeps the dialog open with a hint; non-empty text reports this row's
                            // STROKE_ID as undeliverable and closes the dialog.
                            final PLAlertView delDialog = new PLAlertView(QiShouMainActivity.this, "添加文本", "请输入无法配送的原因！", "取消", "确定");
                            delDialog.show();
                            delDialog.setClicklistener(new PLAlertView.ClickListenerInterface() {
                                @Override
                                public void doLeft() {
                                    delDialog.dismiss();
                                }

                                @Override
                                public void doRight(String text) {
                                    if (text.equals("")) {
                                        ToastUtil.showContent(QiShouMainActivity.this, "写点东西吧!");
                                    } else {
                                        try {
                                            base_wufastrokechange(jsondata.getJSONObject(position).getString("STROKE_ID"), text);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        delDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });
                } else if (jsondata.getJSONObject(position).getString("STATUS").equals("2")) {
                    qishoumainadapter_item_submit.setBackgroundResource(R.drawable.button_shape_half_gray_youxiajiao);
                    qishoumainadapter_item_submit.setText("订单已完成");
                    qishoumainadapter_item_submit.setTextColor(Color.parseColor("#333333"));
                    qishoumainadapter_item_cx.setVisibility(View.INVISIBLE);
                } else {
                    qishoumainadapter_item_submit.setBackgroundResource(R.drawable.button_shape_half_gray_youxiajiao);
                    qishoumainadapter_item_submit.setText("订单已取消");
                    qishoumainadapter_item_submit.setTextColor(Color.parseColor("#333333"));
                    qishoumainadapter_item_cx.setVisibility(View.INVISIBLE);
                }
                qishoumainadapter_item_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener is set on every row but acts only when the label reads
                        // 确认送达, which happens only for STATUS "1" rows; it then completes the
                        // row's STROKE_ID.
                        if (qishoumainadapter_item_submit.getText().toString().equals("确认送达")) {
                            try {
                                base_strokechange(jsondata.getJSONObject(position).getString("STROKE_ID"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                // A JSON error stops filling the row partway, leaving the remaining fields at
                // their layout defaults, but the row is still returned.
                e.printStackTrace();
            }
            return v;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending poll timer and frees the sound player; the isDestroyed checks in the
        // poll callbacks handle replies that arrive after this point.
        super.onDestroy();
        //停止轮询
        if (time != null) {
            time.cancel();
        }
        if (mp != null) {
            mp.stop();
            mp.release();
        }
    }
}
