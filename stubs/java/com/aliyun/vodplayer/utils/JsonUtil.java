// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.utils), not served by any registry: JSON reading.
package com.aliyun.vodplayer.utils;

import org.json.JSONObject;

public class JsonUtil {
    public static String getString(JSONObject json, String key) {
        return json.optString(key, "");
    }
}
