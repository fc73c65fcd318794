// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.media), not served by any registry: what is known of a loaded video
// (qualities map a definition code to its play URL; duration in seconds).
package com.aliyun.vodplayer.media;

import java.util.LinkedHashMap;
import java.util.Map;

public class AliyunMediaInfo {
    private final Map<String, String> qualities = new LinkedHashMap<>();
    private int duration;
    private String title;
    private String status;
    private String videoId;
    private String postUrl;

    public void addQuality(String quality, String playUrl) {
        qualities.put(quality, playUrl);
    }

    public Map<String, String> getQualities() {
        return qualities;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }
}
