/*
 * A horizontal scroll bar that shows a left shadow once scrolled away from the start and a right
 * shadow while content remains beyond the right edge. setParam supplies the content view and the
 * shadow views, and onScrollChanged updates their visibility on every scroll. Shadows are
 * optional.
 */
package com.example.changchun.happykitchen.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 分类栏：可横向滚动，左右两侧阴影按滚动位置显示或隐藏
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private View ll_content;//栏目内容
    private ImageView leftImage;//左阴影
    private ImageView rightImage;//右阴影

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 传入栏目内容、左右阴影等（阴影和更多栏目可为 null）
     */
    public void setParam(Activity activity, int mScreenWitdh, View contentView, ImageView leftShadow, ImageView rightShadow, View moreColumns, View moreColumnsLayout) {
        ll_content = contentView;
        leftImage = leftShadow;
        rightImage = rightShadow;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (ll_content == null) {
            return;
        }
        // Worked example: content 1000 wide and view 400 wide. At l = 500, 1000 − 500 = 500 > 400,
        // so the right shadow shows. At l = 600, 400 > 400 is false, so it hides. The left shadow
        // shows for any l above 0.
        boolean showLeft = l > 0;
        boolean showRight = ll_content.getWidth() - l > getWidth();
        if (leftImage != null) {
            leftImage.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        }
        if (rightImage != null) {
            rightImage.setVisibility(showRight ? View.VISIBLE : View.GONE);
        }
    }
}
