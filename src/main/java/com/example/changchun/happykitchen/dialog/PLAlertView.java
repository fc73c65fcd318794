/*
 * A two-button dialog with a text field, reusing the dialog_alert layout. It hides the message
 * view, shows the edit box, and uses message as the box's hint. Both button taps go to the
 * listener, the right one with the trimmed input. Neither button dismisses the dialog, so the
 * caller must do that.
 */
package com.example.changchun.happykitchen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;

/**
 * 填写文字的提示框：标题、输入框（message 为提示文字）、左右两个按钮，右键带回填写的文字
 */
public class PLAlertView extends Dialog implements View.OnClickListener {
    private EditText etText;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doLeft();

        void doRight(String text);
    }

    public PLAlertView(Context context, String title, String message, String buttonLeftText, String buttonRightText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        ((TextView) findViewById(R.id.dialog_alert_title)).setText(title);
        // The message view is hidden because message is shown as the input hint instead.
        findViewById(R.id.dialog_alert_message).setVisibility(View.GONE);
        etText = (EditText) findViewById(R.id.dialog_alert_edit);
        etText.setVisibility(View.VISIBLE);
        etText.setHint(message);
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

    @Override
    public void onClick(View v) {
        // Taps do nothing until setClicklistener is called.
        if (clickListenerInterface == null) {
            return;
        }
        // Only the two buttons have this listener, so every other id here is the right button.
        if (v.getId() == R.id.dialog_alert_left) {
            clickListenerInterface.doLeft();
        } else {
            // Trimmed, so input made only of spaces arrives as "".
            clickListenerInterface.doRight(etText.getText().toString().trim());
        }
    }
}
