/*
 * Shows the reviews for one order. onCreate sets up the views, a progress dialog and a white
 * status bar, then base_commentfind sends a GET request carrying the order id that the launching
 * intent passed as "ORDER_ID". If the response status is "200", the "shopcar" array under "data"
 * becomes the data of a MyPJAdapter, which builds each list row from the JSON object at that
 * position. Any other status shows the server's "msg" as a toast. Tapping one of a review's
 * attached photos calls imageBrower, which opens ImagePagerActivity with only that photo's URL.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.img.ImagePagerActivity;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPJActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These annotated fields are filled by ViewUtils.inject in onCreate and stay null until then.
     */
    @ViewInject(R.id.activity_my_pj_lv)
    ListView activity_my_pj_lv;

    @ViewInject(R.id.activity_my_pj_back)
    RelativeLayout activity_my_pj_back;

    /**
     * Progress dialog shown for as long as the review request is running.
     */
    HttpDialog dia;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pj);
        // This must come after setContentView, because the annotated ids are looked up in the
        // inflated layout; otherwise the setOnClickListener call below would hit a null field.
        ViewUtils.inject(this);
        dia = new HttpDialog(this);
        // A dim amount of 0 leaves the screen behind the dialog undarkened, and the next line
        // stops a touch outside the dialog from closing it.
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, and
        // both need API 21, which is why onCreate carries the RequiresApi annotation.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        activity_my_pj_back.setOnClickListener(this);
        base_commentfind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_my_pj_back:
                finish();
                break;
        }
    }

    /**
     * Passes the URL list as "image_urls" and the starting index as "image_index"; the adapter
     * always sends a one-item list with index 0.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(MyPJActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 评价详情
     */
    private void base_commentfind() {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderid", getIntent().getStringExtra("ORDER_ID"));
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_commentfind, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---评价详情", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The status is compared as a string, and a missing key makes getString throw
                    // a JSONException, which the catch below handles.
                    if ("200".equals(jsonObject.getString("status"))) {
                        activity_my_pj_lv.setAdapter(new MyPJAdapter(jsonObject.getJSONObject("data").getJSONArray("shopcar")));
                    } else {
                        ToastUtil.showContent(MyPJActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dismiss sits after the try/catch, so the dialog also closes when the body
                // fails to parse.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-评价详情", s);
                dia.dismiss();
            }
        });
    }

    /**
     * Reads straight from the JSONArray it was given; getView fetches the object at the requested
     * position every time it needs a field.
     */
    class MyPJAdapter extends BaseAdapter {
        JSONArray jsonArray;

        public MyPJAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so each row
            // starts from the layout's defaults before it is filled.
            convertView = View.inflate(MyPJActivity.this, R.layout.mypjadapter_item, null);
            ImageView activity_pjorder_addimg01 = convertView.findViewById(R.id.mypjadapter_item_pic);
            TextView activity_pjorder_contactname = convertView.findViewById(R.id.look_item_username);
            TextView activity_pjorder_payway = convertView.findViewById(R.id.mypjadapter_item_content);
            LinearLayout activity_pjorder_addimg = convertView.findViewById(R.id.activity_pjorder_addimg_LL);
            ImageView mpjadapter_item_img01 = convertView.findViewById(R.id.mypjadapter_item_img01);
            ImageView mpjadapter_item_img02 = convertView.findViewById(R.id.mypjadapter_item_img02);
            ImageView mpjadapter_item_img03 = convertView.findViewById(R.id.mypjadapter_item_img03);
            try {
                Utils.BJSloadImg(MyPJActivity.this, jsonArray.getJSONObject(position).getString("IMAGE"), activity_pjorder_addimg01);
                activity_pjorder_contactname.setText(jsonArray.getJSONObject(position).getString("TITLE"));
                // An empty PINGLUN value shows fixed placeholder text instead of an empty line.
                if (jsonArray.getJSONObject(position).getString("PINGLUN").equals("")) {
                    activity_pjorder_payway.setText("下次再评价！");
                } else {
                    activity_pjorder_payway.setText(jsonArray.getJSONObject(position).getString("PINGLUN"));
                }
                // COMTYPE decides which of the three icons gets its alternate drawable: for "2" it
                // is the first (cha2), for "1" the third (hao2), and for any other value the
                // middle one (yiban2).
                if (jsonArray.getJSONObject(position).getString("COMTYPE").equals("2")) {
                    mpjadapter_item_img01.setImageResource(R.mipmap.cha2);
                    mpjadapter_item_img02.setImageResource(R.mipmap.yiban);
                    mpjadapter_item_img03.setImageResource(R.mipmap.hao1);
                } else if (jsonArray.getJSONObject(position).getString("COMTYPE").equals("1")) {
                    mpjadapter_item_img01.setImageResource(R.mipmap.cha1);
                    mpjadapter_item_img02.setImageResource(R.mipmap.yiban);
                    mpjadapter_item_img03.setImageResource(R.mipmap.hao2);
                } else {
                    mpjadapter_item_img01.setImageResource(R.mipmap.cha1);
                    mpjadapter_item_img02.setImageResource(R.mipmap.yiban2);
                    mpjadapter_item_img03.setImageResource(R.mipmap.hao1);
                }
                // PLIMAGE holds comma-separated URLs, so "a,b" gives two thumbnails. An empty
                // PLIMAGE splits into one empty element, so one view is still added, but the check
                // further down hides the container.
                final String[] imageUrls = jsonArray.getJSONObject(position).getString("PLIMAGE").split(",");
                // Clears any earlier thumbnails so that the loop below decides the container's
                // whole contents.
                activity_pjorder_addimg.removeAllViews();
                for (int ii = 0; ii < imageUrls.length; ii++) {
                    ImageView imageView = new ImageView(MyPJActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Utils.BJSloadImg(MyPJActivity.this, imageUrls[ii], imageView);
                    activity_pjorder_addimg.addView(imageView);
                    // getLayoutParams is only non-null once addView has given the child
                    // LinearLayout.LayoutParams, so this cast and the resize must come after
                    // addView. The sizes are raw pixels: 160 by 160 with a 30-pixel left margin.
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    linearParams.width = (160);
                    linearParams.height = (160);
                    linearParams.leftMargin = 30;
                    imageView.setLayoutParams(linearParams);
                    // The anonymous listener can only capture a final variable, so the loop index
                    // is copied here; a tap opens just that one URL.
                    final int finalI = ii;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(imageUrls[finalI]);
                            imageBrower(0, urls);
                        }
                    });
                }
                if (jsonArray.getJSONObject(position).getString("PLIMAGE").equals("")) {
                    activity_pjorder_addimg.setVisibility(View.GONE);
                } else {
                    activity_pjorder_addimg.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
