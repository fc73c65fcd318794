// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.signature), not served by any registry: signs an Aliyun RPC-style
// GET: the parameters sorted by name and percent-encoded make the query; Signature = Base64(HMAC-SHA1(secret + "&",
// method + "&%2F&" + percentEncode(query))).
package com.aliyun.vodplayer.signature;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UrlSigner {
    private final String accessKeySecret;

    public UrlSigner(String accessKeyId, String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String signUrl(String url, String method, Map<String, String> commonParams, Map<String, String> params) {
        Map<String, String> all = new TreeMap<>(commonParams);
        all.putAll(params);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (e.getValue() != null) {
                query.append(query.length() == 0 ? "" : "&").append(percentEncode(e.getKey())).append('=').append(percentEncode(e.getValue()));
            }
        }
        String stringToSign = method + "&" + percentEncode("/") + "&" + percentEncode(query.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
            return url + "?" + query + "&Signature=" + percentEncode(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String percentEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
