// Stand-in for the Aliyun VOD player SDK (core.request.mediainfo.model), not served by any registry: one stream of a video
// (an entry of PlayInfoList.PlayInfo in the GetPlayInfo answer).
package com.aliyun.vodplayer.core.request.mediainfo.model;

import org.json.JSONObject;

public class MediaItem {
    private String definition;
    private String playUrl;
    private int duration;

    public static MediaItem fromJson(JSONObject json) {
        MediaItem item = new MediaItem();
        item.definition = json.optString("Definition");
        item.playUrl = json.optString("PlayURL");
        item.duration = (int) Math.round(json.optDouble("Duration", 0));
        return item;
    }

    public String getDefinition() {
        return definition;
    }

    // the play URL of this quality
    public String getQualityValue() {
        return playUrl;
    }

    // seconds
    public int getDuration() {
        return duration;
    }
}
