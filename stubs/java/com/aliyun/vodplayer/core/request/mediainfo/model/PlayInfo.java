// Stand-in for the Aliyun VOD player SDK (core.request.mediainfo.model), not served by any registry: a video's base data
// (VideoBase in the GetPlayInfo answer).
package com.aliyun.vodplayer.core.request.mediainfo.model;

import org.json.JSONObject;

public class PlayInfo {
    private String videoId;
    private String title;
    private String status;
    private String postUrl;

    public static PlayInfo fromJson(JSONObject json) {
        PlayInfo info = new PlayInfo();
        info.read(json);
        return info;
    }

    protected void read(JSONObject json) {
        videoId = json.optString("VideoId");
        title = json.optString("Title");
        status = json.optString("Status");
        postUrl = json.optString("CoverURL");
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
