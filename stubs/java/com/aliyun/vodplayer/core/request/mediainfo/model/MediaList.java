// Stand-in for the Aliyun VOD player SDK (core.request.mediainfo.model), not served by any registry: the streams of a video.
package com.aliyun.vodplayer.core.request.mediainfo.model;

import java.util.List;

public class MediaList {
    private final List<MediaItem> items;

    public MediaList(List<MediaItem> items) {
        this.items = items;
    }

    public List<MediaItem> getItems() {
        return items;
    }
}
