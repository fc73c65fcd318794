/*
 * Builds a full-width dialog pinned to the bottom of the screen, whose option rows are added at
 * runtime. builder() must be called first, because it creates dialog and content; setCancelable,
 * setCanceledOnTouchOutside, addSheetItem and show all dereference them. Each addSheetItem appends
 * a centred 45dp row, preceded by a 1px divider from the second row on. Tapping a row calls the
 * listener with that row's 1-based number and then dismisses the dialog.
 */
package com.example.changchun.happykitchen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;

/**
 * 底部弹出的选项框：new ActionSheetDialog(context).builder()，addSheetItem 后 show
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout content;
    /**
     * Number of rows added so far; it supplies each row's which value and decides whether a
     * divider is needed.
     */
    private int count;

    public enum SheetItemColor {
        /**
         * The colour string is parsed with Color.parseColor when a row is created.
         */
        Blue("#0099ff");

        private String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_action_sheet);
        content = (LinearLayout) dialog.findViewById(R.id.dialog_action_sheet_content);
        dialog.findViewById(R.id.dialog_action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own drawables show; the window sits at
        // the bottom, full width and as tall as its rows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    // 选项序号 which 从 1 开始
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Pre-increment makes the first row 1 and the third row 3. builder() does not reset count,
        // so calling it again continues the numbering.
        final int which = ++count;
        if (which > 1) {
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#cccccc"));
            // The divider is one raw pixel tall, not one dp.
            content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView textView = new TextView(context);
        textView.setText(strItem);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor(color.color));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss; passing a null listener throws on tap.
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (45 * context.getResources().getDisplayMetrics().density)));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
