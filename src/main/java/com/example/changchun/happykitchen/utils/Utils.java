/*
 * Static helpers used across the app: image loading, random values for request parameters and file
 * names, a login check, parts of the current date, app version lookup and sharing of the download
 * page. The random values share one Random. The login check and the invite text read
 * PreferenceUtil, so those two need it initialised.
 */
package com.example.changchun.happykitchen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class Utils {
    private static final String SHARE_URL = "http://www.kitchen-app.example/download.html";//App下载页
    private static Random random = new Random();

    // 加载网络图片
    public static void BJSloadImg(Context context, String url, ImageView imageView) {
        // Universal Image Loader needs its singleton configured before this can display anything.
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    // 随机数，接口参数防缓存
    public static int getrandom() {
        // Gives a value from 0 to 99,999,999 inclusive.
        return random.nextInt(100000000);
    }

    // 随机字符串，拼文件名
    public static String getstringrandom() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Four picks from 36 characters give 36^4 = 1,679,616 possible strings, e.g. k3a9, so
            // two names can repeat.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // 是否已登录
    public static boolean isLogin() {
        // Logged in means a non-empty USER_ID; a missing key counts as logged out.
        return !PreferenceUtil.getString("USER_ID", "").equals("");
    }

    // 当前年 yyyy
    public static String getCurrentDate() {
        // Each call builds a new formatter that uses the device's default time zone and locale.
        return new SimpleDateFormat("yyyy").format(new Date());
    }

    // 当前时间 yyyy-MM-dd HH:mm:ss
    public static String getCurrentDate2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // 当前月 MM
    public static String getCurrentDate_MM() {
        return new SimpleDateFormat("MM").format(new Date());
    }

    // 当前日 dd
    public static String getCurrentDate_dd() {
        return new SimpleDateFormat("dd").format(new Date());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 here and the empty string below are the fallbacks when the package info cannot be
            // found.
            return 0;
        }
    }

    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 分享App（平台由用户选择）
    public static void showShare(Context context) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("快乐厨房");
        oks.setTitleUrl(SHARE_URL);
        oks.setText("快乐厨房，好吃不贵，快来下载吧！");
        oks.setUrl(SHARE_URL);
        oks.show(context);
    }

    // 分享App到指定平台，带上邀请码
    public static void showShareapp(String platform, Context context) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(platform);
        oks.setTitle("快乐厨房");
        oks.setTitleUrl(SHARE_URL);
        // A missing USERNAME or YQM leaves that part of the text empty instead of failing.
        oks.setText("我是 " + PreferenceUtil.getString("USERNAME", "") + " 邀请码 " + PreferenceUtil.getString("YQM", ""));
        oks.setUrl(SHARE_URL);
        oks.show(context);
    }
}
