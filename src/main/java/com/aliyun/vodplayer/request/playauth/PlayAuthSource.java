/*
 * Turns a play-auth credential into playable media info in two steps. First, load decodes the
 * Base64 play-auth string into a PlayAuthConfig. If that succeeds, requestMediaInfo uses the
 * config's credentials to run a MediaInfoRequest and stores the result in mediaListInfo. A failure
 * at either step goes to the listener set on MediaSource, and success is reported only after the
 * second step. getMediaInfo, createQualityChooser and the credential getters read the stored
 * config and media list, so they return null or empty values until the matching step has finished.
 */
package com.aliyun.vodplayer.request.playauth;

import android.content.Context;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.core.PlaySource;
import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.request.BaseRequest;
import com.aliyun.vodplayer.request.MediaSource;
import com.aliyun.vodplayer.core.request.mediainfo.MediaInfoRequest;
import com.aliyun.vodplayer.core.request.mediainfo.model.MediaItem;
import com.aliyun.vodplayer.core.request.mediainfo.model.MediaList;
import com.aliyun.vodplayer.core.request.mediainfo.model.MediaListInfo;
import com.aliyun.vodplayer.core.request.mediainfo.model.PlayInfo;
import com.aliyun.vodplayer.core.request.playauth.model.PlayAuthConfig;
import com.aliyun.vodplayer.core.request.playauth.model.PlayAuthDetail;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.EncodeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAuthSource extends MediaSource {
    private static final String TAG = "PlayAuthSource";
    /**
     * Held weakly so the source does not keep the context from being collected. get() may then
     * return null, and that null is passed on to the error descriptions and the request.
     */
    private WeakReference<Context> contextRef;
    private AliyunPlayAuth playAuth;

    /**
     * Filled by requestPlayAuth; it is null before load and stays null if decoding or parsing
     * fails.
     */
    private PlayAuthConfig playAuthConfig;
    protected MediaListInfo mediaListInfo;
    /**
     * Regenerated on each requestMediaInfo call and copied into the returned MediaListInfo; its
     * encrypted form is sent with the request.
     */
    protected String clientRand;

    public PlayAuthSource(Context context, PlaySource request) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.playAuth = request.getPlayAuth();
    }

    private PlayInfo getPlayInfo() {
        if (this.mediaListInfo != null) {
            return this.mediaListInfo.getPlayInfo();
        }
        return null;
    }

    private void fetchMediaInfo() {
        // Relays both outcomes to the outer listener, which may be null.
        requestMediaInfo(contextRef.get(), new MediaSource.Listener() {
            @Override
            public void onSuccess(String requestId) {
                if (PlayAuthSource.this.listener != null) {
                    PlayAuthSource.this.listener.onSuccess(requestId);
                }
            }

            @Override
            public void onError(int code, String msg, String requestId) {
                if (PlayAuthSource.this.listener != null) {
                    PlayAuthSource.this.listener.onError(code, msg, requestId);
                }
            }
        });
    }

    private void onPlayAuthReady() {

    }

    private PlayAuthDetail getPlayAuthDetail() {
        if (playAuthConfig != null) {
            return this.playAuthConfig.getDetail();
        }
        return null;
    }

    protected void requestPlayAuth(Context context, final MediaSource.Listener listener) {
        // A missing credential and an undecodable string both report the same data error, with an
        // empty request id.
        if (this.playAuth == null) {
            listener.onError(
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()),
                    "");
            return;
        }

        // The play auth string is Base64-encoded JSON
        String playAuthJson = EncodeUtils.getDecodeBase64(this.playAuth.getPlayAuth());
        VcPlayerLog.d("chenhao" + TAG, "playAuthJson decoded = " + (playAuthJson != null));
        if (playAuthJson == null) {
            listener.onError(
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()),
                    "");
            return;
        }

        try {
            // If parsing fails, playAuthConfig keeps its previous value and the data error below
            // is reported.
            this.playAuthConfig = PlayAuthConfig.fromJson(new JSONObject(playAuthJson));
            if (listener != null) {
                listener.onSuccess("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()),
                        "");
            }
        }
    }

    @Override
    public boolean isForceQuality() {
        if (this.playAuth != null) {
            return this.playAuth.isForceQuality();
        }
        return false;
    }

    @Override
    public void load() {
        // Media-info fetching starts only after the config is parsed, because the access key,
        // token, region and domain all come from playAuthConfig.
        requestPlayAuth(contextRef.get(), new MediaSource.Listener() {
            @Override
            public void onSuccess(String requestId) {
                onPlayAuthReady();
                fetchMediaInfo();
            }

            @Override
            public void onError(int code, String msg, String requestId) {
                if (PlayAuthSource.this.listener != null) {
                    PlayAuthSource.this.listener.onError(code, msg, requestId);
                }
            }
        });
    }

    protected void requestMediaInfo(Context context, final MediaSource.Listener listener) {
        String accessKeyId = getAccessKeyId();
        String accessKeySecret = getAccessKeySecret();
        String region = getRegion();
        String securityToken = getSecurityToken();
        String playDomain = getPlayDomain();
        String authTimestamp = getAuthTimestamp();
        String videoId = getVideoId();
        // Generated before the request is built, so the same clientRand pairs with the encryptRand
        // that is sent and with the copy stored on the result.
        clientRand = TBMPlayer.getClientRand();
        String encryptRand = TBMPlayer.getEncryptRand(clientRand);

        MediaInfoRequest request = new MediaInfoRequest(contextRef.get(),
                accessKeyId,
                videoId,
                securityToken,
                accessKeySecret,
                region,
                playDomain,
                authTimestamp,
                encryptRand,
                new BaseRequest.Callback<MediaListInfo>() {

                    @Override
                    public void onError(int code, String msg, String requestId) {
                        VcPlayerLog.e(TAG, "MediaInfoRequest fail : code = " + code + ", msg = " + msg);
                        if (listener != null) {
                            listener.onError(code, msg, requestId);
                        }
                    }

                    @Override
                    public void onSuccess(MediaListInfo ret, String requestId) {
                        VcPlayerLog.e(TAG, "MediaInfoRequest onSuccess : mediaListInfo = " + ret);
                        // Stored before the listener hears success, so a caller reacting to
                        // onSuccess already sees the new media list.
                        mediaListInfo = ret;
                        mediaListInfo.setClientRand(clientRand);
                        if (listener != null) {
                            listener.onSuccess(requestId);
                        }
                    }
                });

        // With enabled set to false, the request runs and reports on this thread, so load can
        // finish before it returns.
        request.setAsync(isEnabled());
        request.start();
    }

    @Override
    public String getQuality() {
        if (this.playAuth != null) {
            return this.playAuth.getQuality();
        }
        return null;
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        AliyunMediaInfo mediaInfo = new AliyunMediaInfo();
        MediaList mediaList = getMediaList();
        // Each item adds one quality entry. The duration is overwritten on every pass, so the last
        // item's value is used, or 0 when the list has no items.
        if (mediaList != null) {
            int duration = 0;
            List<MediaItem> items = mediaList.getItems();
            if (items != null) {
                for (MediaItem item : items) {
                    String quality = QualityChooser.getQuality(item);
                    VcPlayerLog.d(TAG, "quality = " + quality);
                    mediaInfo.addQuality(quality, item.getQualityValue());
                    duration = item.getDuration();
                }
            }
            mediaInfo.setDuration(duration);
        }

        PlayInfo playInfo = getPlayInfo();
        // Title, status, id and poster come from the fetched play info when it is present,
        // otherwise from the play-auth detail, otherwise they stay unset.
        if (playInfo != null) {
            mediaInfo.setTitle(playInfo.getTitle());
            mediaInfo.setStatus(playInfo.getStatus());
            mediaInfo.setVideoId(playInfo.getVideoId());
            mediaInfo.setPostUrl(playInfo.getPostUrl());
        } else {
            PlayAuthDetail playAuthDetail = getPlayAuthDetail();
            if (playAuthDetail != null) {
                mediaInfo.setTitle(playAuthDetail.getTitle());
                mediaInfo.setStatus(playAuthDetail.getStatus());
                mediaInfo.setVideoId(playAuthDetail.getVideoId());
                mediaInfo.setPostUrl(playAuthDetail.getPostUrl());
            }
        }

        return mediaInfo;
    }

    @Override
    public QualityChooser createQualityChooser() {
        MediaList mediaList = getMediaList();
        String qualityName = getQualityName();
        VcPlayerLog.w("ch1022", "createQualityChooser = otherFlow");
        // Until the media info arrives, both arguments are null.
        return new QualityChooser(mediaList, qualityName);
    }

    @Override
    protected boolean checkValid() {
        // Only checks that a credential was given, not that it decodes.
        return this.playAuth != null;
    }

    protected MediaList getMediaList() {
        if (this.mediaListInfo != null) {
            return this.mediaListInfo.getMediaList();
        }
        return null;
    }

    protected String getQualityName() {
        if (this.mediaListInfo != null) {
            return this.mediaListInfo.getQualityName();
        }
        return null;
    }

    public String getVideoId() {
        // Starts with the credential's video id and is replaced by the detail's id once the config
        // is parsed; it stays "" when there is neither a credential nor a parsed detail.
        String videoId = "";
        if (this.playAuth != null) {
            videoId =  this.playAuth.getVideoId();
        }
        PlayAuthDetail playAuthDetail = getPlayAuthDetail();
        if (playAuthDetail != null) {
            videoId = playAuthDetail.getVideoId();
        }
        return videoId;
    }

    /**
     * Each credential getter below returns null until requestPlayAuth has parsed the config.
     */
    protected String getAccessKeyId() {
        if (this.playAuthConfig != null) {
            return this.playAuthConfig.getAccessKeyId();
        }
        return null;
    }

    protected String getAccessKeySecret() {
        if (this.playAuthConfig != null) {
            return this.playAuthConfig.getAccessKeySecret();
        }
        return null;
    }

    protected String getRegion() {
        if (this.playAuthConfig != null) {
            return this.playAuthConfig.getRegion();
        }
        return null;
    }

    protected String getSecurityToken() {
        if (this.playAuthConfig != null) {
            return this.playAuthConfig.getSecurityToken();
        }
        return null;
    }

    protected String getPlayDomain() {
        if (this.playAuthConfig != null) {
            return this.playAuthConfig.getPlayDomain();
        }
        return null;
    }

    protected String getAuthTimestamp() {
        if (this.playAuthConfig != null) {
            return this.playAuthConfig.getAuthTimestamp();
        }
        return null;
    }
}
