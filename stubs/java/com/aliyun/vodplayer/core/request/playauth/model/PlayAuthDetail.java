// Stand-in for the Aliyun VOD player SDK (core.request.playauth.model), not served by any registry: the video described by a
// play auth (its VideoMeta object), with the same keys as VideoBase in the GetPlayInfo answer.
package com.aliyun.vodplayer.core.request.playauth.model;

import com.aliyun.vodplayer.core.request.mediainfo.model.PlayInfo;

import org.json.JSONObject;

public class PlayAuthDetail extends PlayInfo {

    public static PlayAuthDetail fromJson(JSONObject json) {
        PlayAuthDetail detail = new PlayAuthDetail();
        detail.read(json);
        return detail;
    }
}
