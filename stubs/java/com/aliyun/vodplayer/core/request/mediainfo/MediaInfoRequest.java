// Stand-in for the Aliyun VOD player SDK (core.request.mediainfo), not served by any registry: the signed GetPlayInfo call that
// fetches a video's streams. It goes to the play auth's PlayDomain (a host, or a base URL when it holds "://"),
// else to https://vod.<region>.aliyuncs.com/.
package com.aliyun.vodplayer.core.request.mediainfo;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.core.request.mediainfo.model.MediaListInfo;
import com.aliyun.vodplayer.request.BaseRequest;
import com.aliyun.vodplayer.signature.CommonParamBuilder;
import com.aliyun.vodplayer.signature.UrlSigner;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MediaInfoRequest extends BaseRequest {
    private static final String TAG = "MediaInfoRequest";
    private final WeakReference<Context> contextRef;
    private final String accessKeyId;
    private final String videoId;
    private final String securityToken;
    private final String accessKeySecret;
    private final String region;
    private final String playDomain;
    private final String authTimestamp;
    private final String encryptRand;

    public MediaInfoRequest(Context context, String accessKeyId, String videoId, String securityToken,
                            String accessKeySecret, String region, String playDomain, String authTimestamp,
                            String encryptRand, Callback<MediaListInfo> listener) {
        super(listener);
        this.contextRef = new WeakReference<>(context);
        this.accessKeyId = accessKeyId;
        this.videoId = videoId;
        this.securityToken = securityToken;
        this.accessKeySecret = accessKeySecret;
        this.region = region;
        this.playDomain = playDomain;
        this.authTimestamp = authTimestamp;
        this.encryptRand = encryptRand;
    }

    @Override
    public void doRequest() {
        Map<String, String> urlParams = new CommonParamBuilder(accessKeyId, accessKeySecret).build();
        urlParams.put("Version", "2017-03-21");
        Map<String, String> params = new HashMap<>();
        params.put("Action", "GetPlayInfo");
        params.put("VideoId", videoId);
        params.put("SecurityToken", securityToken);
        params.put("AuthTimestamp", authTimestamp);
        params.put("Rand", encryptRand);
        String host = TextUtils.isEmpty(playDomain) ? "https://vod." + region + ".aliyuncs.com/"
                : playDomain.contains("://") ? playDomain : "https://" + playDomain + "/";
        String url = new UrlSigner(accessKeyId, accessKeySecret).signUrl(host, "GET", urlParams, params);
        VcPlayerLog.d(TAG, "GetPlayInfo url = " + url);
        Context context = contextRef.get();
        try {
            String response = HttpClientUtil.doHttpGet(url);
            if (TextUtils.isEmpty(response)) {
                notifyError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(context), "");
                return;
            }
            JSONObject json = new JSONObject(response);
            String requestId = JsonUtil.getString(json, "RequestId");
            if (json.has("StatusCode") && json.has("ResponseStr")) {
                notifyError(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(context), requestId);
                return;
            }
            notifySuccess(MediaListInfo.fromJson(json), requestId);
        } catch (JSONException e) {
            notifyError(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(context), "");
        } catch (Exception e) {
            notifyError(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(context), "");
        }
    }
}
