/*
 * Lets a user rate a delivered order: one rating and optional tags for the rider, plus a rating,
 * text and photos for each dish. onCreate reads the order id from the ORDER_ID extra and calls
 * base_orderfind, which fills datalist with one PJFOOD per dish and attaches PJOrderAdapter. Each
 * adapter row writes its rating, text and photo URLs back into its datalist entry, and the submit
 * handler later reads those entries. Photos come either from the camera and a crop step through
 * onActivityResult, or from SecondPicActivity through the static Bimp lists, which onResume, a
 * worker thread and the handler process in turn. Both routes end in SubmitHeadPic, which adds the
 * returned URL to the row in photoRow. Submitting sends the rider rating first and, only if that
 * request succeeds, sends one request per dish and closes the screen.
 */
package com.example.changchun.happykitchen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.bean.PJFOOD;
import com.example.changchun.happykitchen.dialog.ActionSheetDialog;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.img.ImagePagerActivity;
import com.example.changchun.happykitchen.img.SecondPicActivity;
import com.example.changchun.happykitchen.utils.Bimp;
import com.example.changchun.happykitchen.utils.FileUtils;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.NoScrollListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the back button, the three rider buttons, the seven
 * tags and the submit button registered in onCreate all go through the one onClick switch on view
 * id.
 */
