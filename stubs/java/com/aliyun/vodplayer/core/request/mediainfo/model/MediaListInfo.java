// Stand-in for the Aliyun VOD player SDK (core.request.mediainfo.model), not served by any registry: the GetPlayInfo answer.
package com.aliyun.vodplayer.core.request.mediainfo.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaListInfo {
    private PlayInfo playInfo;
    private MediaList mediaList;
    private String qualityName;
    private String clientRand;

    public static MediaListInfo fromJson(JSONObject json) throws JSONException {
        MediaListInfo info = new MediaListInfo();
        info.playInfo = PlayInfo.fromJson(json.getJSONObject("VideoBase"));
        JSONArray streams = json.getJSONObject("PlayInfoList").getJSONArray("PlayInfo");
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < streams.length(); i++) {
            items.add(MediaItem.fromJson(streams.getJSONObject(i)));
        }
        info.mediaList = new MediaList(items);
        // the service's first stream is the default quality
        info.qualityName = items.isEmpty() ? null : items.get(0).getDefinition();
        return info;
    }

    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public String getQualityName() {
        return qualityName;
    }

    public void setClientRand(String clientRand) {
        this.clientRand = clientRand;
    }
}
