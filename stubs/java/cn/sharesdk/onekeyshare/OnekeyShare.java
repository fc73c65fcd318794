// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), not served by any registry: no sharing service here, show() records and logs the share.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private static OnekeyShare last;
    private String title, titleUrl, text, imageUrl, url, platform;

    public void setTitle(String title) { this.title = title; }

    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

    public void setText(String text) { this.text = text; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setUrl(String url) { this.url = url; }

    public void setPlatform(String platform) { this.platform = platform; }

    public String getTitle() { return title; }

    public String getTitleUrl() { return titleUrl; }

    public String getText() { return text; }

    public String getImageUrl() { return imageUrl; }

    public String getUrl() { return url; }

    public String getPlatform() { return platform; }

    /**
     * Unlike ShareSDK's OnekeyShare, which opens its share panel, this stub only stores this
     * instance and logs the fields.
     */
    public void show(Context context) {
        last = this;
        Log.i("OnekeyShare", "share to " + (platform == null ? "any platform" : platform) + ": " + title + " " + titleUrl + " " + text + " " + imageUrl + " " + url);
    }

    public static OnekeyShare getLast() { return last; }
}
