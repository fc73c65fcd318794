/*
 * Picks a concrete media source for one of four kinds of input and defines what a player can ask
 * of it. Each factory wraps its input in a fresh PlaySource and hands it to the matching subclass.
 * Callers then call load, read the quality and media info, and learn the outcome through Listener.
 * The isReady check and the enabled flag are shared by every subclass.
 */
package com.aliyun.vodplayer.request;

import android.content.Context;

import com.aliyun.vodplayer.core.PlaySource;
import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.core.request.local.LocalSource;
import com.aliyun.vodplayer.request.playauth.PlayAuthSource;
import com.aliyun.vodplayer.core.request.vid.VidSource;
import com.aliyun.vodplayer.core.request.vidsts.VidStsSource;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;

public abstract class MediaSource {
    private static final String TAG = "MediaSource";

    public static MediaSource createFromPlayAuth(Context context, AliyunPlayAuth playAuth) {
        PlaySource request = new PlaySource();
        request.setPlayAuth(playAuth);
        return new PlayAuthSource(context, request);
    }

    public static MediaSource createFromVidSource(Context context, AliyunVidSource source) {
        PlaySource request = new PlaySource();
        request.setVidSource(source);
        return new VidSource(context, request);
    }

    public static MediaSource createFromVidSts(Context context, AliyunVidSts aliyunVidSts) {
        PlaySource request = new PlaySource();
        request.setVidSts(aliyunVidSts);
        return new VidStsSource(context, request);
    }

    /**
     * Unlike the other factories, this one takes no Context.
     */
    public static MediaSource createFromLocal(AliyunLocalSource localSource) {
        PlaySource request = new PlaySource();
        request.setLocalSource(localSource);
        return new LocalSource(request);
    }

    /**
     * A null source counts as not ready; for any other source, the subclass's checkValid decides.
     */
    public static boolean isReady(MediaSource source) {
        if (source != null) {
            return source.checkValid();
        }

        return false;
    }

    public abstract void load();

    public abstract String getQuality();

    public abstract boolean isForceQuality();

    public abstract AliyunMediaInfo getMediaInfo();

    public abstract QualityChooser createQualityChooser();

    protected abstract boolean checkValid();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Defaults to true. PlayAuthSource passes this value to setAsync, so false makes its
     * media-info request run and report on the calling thread.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public interface Listener {
        void onSuccess(String requestId);
        void onError(int code, String msg, String requestId);
    }

    /**
     * Set by setListener and may stay null, so subclasses check it before each call.
     */
    protected Listener listener;
    private boolean enabled = true;

    protected MediaSource() {
    }
}
