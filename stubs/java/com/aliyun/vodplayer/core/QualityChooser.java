// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.core), not served by any registry: the streams to choose a quality
// from; a stream's quality is its definition code (FD, LD, SD, HD, OD, 2K, 4K).
package com.aliyun.vodplayer.core;

import com.aliyun.vodplayer.core.request.mediainfo.model.MediaItem;
import com.aliyun.vodplayer.core.request.mediainfo.model.MediaList;

public class QualityChooser {
    private final MediaList mediaList;
    private final String qualityName;

    public QualityChooser(MediaList mediaList, String qualityName) {
        this.mediaList = mediaList;
        this.qualityName = qualityName;
    }

    public static String getQuality(MediaItem item) {
        return item.getDefinition();
    }
}
