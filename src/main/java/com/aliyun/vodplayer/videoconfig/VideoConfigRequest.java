/*
 * Fetches a video's configuration from the regional video-on-demand endpoint as a BaseRequest.
 * doRequest builds the common parameters and adds the request's own parameters from
 * VideoConfigParams. It then signs a GET URL, performs the call, and maps the response either to
 * notifySuccess with a parsed VideoConfig or to notifyError. Whether delivery happens on the main
 * thread or the caller's thread depends on BaseRequest's async setting.
 */
package com.aliyun.vodplayer.videoconfig;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.request.BaseRequest;
import com.aliyun.vodplayer.core.videoconfig.model.VideoConfig;
import com.aliyun.vodplayer.signature.CommonParamBuilder;
import com.aliyun.vodplayer.signature.UrlSigner;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoConfigRequest extends BaseRequest {
    private static final String TAG = "VideoConfigRequest";
    private WeakReference<Context> contextRef;
    private String videoId = null;
    private String accessKeyId = null;
    private String accessKeySecret = null;
    private String securityToken = null;
    private String region = null;
    private String authType = null;

    /**
     * The argument order differs from the field order: the token comes before the key pair, and
     * videoId is next to last.
     */
    public VideoConfigRequest(
            Context context,
            String securityToken, String accessKeyId, String accessKeySecret,
            String region,
            String authType,
            String videoId,
            Callback listener) {
        super(listener);
        this.contextRef = new WeakReference<>(context);
        this.videoId = videoId;
        this.securityToken = securityToken;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.region = region;
        this.authType = authType;
    }

    @Override
    public void doRequest() {
        CommonParamBuilder paramBuilder = new CommonParamBuilder(this.accessKeyId, this.accessKeySecret);
        VideoConfigParams request = new VideoConfigParams(securityToken, authType, videoId);
        UrlSigner signer = new UrlSigner(this.accessKeyId, this.accessKeySecret);
        Map urlParams = paramBuilder.build();
        urlParams.put("Version", "2017-03-21");
        String url = signer.signUrl("https://vod." + region + ".aliyuncs.com/", "GET", urlParams, request.getParams());
        VcPlayerLog.d(TAG, "GetVideoConfigRequest url = " + url);
        try {
            String response = HttpClientUtil.doHttpGet(url);
            VcPlayerLog.d(TAG, "GetVideoConfigRequest url response = " + response);

            // An empty or null body reports a data error with no request id, since there is no
            // JSON to read one from.
            if (TextUtils.isEmpty(response)) {
                this.notifyError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
                return;
            }

            JSONObject json = new JSONObject(response);
            String requestId = JsonUtil.getString(json, "RequestId");
            // The service reports a failed request with these two fields
            if (json.has("StatusCode") && json.has("ResponseStr")) {
                this.notifyError(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(contextRef.get()), requestId);
                return;
            }

            this.notifySuccess(VideoConfig.fromJson(json), requestId);
        } catch (JSONException e) {
            e.printStackTrace();
            this.notifyError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyError(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(contextRef.get()), "");
        }
    }
}