public class PJOrderActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Shows one row per dish; its adapter is attached only inside a successful base_orderfind
     * response, so the list stays empty if that request fails.
     */
    @ViewInject(R.id.activity_pjorder_lv)
    NoScrollListView activity_pjorder_lv;

    /**
     * Filled from the QSAVATAR field of the order response.
     */
    @ViewInject(R.id.activity_pjorder_pic)
    ImageView activity_pjorder_pic;

    /**
     * Filled from the QSNAME field of the order response.
     */
    @ViewInject(R.id.activity_pjorder_username)
    TextView activity_pjorder_username;

    @ViewInject(R.id.activity_pjorder_back)
    RelativeLayout activity_pjorder_back;

    /**
     * First of three rider rating buttons; the chosen one is stored in qspj as 0, 1 or 2 and shown
     * with the "hui" drawable and orange text.
     */
    @ViewInject(R.id.activity_pjorder_qspj_01)
    TextView activity_pjorder_qspj_01;

    @ViewInject(R.id.activity_pjorder_qspj_02)
    TextView activity_pjorder_qspj_02;

    @ViewInject(R.id.activity_pjorder_qspj_03)
    TextView activity_pjorder_qspj_03;

    /**
     * First of seven toggle tags; each one is paired with the qspj_0N flag of the same number,
     * which onClick flips on every tap.
     */
    @ViewInject(R.id.activity_pjorder_qspj_01txt)
    TextView activity_pjorder_qspj_01txt;

    @ViewInject(R.id.activity_pjorder_qspj_02txt)
    TextView activity_pjorder_qspj_02txt;

    @ViewInject(R.id.activity_pjorder_qspj_03txt)
    TextView activity_pjorder_qspj_03txt;

    @ViewInject(R.id.activity_pjorder_qspj_04txt)
    TextView activity_pjorder_qspj_04txt;

    @ViewInject(R.id.activity_pjorder_qspj_05txt)
    TextView activity_pjorder_qspj_05txt;

    @ViewInject(R.id.activity_pjorder_qspj_06txt)
    TextView activity_pjorder_qspj_06txt;

    @ViewInject(R.id.activity_pjorder_qspj_07txt)
    TextView activity_pjorder_qspj_07txt;

    /**
     * Starts submission; the rider request must return status "200" before any dish request is
     * sent.
     */
    @ViewInject(R.id.activity_pjorder_pjsubmit)
    TextView activity_pjorder_pjsubmit;

    /**
     * Created once with the activity; it reads PJOrderActivity.this.datalist on every call, so it
     * picks up the list that base_orderfind replaces without being rebuilt.
     */
    PJOrderAdapter pjorderadapter = new PJOrderAdapter();

    /**
     * One entry per dish, in server order; the dish fields are the only dish data the submit path
     * reads, and adapter row i always maps to entry i.
     */
    List<PJFOOD> datalist;

    /**
     * Rebuilt by init_upload_image_Dialog on every add-photo tap, so items are never added twice
     * to one sheet.
     */
    private ActionSheetDialog actionSheetDialog;

    /**
     * Busy dialog shown before each request and dismissed in both the success and failure
     * callbacks of that request.
     */
    HttpDialog dia;

    // 系统相机
    public static final int PHOTO_REQUEST_CAREMA = 1;
    // 裁剪结果
    public static final int CROP_PHOTO = 2;
    // 系统相册
    public static final int PHOTO_REQUEST_GALLERY = 3;
    // 裁剪完成
    public static final int PHOTO_REQUEST_CUT = 4;
    // 调用照相机返回图片文件
    private File imageFile;
    // 裁剪图片存放Uri
    private Uri imageUri;


    //文件存储
    private String sdcardPathName = Environment.getExternalStorageDirectory() + "/slwx/";

    /**
     * Row index set by the add-photo tap; SubmitHeadPic reads it when the upload response arrives,
     * not when the upload starts.
     */
    int photoRow = 0;

    /**
     * One flag per rider tag; when a submission is built, the labels of the flags that are true
     * are joined in the order 01 to 07.
     */
    boolean qspj_01 = false;
    boolean qspj_02 = false;
    boolean qspj_03 = false;
    boolean qspj_04 = false;
    boolean qspj_05 = false;
    boolean qspj_06 = false;
    boolean qspj_07 = false;

    /**
     * Icon pairs shared by the header buttons and every adapter row; the "hui" variant marks the
     * selected button and the plain one marks the others.
     */
    Drawable pj01;
    Drawable pj01hui;
    Drawable pj02;
    Drawable pj02hui;
    Drawable pj03;
    Drawable pj03hui;

    //送餐服务评价
    int qspj = 0;

    /**
     * setStatusBarColor below needs API 21, hence the LOLLIPOP requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjorder);

        // Must run before any annotated field is used; until then every @ViewInject field is null.
        ViewUtils.inject(this);

        // Starts empty rather than null, so submitting before the order loads sends no dish
        // requests instead of throwing.
        datalist = new ArrayList<>();

        dia=new HttpDialog(this);
        // Zero dim keeps the screen behind the busy dialog undarkened, and outside touches cannot
        // dismiss it while a request runs.
        dia.getWindow().setDimAmount(0.0f);
        dia.setCanceledOnTouchOutside(false);

        // setCompoundDrawables draws a drawable within its own bounds, so each icon gets bounds
        // equal to its intrinsic size here; without them it would draw with zero size.
        pj01 = getResources().getDrawable(R.mipmap.cha1);
        pj01.setBounds(0, 0, pj01.getIntrinsicWidth(), pj01.getIntrinsicHeight());
        pj01hui = getResources().getDrawable(R.mipmap.cha2);
        pj01hui.setBounds(0, 0, pj01hui.getIntrinsicWidth(), pj01hui.getIntrinsicHeight());
        pj02 = getResources().getDrawable(R.mipmap.yiban);
        pj02.setBounds(0, 0, pj02.getIntrinsicWidth(), pj02.getIntrinsicHeight());
        pj02hui = getResources().getDrawable(R.mipmap.yiban2);
        pj02hui.setBounds(0, 0, pj02hui.getIntrinsicWidth(), pj02hui.getIntrinsicHeight());
        pj03 = getResources().getDrawable(R.mipmap.hao1);
        pj03.setBounds(0, 0, pj03.getIntrinsicWidth(), pj03.getIntrinsicHeight());
        pj03hui = getResources().getDrawable(R.mipmap.hao2);
        pj03hui.setBounds(0, 0, pj03hui.getIntrinsicWidth(), pj03hui.getIntrinsicHeight());


        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds
        // itself, so this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        activity_pjorder_back.setOnClickListener(this);
        activity_pjorder_qspj_01.setOnClickListener(this);
        activity_pjorder_qspj_02.setOnClickListener(this);
        activity_pjorder_qspj_03.setOnClickListener(this);

        activity_pjorder_qspj_01txt.setOnClickListener(this);
        activity_pjorder_qspj_02txt.setOnClickListener(this);
        activity_pjorder_qspj_03txt.setOnClickListener(this);
        activity_pjorder_qspj_04txt.setOnClickListener(this);
        activity_pjorder_qspj_05txt.setOnClickListener(this);
        activity_pjorder_qspj_06txt.setOnClickListener(this);
        activity_pjorder_qspj_07txt.setOnClickListener(this);

        activity_pjorder_pjsubmit.setOnClickListener(this);

        // The same ORDER_ID extra is read again in base_commentcreatorder when the rider rating is
        // sent.
        base_orderfind(getIntent().getStringExtra("ORDER_ID"));
    }

    @Override
    public void onClick(View view) {
        // Stays null when no tag is selected, and is sent that way as the pinglun parameter.
        String pjfs = null;
        switch (view.getId()){
            case R.id.activity_pjorder_back:
                finish();
                break;
            // Only the chosen button gets orange text and its "hui" icon; the other two are reset,
            // so exactly one header button looks selected after any tap.
            case R.id.activity_pjorder_qspj_01:
                qspj = 0;
                activity_pjorder_qspj_01.setTextColor(Color.parseColor("#ff9900"));
                activity_pjorder_qspj_02.setTextColor(Color.parseColor("#9e9e9e"));
                activity_pjorder_qspj_03.setTextColor(Color.parseColor("#9e9e9e"));

                activity_pjorder_qspj_01.setCompoundDrawables(null, pj01hui, null, null);
                activity_pjorder_qspj_02.setCompoundDrawables(null, pj02, null, null);
                activity_pjorder_qspj_03.setCompoundDrawables(null, pj03, null, null);
                break;
            case R.id.activity_pjorder_qspj_02:
                qspj = 1;
                activity_pjorder_qspj_02.setTextColor(Color.parseColor("#ff9900"));
                activity_pjorder_qspj_01.setTextColor(Color.parseColor("#9e9e9e"));
                activity_pjorder_qspj_03.setTextColor(Color.parseColor("#9e9e9e"));

                activity_pjorder_qspj_01.setCompoundDrawables(null, pj01, null, null);
                activity_pjorder_qspj_02.setCompoundDrawables(null, pj02hui, null, null);
                activity_pjorder_qspj_03.setCompoundDrawables(null, pj03, null, null);
                break;
            case R.id.activity_pjorder_qspj_03:
                qspj = 2;
                activity_pjorder_qspj_03.setTextColor(Color.parseColor("#ff9900"));
                activity_pjorder_qspj_01.setTextColor(Color.parseColor("#9e9e9e"));
                activity_pjorder_qspj_02.setTextColor(Color.parseColor("#9e9e9e"));

                activity_pjorder_qspj_01.setCompoundDrawables(null, pj01, null, null);
                activity_pjorder_qspj_02.setCompoundDrawables(null, pj02, null, null);
                activity_pjorder_qspj_03.setCompoundDrawables(null, pj03hui, null, null);
                break;
            // Each tag toggles independently: a selected tag goes back to grey text and the black
            // outline, an unselected one turns orange with the orange outline.
            case R.id.activity_pjorder_qspj_01txt:
                if (qspj_01){
                    activity_pjorder_qspj_01txt.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_pjorder_qspj_01txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    qspj_01 = false;
                }else {
                    activity_pjorder_qspj_01txt.setTextColor(Color.parseColor("#ff9900"));
                    activity_pjorder_qspj_01txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_orange);
                    qspj_01 = true;
                }
                break;
            case R.id.activity_pjorder_qspj_02txt:
                if (qspj_02){
                    activity_pjorder_qspj_02txt.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_pjorder_qspj_02txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    qspj_02 = false;
                }else {
                    activity_pjorder_qspj_02txt.setTextColor(Color.parseColor("#ff9900"));
                    activity_pjorder_qspj_02txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_orange);
                    qspj_02 = true;
                }
                break;
            case R.id.activity_pjorder_qspj_03txt:
                if (qspj_03){
                    activity_pjorder_qspj_03txt.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_pjorder_qspj_03txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    qspj_03 = false;
                }else {
                    activity_pjorder_qspj_03txt.setTextColor(Color.parseColor("#ff9900"));
                    activity_pjorder_qspj_03txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_orange);
                    qspj_03 = true;
                }
                break;
            case R.id.activity_pjorder_qspj_04txt:
                if (qspj_04){
                    activity_pjorder_qspj_04txt.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_pjorder_qspj_04txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    qspj_04 = false;
                }else {
                    activity_pjorder_qspj_04txt.setTextColor(Color.parseColor("#ff9900"));
                    activity_pjorder_qspj_04txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_orange);
                    qspj_04 = true;
                }
                break;
            case R.id.activity_pjorder_qspj_05txt:
                if (qspj_05){
                    activity_pjorder_qspj_05txt.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_pjorder_qspj_05txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    qspj_05 = false;
                }else {
                    activity_pjorder_qspj_05txt.setTextColor(Color.parseColor("#ff9900"));
                    activity_pjorder_qspj_05txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_orange);
                    qspj_05 = true;
                }
                break;
            case R.id.activity_pjorder_qspj_06txt:
                if (qspj_06){
                    activity_pjorder_qspj_06txt.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_pjorder_qspj_06txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    qspj_06 = false;
                }else {
                    activity_pjorder_qspj_06txt.setTextColor(Color.parseColor("#ff9900"));
                    activity_pjorder_qspj_06txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_orange);
                    qspj_06 = true;
                }
                break;
            case R.id.activity_pjorder_qspj_07txt:
                if (qspj_07){
                    activity_pjorder_qspj_07txt.setTextColor(Color.parseColor("#9e9e9e"));
                    activity_pjorder_qspj_07txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_black);
                    qspj_07 = false;
                }else {
                    activity_pjorder_qspj_07txt.setTextColor(Color.parseColor("#ff9900"));
                    activity_pjorder_qspj_07txt.setBackgroundResource(R.drawable.button_shape_half_white_cricle_shank_orange);
                    qspj_07 = true;
                }
                break;
            // The score sent differs from qspj: button 01 (qspj 0) sends 2, button 02 (qspj 1)
            // sends 0, and button 03 (qspj 2) sends 1, the same codes the adapter stores in PJFS.
            // If no header button was tapped, qspj is still 0, so the score is 2.
            case R.id.activity_pjorder_pjsubmit:
                int zt = 0;
                if (qspj == 0){
                    zt = 2;
                }
                if (qspj == 1){
                    zt = 0;
                }
                if (qspj == 2){
                    zt = 1;
                }
                // Labels are appended in tag order with a comma only between items; for example,
                // with tags 01 and 04 selected the result is "送餐快,准时送达".
                if (qspj_01){
                    pjfs = "送餐快";
                }
                if (qspj_02){
                    if (pjfs == null){
                        pjfs = "餐品完好";
                    }else {
                        pjfs = pjfs+",餐品完好";
                    }
                }
                if (qspj_03){
                    if (pjfs == null){
                        pjfs = "有耐心";
                    }else {
                        pjfs = pjfs+",有耐心";
                    }
                }
                if (qspj_04){
                    if (pjfs == null){
                        pjfs = "准时送达";
                    }else {
                        pjfs = pjfs+",准时送达";
                    }
                }
                if (qspj_05){
                    if (pjfs == null){
                        pjfs = "衣着整洁";
                    }else {
                        pjfs = pjfs+",衣着整洁";
                    }
                }
                if (qspj_06){
                    if (pjfs == null){
                        pjfs = "穿着专业";
                    }else {
                        pjfs = pjfs+",穿着专业";
                    }
                }
                if (qspj_07){
                    if (pjfs == null){
                        pjfs = "服务态度好";
                    }else {
                        pjfs = pjfs+",服务态度好";
                    }
                }
                // The score goes out as a string, for example "2" for qspj 0.
                base_commentcreatorder(zt+"",pjfs);
                break;
        }
    }

    /**
     * Opens the full-screen pager on the list passed in, starting at the given index.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        //加载一个imagePage集合给图片浏览用
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Loads the order details: on status "200" it fills the rider header and rebuilds datalist
     * from the DISHS array; any other status leaves the screen unchanged apart from hiding the
     * dialog.
     */
    private void base_orderfind(String orderid){
        Log.e("Xiaoming",orderid+"");
        dia.show();
        RequestParams params = new RequestParams();
        // A null order id becomes the text "null" through the string concatenation, so the request
        // is still sent.
        params.addQueryStringParameter("orderid", orderid+"");
        // Each request carries a fresh value from Utils.getrandom under this key.
        params.addQueryStringParameter("Xiaoming",Utils.getrandom()+"");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_orderfind, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.e("XiaomingS---订单详情",""+info.result);
                try {
                    JSONObject js = new JSONObject(info.result);
                    if ("200".equals(js.getString("status"))) {
                        Utils.BJSloadImg(PJOrderActivity.this,js.getJSONObject("data").getString("QSAVATAR"),
                                activity_pjorder_pic);
                        activity_pjorder_username.setText(js.getJSONObject("data").getString("QSNAME"));
                        // Replaced rather than cleared, so entries from an earlier response are
                        // dropped along with any ratings stored in them.
                        datalist = new ArrayList<>();
                        // A missing TITLE, SHOPCAR_ID or IMAGE on any dish throws JSONException;
                        // the loop stops there and the adapter is never attached.
                        for (int i=0;i<js.getJSONObject("data").getJSONArray("DISHS").length();i++){
                            PJFOOD pjfood = new PJFOOD();
                            pjfood.DISHNAME = js.getJSONObject("data").getJSONArray("DISHS").getJSONObject(i).getString("TITLE");
                            pjfood.DISHID = js.getJSONObject("data").getJSONArray("DISHS").getJSONObject(i).getString("SHOPCAR_ID");
                            pjfood.DISHIMG = js.getJSONObject("data").getJSONArray("DISHS").getJSONObject(i).getString("IMAGE");
                            datalist.add(pjfood);
                            Log.e("Xiaoming",i+"--"+js.getJSONObject("data").getJSONArray("DISHS").length());
                        }
                        // Attached only after every dish has been added, so the first layout pass
                        // sees the full list.
                        activity_pjorder_lv.setAdapter(pjorderadapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog is hidden even when the response is not
                // valid JSON.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("XiaomingF-订单详情",s);
                dia.dismiss();
            }
        });
    }

    /**
     * Offers two photo sources for the row in photoRow: the camera followed by cropping, or the
     * SecondPicActivity picker.
     */
    private void init_upload_image_Dialog() {
        actionSheetDialog = new ActionSheetDialog(this).builder();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("相机",
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        camera();
                    }
                });

        actionSheetDialog.addSheetItem("相册",
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Resets the shared Bimp state before opening the picker, so onResume
                        // processes only what this pick adds.
                        Bimp.drr.clear();
                        Bimp.bmp.clear();
                        Bimp.max = 0;
                        Bimp.act_bool = true;
                        FileUtils.deleteDir();
                        Intent intent = new Intent(PJOrderActivity.this,SecondPicActivity.class);
                        // Limits the picker to one photo per pick, which matches the handler
                        // uploading only the first bitmap.
                        intent.putExtra("MaxPhotoNum",1);
                        startActivity(intent);
                    }
                });
        actionSheetDialog.show();
    }

    public void camera() {
        File fileDir = new File(sdcardPathName);
        if (!fileDir.exists()) {
            // mkdir creates only the last directory level and its result is not checked; the
            // capture then writes to head.jpg inside it.
            fileDir.mkdir();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的存储路径
        imageFile = new File(sdcardPathName, "head.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(imageFile));
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST_CAREMA:
                // On success the camera has written its image to imageFile through EXTRA_OUTPUT,
                // so that file is handed to the crop step.
                if (resultCode == RESULT_OK)
                    crop(Uri.fromFile(imageFile));
                break;
            case CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // Checks only that data is non-null, not resultCode, before cropping the chosen
                // image's Uri.
                if (data != null)
                    crop(data.getData());
                break;

            case PHOTO_REQUEST_CUT:
                // Uploads the file the crop step wrote through EXTRA_OUTPUT; the path is built
                // again here and matches the one in crop.
                if (resultCode == RESULT_OK)
                    SubmitHeadPic(new File(sdcardPathName + "head.jpg"));
                break;
        }
    }

    /**
     * Asks a crop activity for a square 250x250 JPEG of the given image, written to head.jpg, and
     * returns through PHOTO_REQUEST_CUT.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale",true);
        // Same path as the camera output, so after a camera capture the crop result overwrites the
        // original photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(sdcardPathName + "head.jpg")));
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // A second putExtra with the same key replaces the first; CompressFormat.JPEG.toString()
        // is the enum name "JPEG", so the value stays the same.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Uploads one image file as multipart POST; on status "200" the returned data.url joins the
     * image list of row photoRow and the list redraws.
     */
    private void SubmitHeadPic(File file){
        dia.show();
        RequestParams params = new RequestParams();
        // The body field name is sent exactly as written, trailing space included.
        params.addBodyParameter("IMAGES ",file);
        params.addBodyParameter("Xiaoming",Utils.getrandom()+"");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, MouthpieceUrl.base_uploadimg, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.e("XiaomingS---上传头像",info.result);
                try {
                    JSONObject js = new JSONObject(info.result);
                    if ("200".equals(js.getString("status"))) {
                        // Uses photoRow as it stands when the response arrives; a second upload
                        // started before this one returns can change it.
                        datalist.get(photoRow).imglist.add(js.getJSONObject("data").getString("url"));
                        pjorderadapter.notifyDataSetChanged();
                    }
                    else {
                        // A non-200 response shows the server's msg and leaves the row's images
                        // unchanged.
                        ToastUtil.showContent(PJOrderActivity.this,js.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("XiaomingF-上传头像",s);
                dia.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty Bimp.drr means the picker returned paths, so they are processed on resume.
        if (Bimp.drr.size() != 0){
            loading();
        }
    }

    /**
     * Worker thread that compresses each picked path from index Bimp.max up to the end of
     * Bimp.drr, stores the bitmap in Bimp.bmp, saves a copy through FileUtils, and signals the
     * handler.
     */
    public void loading() {
        new Thread(new Runnable() {
            public  void run() {
                // The lock is taken again on each pass of the loop, so the handler, which locks
                // the same list, can run between two images.
                while (true) synchronized (Bimp.drr) {  //与handler轮流读写Bimp的列表
                    if (Bimp.max != Bimp.drr.size()) {
                        try {
                            // Bimp.max is the index of the next unprocessed path and only grows
                            // here, until the handler resets it.
                            String path = Bimp.drr.get(Bimp.max);
                            System.out.println(path);
                            Bitmap bm = Bimp.compressImageFromFile(path);

                            Bimp.bmp.add(bm);
                            // Saved under the file name without its folder and extension, for
                            // example "/sdcard/DCIM/IMG_1.jpg" becomes "IMG_1". A path whose last
                            // "." comes before its last "/" makes substring throw, and the catch
                            // skips that path.
                            String newStr = path.substring(
                                    path.lastIndexOf("/") + 1,
                                    path.lastIndexOf("."));
                            FileUtils.saveBitmap(bm, ""+newStr);


                            // Advanced before the handler is signalled, so if the handler clears
                            // the lists, the next pass sees max 0 equal to size 0 and ends.
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            //读不出或存不下的图片跳过，不再重试
                            Bimp.max += 1;
                            e.printStackTrace();
                        }
                    } else {
                        // Sent once the loop is done, so the handler always gets at least one
                        // message even if every path failed.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }
        }).start();
    }
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and SubmitHeadPic can show the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // For one picked path, the worker adds bmp[0] and sends message 1; this branch
                    // uploads it and clears all Bimp state. The final message from the worker then
                    // finds bmp empty and does nothing, so exactly one upload happens.
                    if (Bimp.bmp.size() != 0) synchronized (Bimp.drr) {
                        try {
                            // The first bitmap is saved under a name built from four
                            // Utils.getstringrandom values plus ".jpg", and the returned file is
                            // uploaded.
                            SubmitHeadPic(Bimp.saveFile(Bimp.bmp.get(0), sdcardPathName,Utils.getstringrandom()
                                    +Utils.getstringrandom()+Utils.getstringrandom()+Utils.getstringrandom()+".jpg"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Clearing under the lock ends the worker as well, because its next check
                        // finds max and size both 0.
                        Bimp.drr.clear();
                        Bimp.bmp.clear();
                        Bimp.max = 0;
                        Bimp.act_bool = true;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //评价骑手
    private void base_commentcreatorder(String score,String pinglun){
        // Sends the rider score and tag text, and only on status "200" sends the per-dish comments
        // and closes the screen.
        dia.show();
        RequestParams params = new RequestParams();
        // Reads the order id from the launching intent again rather than from anything the order
        // response returned.
        params.addQueryStringParameter("orderid",getIntent().getStringExtra("ORDER_ID"));
        params.addQueryStringParameter("score", score);
        params.addQueryStringParameter("pinglun",pinglun);
        params.addQueryStringParameter("Xiaoming",Utils.getrandom()+"");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_commentcreatorder, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.e("XiaomingS---评价骑手",info.result);
                try {
                    JSONObject js = new JSONObject(info.result);
                    if ("200".equals(js.getString("status"))) {
                        // One base_commentcreat call per dish, fired one after another without
                        // waiting for replies.
                        for (int i=0;i<datalist.size();i++){
                            // The image URLs are joined with commas, for example ["u1","u2"] gives
                            // "u1,u2", and an empty list sends "".
                            String image = "";
                            for (int x=0;x<datalist.get(i).imglist.size();x++){
                                if (image.equals("")){
                                    image = datalist.get(i).imglist.get(x);
                                }
                                else {
                                    image = image+","+datalist.get(i).imglist.get(x);
                                }
                            }
                            // PJFS is turned into text with +"", so the numeric code 0, 1 or 2 is
                            // sent as the type.
                            base_commentcreat(datalist.get(i).DISHID,datalist.get(i).DISHTEXT,
                                    datalist.get(i).PJFS+"",image);
                        }
                        ToastUtil.showContent(PJOrderActivity.this,"评论成功！");
                        // Finishes right after starting the dish requests, so their callbacks run
                        // after the screen has closed.
                        finish();
                    } else {
                        // A rejected rider rating keeps the screen open, and nothing is sent for
                        // the dishes.
                        ToastUtil.showContent(PJOrderActivity.this, js.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("XiaomingF-评价骑手",s);
                dia.dismiss();
            }
        });
    }

    //评论菜品
    private void base_commentcreat(String shopcarid,String text,String type,String imge){
        // Sends one dish's text, rating code and comma-joined image URLs under its SHOPCAR_ID
        // value.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("shopcarid", shopcarid);
        params.addQueryStringParameter("text",text);
        params.addQueryStringParameter("type",type);
        params.addQueryStringParameter("image",imge);
        params.addQueryStringParameter("Xiaoming",Utils.getrandom()+"");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_commentcreat, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.e("XiaomingS---评价菜品",info.result);
                try {
                    JSONObject js = new JSONObject(info.result);
                    // A success is silent; only a non-200 status shows the server's msg.
                    if (!"200".equals(js.getString("status"))) {
                        ToastUtil.showContent(PJOrderActivity.this, js.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("XiaomingF-评价菜品",s);
                dia.dismiss();
            }
        });
    }

    /**
     * Builds one row per datalist entry and keeps every choice in that entry, because the row
     * views themselves are rebuilt on each call.
     */
    class PJOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field each time, so a replaced list is used at the next redraw.
            return PJOrderActivity.this.datalist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh view on every call and ignores the recycled view, so old listeners
            // never linger; the selected rating and typed text are restored below from datalist.
            View v = View.inflate(PJOrderActivity.this,R.layout.pjorderadapter_item,null);
            final ImageView iv = (ImageView)v.findViewById(R.id.pjorderadapter_item_pic);
            final TextView username = (TextView)v.findViewById(R.id.pjorderadapter_item_username);
            final TextView pj01 = (TextView)v.findViewById(R.id.pjorderadapter_item_pjc01);
            final TextView pj02 = (TextView)v.findViewById(R.id.pjorderadapter_item_pjc02);
            final TextView pj03 = (TextView)v.findViewById(R.id.pjorderadapter_item_pjc03);
            final EditText et = (EditText)v.findViewById(R.id.activity_pjorder_et);
            final ImageView addimg = (ImageView)v.findViewById(R.id.activity_pjorder_addimg);

            LinearLayout ll = (LinearLayout)v.findViewById(R.id.activity_pjorder_addimg_LL);
            // Clears the photo strip before rebuilding it from the row's current image list.
            ll.removeAllViews();
            for (int x=0;x<PJOrderActivity.this.datalist.get(i).imglist.size();x++){
                ImageView imageView = new ImageView(PJOrderActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Utils.BJSloadImg(PJOrderActivity.this,PJOrderActivity.this.datalist.get(i).imglist.get(x),imageView);
                // The view is added before its layout params are read, because addView gives it
                // LinearLayout params that the cast below relies on.
                ll.addView(imageView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Fixed pixel sizes, not dp: each thumbnail is 160 by 160 with a 30 pixel left
                // margin.
                params.width = 160;
                params.height = 160;
                params.leftMargin = 30;
                imageView.setLayoutParams(params);
                // Final copy of x so each click listener opens the pager at its own thumbnail.
                final int postiion = x;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PJOrderActivity.this.imageBrower(postiion,PJOrderActivity.this.datalist.get(i).imglist);
                    }
                });
            }
            // Hides the add button once the row holds six images; the button is the only way to
            // start a new upload for the row.
            if (PJOrderActivity.this.datalist.get(i).imglist.size() < 6){
                addimg.setVisibility(View.VISIBLE);
            }
            else {
                addimg.setVisibility(View.GONE);
            }


            username.setText(PJOrderActivity.this.datalist.get(i).DISHNAME);
            Utils.BJSloadImg(PJOrderActivity.this,PJOrderActivity.this.datalist.get(i).DISHIMG,iv);

            // Row buttons store the same codes as the rider score: pj01 stores 2, pj02 stores 0
            // and pj03 stores 1, each time also updating colours and icons.
            pj01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PJOrderActivity.this.datalist.get(i).PJFS = 2;
                    pj01.setTextColor(Color.parseColor("#ff9900"));
                    pj02.setTextColor(Color.parseColor("#9e9e9e"));
                    pj03.setTextColor(Color.parseColor("#9e9e9e"));

                    pj01.setCompoundDrawables(null, PJOrderActivity.this.pj01hui, null, null);
                    pj02.setCompoundDrawables(null, PJOrderActivity.this.pj02, null, null);
                    pj03.setCompoundDrawables(null, PJOrderActivity.this.pj03, null, null);
                }
            });
            pj02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PJOrderActivity.this.datalist.get(i).PJFS = 0;
                    pj01.setTextColor(Color.parseColor("#9e9e9e"));
                    pj02.setTextColor(Color.parseColor("#ff9900"));
                    pj03.setTextColor(Color.parseColor("#9e9e9e"));

                    pj01.setCompoundDrawables(null, PJOrderActivity.this.pj01, null, null);
                    pj02.setCompoundDrawables(null, PJOrderActivity.this.pj02hui, null, null);
                    pj03.setCompoundDrawables(null, PJOrderActivity.this.pj03, null, null);
                }
            });
            pj03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PJOrderActivity.this.datalist.get(i).PJFS = 1;
                    pj01.setTextColor(Color.parseColor("#9e9e9e"));
                    pj02.setTextColor(Color.parseColor("#9e9e9e"));
                    pj03.setTextColor(Color.parseColor("#ff9900"));

                    pj01.setCompoundDrawables(null, PJOrderActivity.this.pj01, null, null);
                    pj02.setCompoundDrawables(null, PJOrderActivity.this.pj02, null, null);
                    pj03.setCompoundDrawables(null, PJOrderActivity.this.pj03hui, null, null);
                }
            });
            //刷新列表时恢复已选的评价和已写的文字
            if (PJOrderActivity.this.datalist.get(i).PJFS == 2) pj01.callOnClick();
            // For a stored PJFS of 2 or 0, the matching button's own handler is replayed, so the
            // restore uses the same colour, icon and PJFS code path as a tap.
            if (PJOrderActivity.this.datalist.get(i).PJFS == 0) pj02.callOnClick();
            // Text is set before the watcher is added, so restoring DISHTEXT does not trigger a
            // write back to the model.
            et.setText(PJOrderActivity.this.datalist.get(i).DISHTEXT);

            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The i here is the row index from getView; the watcher's own int parameters
                    // named i are declared only in the two empty callbacks.
                    PJOrderActivity.this.datalist.get(i).DISHTEXT = et.getText().toString();
                }
            });

            addimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remembers the row before the action sheet opens, so the upload response adds
                    // its URL to this dish.
                    photoRow = i;
                    init_upload_image_Dialog();
                }
            });

            return v;
        }
    }
}
