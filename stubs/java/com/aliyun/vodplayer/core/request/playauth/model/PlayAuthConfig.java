// Stand-in for the Aliyun VOD player SDK (core.request.playauth.model), not served by any registry: a decoded play auth, the
// temporary credentials and endpoint for fetching one video's media info.
package com.aliyun.vodplayer.core.request.playauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAuthConfig {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String region;
    private String playDomain;
    private String authTimestamp;
    private PlayAuthDetail detail;

    public static PlayAuthConfig fromJson(JSONObject json) throws JSONException {
        PlayAuthConfig config = new PlayAuthConfig();
        config.accessKeyId = json.getString("AccessKeyId");
        config.accessKeySecret = json.getString("AccessKeySecret");
        config.securityToken = json.optString("SecurityToken", null);
        config.region = json.optString("Region", "cn-shanghai");
        config.playDomain = json.optString("PlayDomain", null);
        config.authTimestamp = json.optString("AuthTimestamp", null);
        JSONObject meta = json.optJSONObject("VideoMeta");
        config.detail = meta == null ? null : PlayAuthDetail.fromJson(meta);
        return config;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getRegion() {
        return region;
    }

    public String getPlayDomain() {
        return playDomain;
    }

    public String getAuthTimestamp() {
        return authTimestamp;
    }

    public PlayAuthDetail getDetail() {
        return detail;
    }
}
