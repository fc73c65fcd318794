// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.utils), not served by any registry: Base64 decoding.
package com.aliyun.vodplayer.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncodeUtils {
    // null when the text is not Base64
    public static String getDecodeBase64(String text) {
        try {
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
