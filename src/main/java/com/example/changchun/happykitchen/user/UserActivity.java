/*
 * Shows the signed-in user's avatar, nickname and phone from PreferenceUtil and lets the user
 * change the first two or log out. A nickname change comes back through onActivityResult from
 * UpdataTextActivity. A new avatar is picked into Bimp.drr by SecondPicActivity and noticed in
 * onResume, which compresses and uploads it. Both paths end in base_memberchange, which sends nick
 * and avatar together and, on success, writes them back to preferences and redraws the screen.
 * Logout blanks the stored profile and reloads the cart.
 */
package com.example.changchun.happykitchen.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.img.SecondPicActivity;
import com.example.changchun.happykitchen.utils.Bimp;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.CircularImage;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class UserActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_user_back)
    RelativeLayout activity_user_back;
    @ViewInject(R.id.activity_user_headpic_rl)
    RelativeLayout activity_user_headpic_rl;
    @ViewInject(R.id.activity_user_headpic)
    CircularImage activity_user_headpic;
    @ViewInject(R.id.activity_user_nick_rl)
    RelativeLayout activity_user_nick_rl;
    @ViewInject(R.id.activity_user_nick)
    TextView activity_user_nick;
    @ViewInject(R.id.activity_user_phone)
    TextView activity_user_phone;
    @ViewInject(R.id.activity_user_exit)
    TextView activity_user_exit;
    /**
     * Progress dialog shared by the upload and the profile-change requests.
     */
    HttpDialog dia;

    /**
     * Injection has to follow setContentView, and the profile is shown straight from stored
     * preferences, with no request made on opening.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ViewUtils.inject(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        activity_user_back.setOnClickListener(this);
        activity_user_headpic_rl.setOnClickListener(this);
        activity_user_nick_rl.setOnClickListener(this);
        activity_user_exit.setOnClickListener(this);
        upUser();
    }

    /**
     * Fills the three views from preferences. It runs at start and again after a successful
     * change, so stored values are what the screen shows.
     */
    private void upUser() {
        Utils.BJSloadImg(this, PreferenceUtil.getString("AVATAR", ""), activity_user_headpic);
        activity_user_nick.setText(PreferenceUtil.getString("USERNAME", "未命名"));
        activity_user_phone.setText(PreferenceUtil.getString("PHONE", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_user_back:
                finish();
                break;
            case R.id.activity_user_headpic_rl://修改头像
                // Clears old picks so that onResume sees only a photo chosen in this visit;
                // MaxPhotoNum 1 limits the picker to one image.
                Bimp.drr.clear();
                startActivity(new Intent(this, SecondPicActivity.class).putExtra("MaxPhotoNum", 1));
                break;
            case R.id.activity_user_nick_rl://修改昵称
                // Request code 1 is what onActivityResult checks for; the current nickname is
                // passed in for editing.
                startActivityForResult(new Intent(this, UpdataTextActivity.class)
                        .putExtra("text", PreferenceUtil.getString("USERNAME", ""))
                        .putExtra("title", "修改昵称"), 1);
                break;
            case R.id.activity_user_exit://退出登录
                final UIAlertView delDialog = new UIAlertView(this, "温馨提示", "是否退出登录？", "取消", "确定");
                delDialog.show();
                delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                    @Override
                    public void doLeft() {
                        delDialog.dismiss();
                    }

                    @Override
                    public void doRight() {
                        delDialog.dismiss();
                        // Logging out overwrites the stored profile with blanks and sets VIP to
                        // "0".
                        PreferenceUtil.putString("USER_ID", "");
                        PreferenceUtil.putString("PHONE", "");
                        PreferenceUtil.putString("USERNAME", "");
                        PreferenceUtil.putString("AVATAR", "");
                        PreferenceUtil.putString("VIP", "0");
                        PreferenceUtil.putString("YQM", "");
                        // Reloads the cart for the logged-out state before closing this screen.
                        MyApplication.base_shopcargetlist();
                        ToastUtil.showContent(UserActivity.this, "已退出登录");
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 1 and data present is used; the stored avatar is sent
        // unchanged with the new name.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            base_memberchange(data.getStringExtra("newname"), PreferenceUtil.getString("AVATAR", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //相册选中的头像
        if (Bimp.drr.size() != 0) {
            String path = Bimp.drr.get(0);
            // The pick is cleared before uploading, so later resumes do not upload the same photo
            // again.
            Bimp.drr.clear();
            try {
                // The picked file is compressed and saved as head.jpg in the app cache directory,
                // so each upload writes to the same file. Any exception on the way shows a failure
                // toast and nothing is sent.
                base_uploadimg(Bimp.saveFile(Bimp.compressImageFromFile(path), getCacheDir().getPath(), "head.jpg"));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showContent(UserActivity.this, "头像上传失败");
            }
        }
    }

    /**
     * 上传头像
     */
    private void base_uploadimg(File file) {
        // Sends the image file and a random Ziang value as a POST body.
        dia.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("IMAGES ", file);
        params.addBodyParameter("Ziang", Utils.getrandom() + "");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, MouthpieceUrl.base_uploadimg, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.e("ZiangS---上传头像", info.result);
                // Dismissed before parsing because base_memberchange, called on success, shows the
                // dialog again.
                dia.dismiss();
                try {
                    JSONObject js = new JSONObject(info.result);
                    if ("200".equals(js.getString("status"))) {
                        // Keeps the stored nickname and pairs it with the image url returned in
                        // data.
                        base_memberchange(PreferenceUtil.getString("USERNAME", ""), js.getJSONObject("data").getString("url"));
                    } else {
                        ToastUtil.showContent(UserActivity.this, js.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-上传头像", s);
                dia.dismiss();
            }
        });
    }

    /**
     * 修改会员资料
     */
    private void base_memberchange(final String nick, final String avatar) {
        // Every change sends memberid, nick and avatar together, so the caller passes the
        // unchanged value for the field it is not editing.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("nick", nick);
        params.addQueryStringParameter("avatar", avatar);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_memberchange, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---修改会员", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))) {
                        // Preferences change only after the server answers status "200", so a
                        // rejected change leaves the screen as it was.
                        PreferenceUtil.putString("USERNAME", nick);
                        PreferenceUtil.putString("AVATAR", avatar);
                        upUser();
                        ToastUtil.showContent(UserActivity.this, "修改成功！");
                    } else {
                        ToastUtil.showContent(UserActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other requests here, a parse error also tells the user.
                    ToastUtil.showContent(UserActivity.this, "请求异常，请稍后重试");
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-修改会员", s);
                dia.dismiss();
            }
        });
    }
}
