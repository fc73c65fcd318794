/*
 * ViewPager that can be set to ignore swipes, and whose setCurrentItem(int) switches pages without
 * animation.
 */
package com.example.changchun.happykitchen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 切换页面无动画、可禁止手势滑动的ViewPager（首页四个tab）
 */
public class NoAnimViewpager extends ViewPager {
    private boolean noScroll = false;

    public NoAnimViewpager(Context context) {
        super(context);
    }

    public NoAnimViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With noScroll true, both touch methods return false, so the pager neither intercepts nor
        // handles a swipe.
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces smoothScroll off; the two-argument setCurrentItem is not overridden, so a caller
        // can still ask it to animate.
        super.setCurrentItem(item, false);
    }
}
