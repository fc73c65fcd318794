// Stand-in for the Aliyun VOD player SDK (core.request.local), not served by any registry: a video file or URL; nothing to fetch.
package com.aliyun.vodplayer.core.request.local;

import android.text.TextUtils;

import com.aliyun.vodplayer.core.PlaySource;
import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.request.MediaSource;

public class LocalSource extends MediaSource {
    private final AliyunLocalSource localSource;

    public LocalSource(PlaySource request) {
        this.localSource = request.getLocalSource();
    }

    @Override
    public void load() {
        if (listener != null) {
            listener.onSuccess("");
        }
    }

    @Override
    public String getQuality() {
        return null;
    }

    @Override
    public boolean isForceQuality() {
        return false;
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        AliyunMediaInfo mediaInfo = new AliyunMediaInfo();
        mediaInfo.setTitle(localSource.getTitle());
        return mediaInfo;
    }

    @Override
    public QualityChooser createQualityChooser() {
        return null;
    }

    @Override
    protected boolean checkValid() {
        return localSource != null && !TextUtils.isEmpty(localSource.getSource());
    }
}
