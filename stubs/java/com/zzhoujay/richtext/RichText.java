// Stand-in for RichText (com.zzhoujay.richtext), not served by any registry: shows HTML in a TextView through android.text.Html.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String source;

    private RichText(String source) {
        this.source = source;
    }

    public static void initCacheDir(Context context) {
    }

    public static RichText fromHtml(String source) {
        return new RichText(source);
    }

    /**
     * The bind, showBorder, autoFix, type and size options are ignored in this stub, and into()
     * never loads pictures, unlike the library.
     */
    public RichText bind(Object tag) {
        return this;
    }

    public RichText showBorder(boolean showBorder) {
        return this;
    }

    public RichText autoFix(boolean autoFix) {
        return this;
    }

    public RichText type(RichType type) {
        return this;
    }

    public RichText size(int width, int height) {
        return this;
    }

    public void into(TextView textView) {
        textView.setText(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY));
    }
}
