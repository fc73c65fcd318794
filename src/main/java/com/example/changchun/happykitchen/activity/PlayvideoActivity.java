/*
 * Plays one short cooking video through Aliyun VOD, keyed by the TONGUE_ID intent extra. onCreate
 * sends two GET requests that do not wait on each other: one fills the title and view count, the
 * other fetches a VideoId and PlayAuth. loadVideo turns those into a MediaSource, and once the
 * MediaSource resolves, one quality URL goes to the VideoView and playback starts. The loading
 * dialog opens before the auth request and stays up through the MediaSource load. It is dismissed
 * on each outcome of that chain: HTTP failure, non-200 status, JSON error, MediaSource error or
 * success.
 */
package com.example.changchun.happykitchen.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.request.MediaSource;
import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 舌尖视频播放（阿里云点播）
 */
public class PlayvideoActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_playvideo_back)
    RelativeLayout activity_playvideo_back;
    @ViewInject(R.id.activity_playvideo_video)
    VideoView activity_playvideo_video;
    @ViewInject(R.id.activity_playvideo_title)
    TextView activity_playvideo_title;
    @ViewInject(R.id.activity_playvideo_sum)
    TextView activity_playvideo_sum;
    /**
     * Loading dialog shared by the auth request and the MediaSource load; the title request never
     * touches it.
     */
    HttpDialog dia;
    /**
     * Kept as a field because the listener's onSuccess reads getMediaInfo() and getQuality() back
     * from it.
     */
    MediaSource mediaSource;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo);
        ViewUtils.inject(this);
        dia = new HttpDialog(this);
        // A dim amount of 0 leaves the screen behind the dialog undimmed, and the next line stops
        // a tap outside from closing it while the load runs.
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#000000"));
        activity_playvideo_back.setOnClickListener(this);
        // Gives the VideoView play, pause and seek controls.
        activity_playvideo_video.setMediaController(new MediaController(this));
        // Both requests run in parallel, so the title may arrive before or after the video starts.
        base_tonguefind();
        base_playergetplayerauth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_playvideo_back:
                finish();
                break;
        }
    }

    //视频标题、观看人数
    private void base_tonguefind() {
        RequestParams params = new RequestParams();
        // The same TONGUE_ID extra is sent to both endpoints, so the title and the video refer to
        // the same item.
        params.addQueryStringParameter("tongueid", getIntent().getStringExtra("TONGUE_ID"));
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_tonguefind, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---舌尖详情", "" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Status is compared as the string "200"; any other value shows the server's
                    // msg. A missing data object or key throws JSONException, which is only
                    // printed, so the views keep their layout text.
                    if ("200".equals(jsonObject.getString("status"))) {
                        activity_playvideo_title.setText(jsonObject.getJSONObject("data").getString("TITLE"));
                        // SUM gets a suffix appended, e.g. SUM "128" shows as "128人看过".
                        activity_playvideo_sum.setText(jsonObject.getJSONObject("data").getString("SUM") + "人看过");
                    } else {
                        ToastUtil.showContent(PlayvideoActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-舌尖详情", s);
            }
        });
    }

    //获取视频的VideoId和播放凭证
    private void base_playergetplayerauth() {
        // Shown here and dismissed either in these callbacks or later by the MediaSource listener
        // in loadVideo.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tongueid", getIntent().getStringExtra("TONGUE_ID"));
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_playergetplayerauth, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---播放凭证", "" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // Built from data.VideoId and data.PlayAuth; a missing key throws before
                        // loadVideo runs and falls through to the dismiss below.
                        AliyunPlayAuth playAuth = new AliyunPlayAuth.AliyunPlayAuthBuilder()
                                .setVid(jsonObject.getJSONObject("data").getString("VideoId"))
                                .setPlayAuth(jsonObject.getJSONObject("data").getString("PlayAuth"))
                                .build();
                        loadVideo(playAuth);
                        // Returning skips the dismiss at the end, so the dialog stays up while the
                        // MediaSource resolves the play URL.
                        return;
                    } else {
                        ToastUtil.showContent(PlayvideoActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a non-200 toast or a JSON error.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-播放凭证", s);
                dia.dismiss();
            }
        });
    }

    //解析播放凭证、获取播放地址后播放
    private void loadVideo(AliyunPlayAuth playAuth) {
        // The listener is attached before load() at the end of this method, so the load result
        // always has a receiver.
        mediaSource = MediaSource.createFromPlayAuth(this, playAuth);
        mediaSource.setListener(new MediaSource.Listener() {
            @Override
            public void onSuccess(String requestId) {
                dia.dismiss();
                // A map from quality name to play URL; an empty map means there is nothing to
                // play.
                Map<String, String> qualities = mediaSource.getMediaInfo().getQualities();
                if (qualities.isEmpty()) {
                    ToastUtil.showContent(PlayvideoActivity.this, "视频加载失败！");
                    return;
                }
                // Prefers the URL for the source's current quality and otherwise takes the first
                // value the map iterates; a map with a single entry always yields that entry.
                String url = qualities.containsKey(mediaSource.getQuality())
                        ? qualities.get(mediaSource.getQuality()) : qualities.values().iterator().next();
                activity_playvideo_video.setVideoURI(Uri.parse(url));
                activity_playvideo_video.start();
            }

            @Override
            public void onError(int code, String msg, String requestId) {
                dia.dismiss();
                // The SDK's message is appended to the failure text.
                ToastUtil.showContent(PlayvideoActivity.this, "视频加载失败！" + msg);
            }
        });
        mediaSource.load();
    }
}
