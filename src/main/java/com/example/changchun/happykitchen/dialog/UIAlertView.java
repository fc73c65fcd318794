/*
 * A two-button dialog with a title and a message, built on the dialog_alert layout. Both buttons
 * forward to an optional listener. Neither dismisses the dialog, so closing it is up to the
 * caller's doLeft or doRight.
 */
package com.example.changchun.happykitchen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;

/**
 * 提示框：标题、内容、左右两个按钮
 */
public class UIAlertView extends Dialog implements View.OnClickListener {
    private TextView tvMessage;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doLeft();

        void doRight();
    }

    public UIAlertView(Context context, String title, String message, String buttonLeftText, String buttonRightText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        ((TextView) findViewById(R.id.dialog_alert_title)).setText(title);
        // Kept as a field so tvMessagecoloe can recolour the message after construction.
        tvMessage = (TextView) findViewById(R.id.dialog_alert_message);
        tvMessage.setText(message);
        TextView tvLeft = (TextView) findViewById(R.id.dialog_alert_left);
        TextView tvRight = (TextView) findViewById(R.id.dialog_alert_right);
        tvLeft.setText(buttonLeftText);
        tvRight.setText(buttonRightText);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    // 内容改为醒目的颜色
    public void tvMessagecoloe() {
        // Black replaces whatever colour the layout gives the message text.
        tvMessage.setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a listener is set.
        if (clickListenerInterface == null) {
            return;
        }
        // Only the two buttons register this listener, so the else branch is the right button.
        if (v.getId() == R.id.dialog_alert_left) {
            clickListenerInterface.doLeft();
        } else {
            clickListenerInterface.doRight();
        }
    }
}
