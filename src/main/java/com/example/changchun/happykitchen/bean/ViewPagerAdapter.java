/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page's key object is the view itself:
 * instantiateItem adds the view at index 0 and returns it, isViewFromObject compares by identity,
 * and destroyItem removes the view at the same position.
 */
package com.example.changchun.happykitchen.bean;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    // 界面列表
    private List<View> views;
    private boolean isPlay = false;


    /**
     * 初始化
     * @param views 界面列表
     * @param viewPager
     */
    public ViewPagerAdapter(List<View> views, ViewPager viewPager){
        this.views = views;
    }

    // 销毁position位置的界面
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    };

    @Override
    public int getCount() {
        // A null list yields zero pages instead of a NullPointerException.
        if (views != null)
        {
            return views.size();
        }

        return 0;
    }

    // 初始化position位置的界面
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        // Returning the same View makes it the page key, which the identity test in
        // isViewFromObject relies on.
        return views.get(position);
    }

    // 判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object){
        return (view == object);
    }

    public void setPlayingFirstItem(boolean isPlay){
        this.isPlay = isPlay;
    }


}
