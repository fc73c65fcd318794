/*
 * Makes every scroll animation last mDuration milliseconds, whatever duration the caller asks for.
 * Installed as a ViewPager's scroller, this slows each page turn to one second.
 */
package com.example.changchun.happykitchen.bean;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的Scroller，用来放慢ViewPager的翻页
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 1000;//翻页时长（毫秒）

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored, so a 250 ms request still animates for 1000 ms.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // This overload would otherwise use Scroller's default duration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
