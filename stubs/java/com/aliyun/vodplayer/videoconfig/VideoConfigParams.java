// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.videoconfig), not served by any registry: the GetVideoConfig parameters.
package com.aliyun.vodplayer.videoconfig;

import java.util.HashMap;
import java.util.Map;

public class VideoConfigParams {
    private final Map<String, String> params = new HashMap<>();

    public VideoConfigParams(String securityToken, String authType, String videoId) {
        params.put("Action", "GetVideoConfig");
        params.put("VideoId", videoId);
        params.put("SecurityToken", securityToken);
        params.put("AuthInfo", authType);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
