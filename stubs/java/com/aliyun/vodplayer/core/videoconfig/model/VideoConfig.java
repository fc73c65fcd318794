// Stand-in for the Aliyun VOD player SDK (core.videoconfig.model), not served by any registry: the GetVideoConfig answer.
package com.aliyun.vodplayer.core.videoconfig.model;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONObject;

public class VideoConfig {
    private String videoConfig;

    public static VideoConfig fromJson(JSONObject json) {
        VideoConfig config = new VideoConfig();
        config.videoConfig = JsonUtil.getString(json, "VideoConfig");
        return config;
    }
}
