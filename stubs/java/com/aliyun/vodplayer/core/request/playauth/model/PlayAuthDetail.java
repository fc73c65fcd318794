// Stand-in for the Aliyun VOD player SDK (core.request.playauth.model), not served by any registry: the video described by a
// play auth (its VideoMeta object).
package com.aliyun.vodplayer.core.request.playauth.model;

import org.json.JSONObject;

public class PlayAuthDetail {
    private String videoId;
    private String title;
    private String status;
    private String postUrl;

    public static PlayAuthDetail fromJson(JSONObject json) {
        PlayAuthDetail detail = new PlayAuthDetail();
        detail.videoId = json.optString("VideoId");
        detail.title = json.optString("Title");
        detail.status = json.optString("Status");
        detail.postUrl = json.optString("CoverURL");
        return detail;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getPostUrl() {
        return postUrl;
    }
}
