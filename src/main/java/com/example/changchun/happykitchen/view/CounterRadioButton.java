/*
 * A RadioButton subclass that adds no behaviour; its two constructors let it be created in code or
 * inflated from XML.
 */
package com.example.changchun.happykitchen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 底部“我的”tab按钮
 */
public class CounterRadioButton extends RadioButton {

    public CounterRadioButton(Context context) {
        super(context);
    }

    public CounterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
