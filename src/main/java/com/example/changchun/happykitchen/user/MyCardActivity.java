/*
 * Shows a membership card screen drawn under a transparent status bar, fills in a day count taken
 * from the member's creation time, and opens a share sheet both on create and from the share
 * button. base_memberfind loads the member by the stored USER_ID and writes dateDiff(CREATED, now)
 * into the text view. The bottom sheet shows the username, invite code and today's date, and
 * offers share targets through Utils.showShareapp plus a copy-link option. A long press renders
 * the card layout to a JPEG in the external storage root and broadcasts it to the media scanner.
 * The sheet's buttons dismiss through the shared bottomInterPasswordDialog field.
 */
package com.example.changchun.happykitchen.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rey.material.app.BottomSheetDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Filled by ViewUtils.inject; it stays null until onCreate makes that call.
     */
    @ViewInject(R.id.about_we_back)
    RelativeLayout about_we_back;
    @ViewInject(R.id.about_we_share)
    RelativeLayout about_we_share;
    //判断剩余有效天数
    @ViewInject(R.id.activity_my_card_tv)
    TextView activity_my_card_tv;
    HttpDialog dia;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        ViewUtils.inject(this);
        dia = new HttpDialog(MyCardActivity.this);
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);

        Window window = getWindow();
        // A translucent status bar, a fully transparent status bar colour, and fitsSystemWindows
        // false on the root together let the layout draw beneath the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#00000000"));
        // android.R.id.content holds the inflated layout as its first child; the null check covers
        // an empty container.
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        if (rootView != null) {
            ViewCompat.setFitsSystemWindows(rootView, false);
        }
        about_we_back.setOnClickListener(this);
        about_we_share.setOnClickListener(this);
        // The member request and the share sheet start together, so the sheet opens without
        // waiting for the network.
        base_memberfind();
        showBottomDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_we_back://返回
                finish();
                break;
            case R.id.about_we_share:
                showBottomDialog();
                break;
        }
    }

    /*
 查询用户信息
  */
    private void base_memberfind() {
        RequestParams params = new RequestParams();
        // When no USER_ID is stored, the default "" sends an empty memberid.
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("Tovar", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_memberfind,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("TovarS---获取用户信息", response.result);
                        try {
                            JSONObject jsonObject=new JSONObject(response.result);
                            if ("200".equals(jsonObject.getString("status"))){
                                // Both CREATED and Utils.getCurrentDate2 must match "yyyy-MM-dd
                                // HH:mm:ss". For example, if CREATED is 36 hours before now,
                                // dateDiff returns 1.
                                activity_my_card_tv.setText(""+dateDiff(jsonObject.getJSONObject("data").getString("CREATED"), Utils.getCurrentDate2(),"yyyy-MM-dd HH:mm:ss"));
                            }
                        } catch (JSONException e) {
                            // A JSONException is only logged, and the text view keeps whatever
                            // text the layout gave it.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("TovarF-获取用户信息", msg);
                        // Only the network-failure path shows a toast here; a non-"200" status in
                        // onSuccess changes nothing.
                        ToastUtil.showContent(MyCardActivity.this,"请求异常，请稍后重试");
                    }
                });
    }

    /**
     * Parses both times with the given pattern and counts whole days as the millisecond difference
     * divided by 86,400,000. The hour, minute and second parts feed only the log line. Returns the
     * day count when it is 1 or more, and 1 when it is 0. Because long division truncates toward
     * zero, 0 covers any gap under one day, including a start up to a day after the end. It
     * returns 0 for larger negative gaps or a parse failure.
     */
    public long dateDiff(String startTime, String endTime, String format) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        // The product 86,400,000 is computed in int arithmetic and fits before it widens to long.
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long diff;
        long day = 0;
        try {
            // 获得两个时间的毫秒时间差异
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            // For a diff of 90,000,000 ms: day = 1, and the remainder 3,600,000 gives hour = 1,
            // min = 0, sec = 0.
            day = diff / nd;// 计算差多少天
            long hour = diff % nd / nh;// 计算差多少小时
            long min = diff % nd % nh / nm;// 计算差多少分钟
            long sec = diff % nd % nh % nm / ns;// 计算差多少秒//输出结果
            Log.e("Tovar", "时间相差：" + day + "天" + hour + "小时" + min + "分钟"
                    + sec + "秒。");
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        // Maps the raw day count so that anything under a full day still displays as 1.
        if(day>=1){
            return day;
        }else if (day==0){
            return 1;
        }
        return 0;

    }

    /**
     * 分享
     */
    public BottomSheetDialog bottomInterPasswordDialog;
    /**
     * The external storage root with a trailing slash; the card image is saved directly there, not
     * in a subfolder.
     */
    private String sdcardPathName = Environment.getExternalStorageDirectory() + "/";
    /**
     * Each call inflates a new view and builds a new BottomSheetDialog, then reassigns
     * bottomInterPasswordDialog. The listeners read that field when clicked, so they dismiss the
     * newest sheet.
     */
    private void showBottomDialog() {
        View bottomView = View.inflate(this,R.layout.activity_my_card_dialog, null);
        TextView activity_my_card_dialog_name = (TextView) bottomView.findViewById(R.id.activity_my_card_dialog_name);
        TextView activity_my_card_dialog_days = (TextView) bottomView.findViewById(R.id.activity_my_card_dialog_days);
        TextView activity_my_card_dialog_day01 = (TextView) bottomView.findViewById(R.id.activity_my_card_dialog_day01);
        TextView activity_my_card_dialog_day02 = (TextView) bottomView.findViewById(R.id.activity_my_card_dialog_day02);
        ImageView activity_my_card_dialog_close = (ImageView) bottomView.findViewById(R.id.activity_my_card_dialog_close);
        LinearLayout activity_my_card_dialog_ll = (LinearLayout) bottomView.findViewById(R.id.activity_my_card_dialog_ll);

        TextView mDeleteImage= (TextView) bottomView.findViewById(R.id.playvideo_add_close);
        LinearLayout mLinearWx= (LinearLayout) bottomView.findViewById(R.id.share_wx);
        LinearLayout mLinearQQ= (LinearLayout) bottomView.findViewById(R.id.share_qq);
        LinearLayout share_wb= (LinearLayout) bottomView.findViewById(R.id.share_wb);
        LinearLayout share_downapk= (LinearLayout) bottomView.findViewById(R.id.share_downapk);
        // Each share option passes its platform's NAME to Utils.showShareapp and then closes the
        // sheet.
        mLinearWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showShareapp(Wechat.NAME,MyCardActivity.this);
                bottomInterPasswordDialog.dismiss();
            }
        });
        mLinearQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showShareapp(QQ.NAME,MyCardActivity.this);
                bottomInterPasswordDialog.dismiss();
            }
        });
        share_downapk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies a fixed download link as plain text and closes the sheet.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText("http://www.kitchen-app.example/download.html");
                ToastUtil.showContent(MyCardActivity.this,"已复制到剪贴板！");
                bottomInterPasswordDialog.dismiss();
            }
        });
        share_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showShareapp(SinaWeibo.NAME,MyCardActivity.this);
                bottomInterPasswordDialog.dismiss();
            }
        });
        // Missing preferences default to "", so without a stored username or invite code those
        // slots are left blank in the sentence.
        activity_my_card_dialog_name.setText("我是 "+PreferenceUtil.getString("USERNAME","")+" 邀请码 "+PreferenceUtil.getString("YQM",""));
        // The first date line joins Utils.getCurrentDate and the month with "."; the day number
        // goes in a separate view below.
        activity_my_card_dialog_day01.setText(Utils.getCurrentDate()+"."+ Utils.getCurrentDate_MM());
        activity_my_card_dialog_day02.setText(""+ Utils.getCurrentDate_dd());
        activity_my_card_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomInterPasswordDialog.dismiss();
            }
        });
        // 长按监听
        activity_my_card_dialog_ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // 获取图像的bitmap
                Bitmap bitmap = Bitmap.createBitmap(activity_my_card_dialog_ll.getWidth(),
                        activity_my_card_dialog_ll.getHeight(), Bitmap.Config.ARGB_8888);
                // Renders the card layout at its current laid-out size. Bitmap.createBitmap throws
                // IllegalArgumentException for a zero width or height, so the sheet must be laid
                // out before a long press.
                Canvas canvas = new Canvas(bitmap);
                activity_my_card_dialog_ll.draw(canvas);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                if (bitmap != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // Every long press writes to the same workorder.jpg and overwrites the
                        // previous card. The scan broadcast makes the file visible to gallery
                        // apps.
                        Uri uri = Uri.fromFile(saveFile(bitmap, sdcardPathName,"workorder.jpg"));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        ToastUtil.showContent(MyCardActivity.this,"文件保存成功！");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("Tovar","出错了");
                    }
                }
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still run on release.
                return false;
            }
        });
        // The sheet is sized to MyApplication.screenHeight, animates in and out over 200 ms, and
        // can be cancelled by the user.
        bottomInterPasswordDialog = new BottomSheetDialog(this);
        bottomInterPasswordDialog.heightParam(MyApplication.screenHeight)
                .contentView(bottomView)
                .inDuration(200)
                .outDuration(200)
                .cancelable(true)
                .show();
    }

    /**
     * mkdir creates a single directory level and its result is ignored. If the folder still does
     * not exist, FileOutputStream throws FileNotFoundException, an IOException, to the caller. The
     * image is written as JPEG at quality 80, and the finally block closes the stream even when
     * compress or flush throws.
     */
    public static File saveFile(Bitmap bm, String sdcardPathName,String fileName) throws IOException {
        File dirFile = new File(sdcardPathName);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(sdcardPathName, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return myCaptureFile;
    }

}
