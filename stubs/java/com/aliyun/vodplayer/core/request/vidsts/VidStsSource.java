// Stand-in for the Aliyun VOD player SDK (core.request.vidsts), not served by any registry: a video given by id and STS credentials;
// it fetches the media info like a play auth source, with the credentials given instead of decoded.
package com.aliyun.vodplayer.core.request.vidsts;

import android.content.Context;

import com.aliyun.vodplayer.core.PlaySource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.request.playauth.PlayAuthSource;

import java.lang.ref.WeakReference;

public class VidStsSource extends PlayAuthSource {
    private final WeakReference<Context> contextRef;
    private final String vid;
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String securityToken;
    private final String region;

    public VidStsSource(Context context, PlaySource request) {
        this(context, request, request.getVidSts().getVid(), request.getVidSts().getAcId(),
                request.getVidSts().getAkSceret(), request.getVidSts().getSecurityToken(), "cn-shanghai");
    }

    protected VidStsSource(Context context, PlaySource request, String vid, String accessKeyId,
                           String accessKeySecret, String securityToken, String region) {
        super(context, request);
        this.contextRef = new WeakReference<>(context);
        this.vid = vid;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.region = region;
    }

    @Override
    public void load() {
        requestMediaInfo(contextRef.get(), listener);
    }

    @Override
    protected boolean checkValid() {
        return vid != null && accessKeyId != null && accessKeySecret != null;
    }

    @Override
    public String getVideoId() {
        return vid;
    }

    @Override
    protected String getAccessKeyId() {
        return accessKeyId;
    }

    @Override
    protected String getAccessKeySecret() {
        return accessKeySecret;
    }

    @Override
    protected String getSecurityToken() {
        return securityToken;
    }

    @Override
    protected String getRegion() {
        return region;
    }
}
