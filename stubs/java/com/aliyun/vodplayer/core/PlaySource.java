// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.core), not served by any registry: what a media source plays from.
package com.aliyun.vodplayer.core;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;

public class PlaySource {
    private AliyunPlayAuth playAuth;
    private AliyunVidSource vidSource;
    private AliyunVidSts vidSts;
    private AliyunLocalSource localSource;

    public AliyunPlayAuth getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(AliyunPlayAuth playAuth) {
        this.playAuth = playAuth;
    }

    public AliyunVidSource getVidSource() {
        return vidSource;
    }

    public void setVidSource(AliyunVidSource vidSource) {
        this.vidSource = vidSource;
    }

    public AliyunVidSts getVidSts() {
        return vidSts;
    }

    public void setVidSts(AliyunVidSts vidSts) {
        this.vidSts = vidSts;
    }

    public AliyunLocalSource getLocalSource() {
        return localSource;
    }

    public void setLocalSource(AliyunLocalSource localSource) {
        this.localSource = localSource;
    }
}
