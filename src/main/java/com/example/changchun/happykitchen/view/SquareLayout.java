/*
 * A RelativeLayout that is always as tall as it is wide, because the width spec is used for both
 * dimensions.
 */
package com.example.changchun.happykitchen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形布局：高度等于宽度
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec gives a width-by-width box: a 300 px EXACTLY
        // width yields a 300 × 300 layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
