/*
 * Shows short toasts through one shared Toast, cancelling the previous one first.
 */
package com.example.changchun.happykitchen.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    // 提示文字，连续提示时只保留最新一条
    public static void showContent(Context context, String content) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the static toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        toast.show();
    }
}
