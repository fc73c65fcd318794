/*
 * A full-screen, swipeable viewer for the image URLs passed in "image_urls", opening at
 * "image_index". Each page is an ImageView filled by Utils.BJSloadImg, and tapping an image closes
 * the viewer. A "current/total" indicator is updated on page changes and also set once at start.
 */
package com.example.changchun.happykitchen.img;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 图片浏览
 */
public class ImagePagerActivity extends AppCompatActivity {
    @ViewInject(R.id.image_pager)
    ViewPager image_pager;
    @ViewInject(R.id.image_pager_indicator)
    TextView image_pager_indicator;
    ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        ViewUtils.inject(this);
        // The extra must be present, because getCount reads urls.size().
        urls = getIntent().getStringArrayListExtra("image_urls");
        image_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                Utils.BJSloadImg(ImagePagerActivity.this, urls.get(position), imageView);
                //点击图片关闭
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem added, so the pager holds only its
                // nearby pages.
                container.removeView((View) object);
            }
        });
        image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so position 0 of 5 shows "1/5".
                image_pager_indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        // If index is 0, the current item does not change and onPageSelected is not called, so the
        // next line sets the first indicator text.
        image_pager.setCurrentItem(index);
        image_pager_indicator.setText((index + 1) + "/" + urls.size());
    }
}
