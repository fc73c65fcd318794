// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.utils), not served by any registry: HTTP GET. A non-200 answer is
// returned as {"StatusCode": code, "ResponseStr": body}, the form the request classes check for.
package com.aliyun.vodplayer.utils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpClientUtil {
    public static String doHttpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code == 200) {
                return body;
            }
            Map<String, Object> error = new HashMap<>();
            error.put("StatusCode", code);
            error.put("ResponseStr", body);
            return new JSONObject(error).toString();
        } finally {
            conn.disconnect();
        }
    }
}
