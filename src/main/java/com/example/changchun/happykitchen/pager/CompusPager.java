/*
 * Fragment showing a two-tab feed, news and video, as a pull-to-refresh list plus a rotating
 * banner. Both are filled from the same endpoint with page 1, count COUNT and type currIndex + 1.
 * The list request sends zd=0 and the banner request sends zd=1. Switching tabs animates the
 * highlight marker, recolours the labels, resets COUNT and reloads both views. Pulling down resets
 * COUNT to 20, and pulling up adds 20 and reloads the whole list. Tapping a row or banner item
 * opens ArticleActivity on the news tab or PlayvideoActivity on the video tab, passing that item's
 * TONGUE_ID.
 */
package com.example.changchun.happykitchen.pager;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ArticleActivity;
import com.example.changchun.happykitchen.activity.PlayvideoActivity;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.RoundAngleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompusPager extends Fragment implements View.OnClickListener {
    View view;
    //新闻标签
    TextView lostand_found_tab_01;
    //视频标签
    TextView lostand_found_tab_02;
    //标题栏标题显示条
    ImageView lostand_tab_bottom_img;
    //新闻和视频列表
    PullToRefreshListView lostand_found_viewpager;
    //顶部轮播图
    RollPagerView compus_title_mv;
    //标题栏显示标签
    private TextView[] titles;
    //标题栏点击滚动条
    private int offset = 0;
    /**
     * Selected tab: 0 is news and 1 is video. It sets the type parameter, the activity opened on
     * click, the play icon and the read/watched wording, and it indexes titles.
     */
    private int currIndex = 0;
    //标题栏高亮条宽度
    private int lineWidth;
    /**
     * The adapter reads the jsondata field on each call, so assigning a new array and calling
     * notifyDataSetChanged is enough to swap the list contents.
     */
    InformationAdapter informationadapter;
    /**
     * jsondata starts as an empty array, so the list can report zero rows before the first
     * response. jsonbanner stays null until the banner request succeeds, and the banner adapter is
     * only created after that.
     */
    JSONArray jsondata, jsonbanner;
    HttpDialog dia;
    /**
     * Splits the screen width in initImageView to place the tab marker.
     */
    private static final int TAB_COUNT = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached, so views are built and the first requests sent only once,
        // even if onCreateView runs again.
        if (null == view) {
            view = inflater.inflate(R.layout.pager_campus, container, false);
            initData();
            upUserPager();
        }
        return view;
    }

    /**
     * Must run after view is inflated. It finds views, wires the listeners and adapter, places the
     * tab marker, then fires both requests.
     */
    private void initData() {
        dia = new HttpDialog(getActivity());
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);

        //控件初始化
        //加载新闻网页和视频网页的标签
        lostand_found_tab_01 = (TextView) view.findViewById(R.id.lostand_found_tab_01);
        lostand_found_tab_02 = (TextView) view.findViewById(R.id.lostand_found_tab_02);
        //标签滚动条页面
        lostand_tab_bottom_img = (ImageView) view.findViewById(R.id.lostand_tab_bottom_img);
        //加载list网页（新闻网页和视频网页）
        lostand_found_viewpager = (PullToRefreshListView) view.findViewById(R.id.lostand_found_viewpager);
        //滚动加载页面
        compus_title_mv = (RollPagerView) view.findViewById(R.id.compus_title_mv);
        //标签滚动条设置点击事件
        lostand_found_tab_01.setOnClickListener(this);
        lostand_found_tab_02.setOnClickListener(this);
        //标签加入数组
        titles = new TextView[]{lostand_found_tab_01, lostand_found_tab_02};
        //新闻列表数据
        jsondata = new JSONArray();
        //listview初始化
        informationadapter = new InformationAdapter();
        lostand_found_viewpager.setAdapter(informationadapter);
        //上滚动和下滚动标题设置
        lostand_found_viewpager.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        lostand_found_viewpager.getLoadingLayoutProxy(false, true).setReleaseLabel("松手开始加载");
        lostand_found_viewpager.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        lostand_found_viewpager.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        lostand_found_viewpager.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
        lostand_found_viewpager.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        //滚动监听事件
        lostand_found_viewpager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from 20 items.
                COUNT = 20;
                base_tonguegetlist();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up fetches no next page; it raises count and reloads page 1. After two
                // pull-ups COUNT is 60, and the request asks for 60 items.
                COUNT += 20;
                base_tonguegetlist();
            }
        });
        //列表点击事件
        lostand_found_viewpager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currIndex == 0) {
                    try {
                        // The click position is reduced by one before indexing jsondata, treating
                        // row 0 as the list's header. A JSON error is only logged and opens
                        // nothing.
                        startActivity(new Intent(getActivity(), ArticleActivity.class).putExtra("TONGUE_ID", jsondata.getJSONObject(position - 1).getString("TONGUE_ID")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        startActivity(new Intent(getActivity(), PlayvideoActivity.class).putExtra("TONGUE_ID", jsondata.getJSONObject(position - 1).getString("TONGUE_ID")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //标题滚动条参数
        initImageView();
        //新闻和视频列表获取
        base_tonguegetlist();
        //滚动新闻和视频列表获取
        base_tonguegetlistbanner();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lostand_found_tab_01:
                // Tapping the selected tab again does nothing. This guard also keeps startanim
                // from colouring the same label blue and then black.
                if (currIndex != 0) {
                    startanim(0);
                }
                break;
            case R.id.lostand_found_tab_02:
                if (currIndex != 1) {
                    startanim(1);
                }
                break;
        }
    }

    //得到标题栏滚动条的初始化参数（用户移动）
    private void initImageView() {
        // lineWidth is the pixel width of the selected-tab marker bitmap.
        lineWidth = BitmapFactory.decodeResource(getResources(), R.mipmap.tab_tag_selected).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Centres the marker within one tab's share of the screen width, then subtracts 90 px. A
        // 1080 px screen and a 60 px marker give (540 - 60) / 2 - 90 = 150.
        offset = ((dm.widthPixels / TAB_COUNT) - lineWidth) / 2 - 90;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        // The image matrix places the marker at offset for the first tab; later moves use
        // TranslateAnimation instead.
        lostand_tab_bottom_img.setImageMatrix(matrix);
    }

    //切换标签时滚动条动画
    Animation animation;

    public void startanim(int index) {
        // tabWidth is the distance between adjacent marker positions. With offset 150 and
        // lineWidth 60 it is 360, so going from tab 0 to tab 1 animates x from 0 to 360.
        int tabWidth = offset * 2 + lineWidth;
        float startX = currIndex * tabWidth;
        float endX = tabWidth * index;
        animation = new TranslateAnimation(startX, endX, 0, 0);
        // setFillAfter keeps the marker at endX after the 500 ms animation, so the next startX
        // matches where it was left.
        animation.setFillAfter(true);
        animation.setDuration(500);
        lostand_tab_bottom_img.startAnimation(animation);
        // The new label is coloured before currIndex changes, because titles[currIndex] still
        // points at the previous tab here.
        titles[index].setTextColor(Color.parseColor("#00a0e9"));
        titles[currIndex].setTextColor(Color.BLACK);
        currIndex = index;
        // Both requests are sent after currIndex is updated, so their type parameter matches the
        // new tab.
        COUNT = 20;
        base_tonguegetlist();
        base_tonguegetlistbanner();
    }

    //初始化轮播图
    private void rollPagerViewSet() {
        //设置播放时间间隔
        compus_title_mv.setPlayDelay(1000000);
        //设置切换动画时长
        compus_title_mv.setAnimationDurtion(500);
        //设置适配器
        compus_title_mv.setAdapter(new rollViewpagerAdapter());
        //设置圆点指示器颜色
        compus_title_mv.setHintView(new ColorPointHintView(getActivity(), Color.parseColor("#eeeeee"), Color.GRAY));
        //设置点击事件
        compus_title_mv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Banner positions index jsonbanner directly, without the one-row offset used by
                // the list.
                if (currIndex == 0) {
                    try {
                        startActivity(new Intent(getActivity(), ArticleActivity.class).putExtra("TONGUE_ID", jsonbanner.getJSONObject(position).getString("TONGUE_ID")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        startActivity(new Intent(getActivity(), PlayvideoActivity.class).putExtra("TONGUE_ID", jsonbanner.getJSONObject(position).getString("TONGUE_ID")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Number of items requested on page 1. It is shared by the list and banner requests and
     * changed by tab switches and pulls.
     */
    int COUNT = 20;

    /*
        新闻和视频列表获取
       */
    private void base_tonguegetlist() {
        dia.show();
        RequestParams params = new RequestParams();
        // Always page 1: the list grows by asking for a larger count, not for later pages.
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("count", COUNT + "");
        // type is 1 for the news tab and 2 for the video tab.
        params.addQueryStringParameter("type", (currIndex + 1) + "");
        // zd is 0 here and 1 in the otherwise identical banner request, and the two responses fill
        // different views.
        params.addQueryStringParameter("zd", "0");
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_tonguegetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---舌尖", responseInfo.result + "");
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (("200").equals(object.getString("status"))) {
                        // Replaces the whole list with the response. This covers both refresh and
                        // load-more, since every request starts at page 1.
                        jsondata = object.getJSONArray("data");
                        informationadapter.notifyDataSetChanged();
                        // Once a response holds 20 or more items, the list allows pulling from
                        // both ends.
                        if (jsondata.length() > 19) {
                            lostand_found_viewpager.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A non-200 status or a parse error leaves the current list unchanged and shows no
                // toast.
                dia.dismiss();
                // FinishRefresh ends the pull-to-refresh state about one second later, after
                // success and failure alike.
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-舌尖", s);
                dia.dismiss();
                new FinishRefresh().execute();
            }
        });
    }

    /*
    滚动新闻和视频列表获取
    */
    private void base_tonguegetlistbanner() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("count", COUNT + "");
        params.addQueryStringParameter("type", (currIndex + 1) + "");
        params.addQueryStringParameter("zd", "1");
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_tonguegetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---舌尖", responseInfo.result + "");
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (("200").equals(object.getString("status"))) {
                        jsonbanner = object.getJSONArray("data");
                        // Rebuilds the banner adapter, hint view and click listener on each
                        // successful response, so the banner only appears once jsonbanner is set.
                        rollPagerViewSet();
                    } else {
                        // Unlike the list request, a non-200 banner status shows the server's msg.
                        ToastUtil.showContent(getActivity(), object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-舌尖", s);
                dia.dismiss();
            }
        });
    }


    /*
         延时一秒后结束新闻和视频列表的刷新状态   异步
         */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeps on a background thread so the main thread is not blocked. An interruption
                // just ends the wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * Runs on the main thread, where the list's refresh state may be changed.
         */
        @Override
        protected void onPostExecute(Void result) {
            //刷新结束后将listview刷新状态复原
            lostand_found_viewpager.onRefreshComplete();
        }
    }


    /*
    新闻网页滚动listview适配器
    */
    class InformationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows jsondata's length, which is zero until the first successful list
            // response.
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
            // Each call inflates a fresh row, leaving convertView unused, then binds it from
            // jsondata at this position.
            View view = View.inflate(getActivity(), R.layout.informationadapterr_item, null);
            RelativeLayout informationadapterr_item_rl = (RelativeLayout) view.findViewById(R.id.informationadapterr_item_rl);
            //新闻主题
            TextView curriculumlvadapter_item_nick = (TextView) view.findViewById(R.id.curriculumlvadapter_item_nick);
            //阅读或观看人数
            TextView curriculumlvadapter_money = (TextView) view.findViewById(R.id.curriculumlvadapter_money);
            //新闻标题图
            ImageView curriculumlvadapter_item_pic = (ImageView) view.findViewById(R.id.curriculumlvadapter_item_pic);
            //视频开启图标
            ImageView curriculumlvadapter_item_play = (ImageView) view.findViewById(R.id.curriculumlvadapter_item_play);

            try {
                // The news tab hides the play icon and labels SUM as readers; the video tab shows
                // the icon and labels SUM as viewers.
                if (currIndex == 0) {
                    curriculumlvadapter_item_play.setVisibility(View.GONE);
                    curriculumlvadapter_money.setText(jsondata.getJSONObject(position).getString("SUM") + "人阅读");
                } else {
                    curriculumlvadapter_item_play.setVisibility(View.VISIBLE);
                    curriculumlvadapter_money.setText(jsondata.getJSONObject(position).getString("SUM") + "人看过");
                }
                // If a key is missing, the JSON error skips the remaining setters, so the rest of
                // that row keeps its layout defaults.
                curriculumlvadapter_item_nick.setText(jsondata.getJSONObject(position).getString("TITLE"));
                Utils.BJSloadImg(getActivity(), jsondata.getJSONObject(position).getString("IMAGE"), curriculumlvadapter_item_pic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }


    public void upUserPager() {
    }

    /*
    舌尖滚动新闻数据适配器
     */
    private class rollViewpagerAdapter extends StaticPagerAdapter {
        @Override
        public View getView(ViewGroup container, final int position) {
            View inflate_view = View.inflate(container.getContext(), R.layout.compustitle_item, null);
            //滚动新闻主题图
            RoundAngleImageView compustitle_item_img = (RoundAngleImageView) inflate_view.findViewById(R.id.compustitle_item_img);
            //主题图中心视频开启图标
            ImageView compustitle_item_play = (ImageView) inflate_view.findViewById(R.id.compustitle_item_play);
            //滚动图新闻题目
            TextView compustitle_item_text = (TextView) inflate_view.findViewById(R.id.compustitle_item_text);
            // Shows the play icon on the video tab only, as in the list rows.
            if (currIndex == 0) {
                compustitle_item_play.setVisibility(View.GONE);
            } else {
                compustitle_item_play.setVisibility(View.VISIBLE);
            }
            try {
                Utils.BJSloadImg(getActivity(), jsonbanner.getJSONObject(position).getString("IMAGE"), compustitle_item_img);
                compustitle_item_text.setText(jsonbanner.getJSONObject(position).getString("TITLE"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return inflate_view;
        }

        @Override
        public int getCount() {
            // Safe to read jsonbanner here, because this adapter is only created after jsonbanner
            // has been assigned.
            return jsonbanner.length();
        }
    }


}
