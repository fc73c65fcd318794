// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.media), not served by any registry: a video given by id and play auth
// (the Base64 play auth string the app's server obtains from the VOD service).
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {
    private String videoId;
    private String playAuth;
    private String quality;
    private boolean forceQuality;

    public String getVideoId() {
        return videoId;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public String getQuality() {
        return quality;
    }

    public boolean isForceQuality() {
        return forceQuality;
    }

    public static class AliyunPlayAuthBuilder {
        private final AliyunPlayAuth auth = new AliyunPlayAuth();

        public AliyunPlayAuthBuilder setVid(String vid) {
            auth.videoId = vid;
            return this;
        }

        public AliyunPlayAuthBuilder setPlayAuth(String playAuth) {
            auth.playAuth = playAuth;
            return this;
        }

        public AliyunPlayAuthBuilder setQuality(String quality) {
            auth.quality = quality;
            return this;
        }

        public AliyunPlayAuthBuilder setForceQuality(boolean forceQuality) {
            auth.forceQuality = forceQuality;
            return this;
        }

        public AliyunPlayAuth build() {
            return auth;
        }
    }
}
