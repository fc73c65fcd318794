/*
 * Lists the comments for one dish, filtered by four tabs. onCreate labels the tabs with counts
 * passed in the intent (all, positive, negative, with image), wires up their clicks and loads the
 * full list with type 0. A tab click restyles all four tabs so that only the chosen one has the
 * highlight background and white text. It then calls base_commentgetlist with that tab's type,
 * from 0 to 3, which puts a new PLAnswerAdapter over the returned JSON array into the ListView. A
 * comment row can hold a grid of its images, drawn by TentativeMoreAdapter; tapping one opens
 * ImagePagerActivity through imageBrower.
 */
package com.example.changchun.happykitchen.activity;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.img.ImagePagerActivity;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.CircularImage;
import com.example.changchun.happykitchen.view.NoScrollGridView;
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

public class FoodPJActivity extends AppCompatActivity implements View.OnClickListener  {
    @ViewInject(R.id.activity_food_pj_back)
    RelativeLayout activity_food_pj_back;
    @ViewInject(R.id.activity_food_data_comments)
    TextView activity_food_data_comments;
    @ViewInject(R.id.activity_food_data_goodcom)
    TextView activity_food_data_goodcom;
    @ViewInject(R.id.activity_food_data_badcom)
    TextView activity_food_data_badcom;
    @ViewInject(R.id.activity_food_data_hasimage)
    TextView activity_food_data_hasimage;
    @ViewInject(R.id.activity_food_pj_nsv)
    ListView activity_food_pj_nsv;
    HttpDialog dia;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_pj);
        ViewUtils.inject(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        // Zero dim keeps the list visible behind the loading dialog, and taps outside the dialog
        // do not cancel it.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        // Each label is a fixed prefix followed by the count string from the intent; a missing
        // extra shows as the text null, for example 全部null.
        activity_food_data_comments.setText("全部" + getIntent().getStringExtra("COMMENTS"));
        activity_food_data_goodcom.setText("好评" + getIntent().getStringExtra("GOODCOM"));
        activity_food_data_badcom.setText("差评" + getIntent().getStringExtra("BADCOM"));
        activity_food_data_hasimage.setText("有图" + getIntent().getStringExtra("HASIMAGE"));
        activity_food_pj_back.setOnClickListener(this);
        activity_food_data_comments.setOnClickListener(this);
        activity_food_data_goodcom.setOnClickListener(this);
        activity_food_data_badcom.setOnClickListener(this);
        activity_food_data_hasimage.setOnClickListener(this);
        // The dishid extra is read from the intent again on every tab click, so every request is
        // for the same dish.
        base_commentgetlist(getIntent().getStringExtra("dishid"), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_food_pj_back:
                finish();
                break;
            // The selected style is the button_shape_cricle_dian background with white text. The
            // other tabs go back to black text and their normal background:
            // button_shape_cricle_a_qiangjuhuang for the negative tab and
            // button_shape_cricle_a_qianlan for the rest. The same pattern repeats in each case
            // below.
            case R.id.activity_food_data_comments:
                activity_food_data_comments.setBackgroundResource(R.drawable.button_shape_cricle_dian);
                activity_food_data_goodcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_badcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qiangjuhuang);
                activity_food_data_hasimage.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_comments.setTextColor(Color.parseColor("#ffffff"));
                activity_food_data_goodcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_badcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_hasimage.setTextColor(Color.parseColor("#000000"));
                // Type 0 requests all comments; the positive, negative and with-image tabs send 1,
                // 2 and 3.
                base_commentgetlist(getIntent().getStringExtra("dishid"), 0);
                break;
            case R.id.activity_food_data_goodcom:
                activity_food_data_comments.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_goodcom.setBackgroundResource(R.drawable.button_shape_cricle_dian);
                activity_food_data_badcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qiangjuhuang);
                activity_food_data_hasimage.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_comments.setTextColor(Color.parseColor("#000000"));
                activity_food_data_goodcom.setTextColor(Color.parseColor("#ffffff"));
                activity_food_data_badcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_hasimage.setTextColor(Color.parseColor("#000000"));
                base_commentgetlist(getIntent().getStringExtra("dishid"), 1);
                break;
            case R.id.activity_food_data_badcom:
                activity_food_data_comments.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_goodcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_badcom.setBackgroundResource(R.drawable.button_shape_cricle_dian);
                activity_food_data_hasimage.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_comments.setTextColor(Color.parseColor("#000000"));
                activity_food_data_goodcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_badcom.setTextColor(Color.parseColor("#ffffff"));
                activity_food_data_hasimage.setTextColor(Color.parseColor("#000000"));
                base_commentgetlist(getIntent().getStringExtra("dishid"), 2);
                break;
            case R.id.activity_food_data_hasimage:
                activity_food_data_comments.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_goodcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qianlan);
                activity_food_data_badcom.setBackgroundResource(R.drawable.button_shape_cricle_a_qiangjuhuang);
                activity_food_data_hasimage.setBackgroundResource(R.drawable.button_shape_cricle_dian);
                activity_food_data_comments.setTextColor(Color.parseColor("#000000"));
                activity_food_data_goodcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_badcom.setTextColor(Color.parseColor("#000000"));
                activity_food_data_hasimage.setTextColor(Color.parseColor("#ffffff"));
                base_commentgetlist(getIntent().getStringExtra("dishid"), 3);
                break;
            default:
                break;
        }
    }

    /**
     * 打开图片浏览页，从第pos张开始显示
     */
    public void imageBrower(int pos, ArrayList<String> imageUrls) {
        // The URL list and the start position go to the viewer as the image_urls and image_index
        // extras.
        Intent intent = new Intent(FoodPJActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", pos);
        startActivity(intent);
    }

    /**
     * Fetches page 1, with up to 100 comments for the dish filtered by type, and shows the dialog
     * until a response or failure comes back. On a status other than 200 the list is cleared with
     * an empty adapter. On a network failure or a JSONException the previous adapter stays, so the
     * list keeps showing the comments from the last tab that loaded.
     */
    private void base_commentgetlist(String id, final int type) {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("dishid", id);
        params.addQueryStringParameter("type", "" + type);
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("count", "100");
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_commentgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.e("ZiangS---获得评论", "" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("200".equals(status)) {
                        activity_food_pj_nsv.setAdapter(new PLAnswerAdapter(jsonObject.getJSONArray("data")));
                    } else {
                        activity_food_pj_nsv.setAdapter(new PLAnswerAdapter(new JSONArray()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-获得评论", s);
                dia.dismiss();
            }
        });
    }

    /**
     * Builds each row straight from the JSONArray by position; getItem always returns null and
     * getItemId always returns 0.
     */
    class PLAnswerAdapter extends BaseAdapter {
        JSONArray data;

        public PLAnswerAdapter(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // There is one row per array element, so the empty array used for a status other than
            // 200 gives an empty list.
            return data.length();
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
            // A new row view is inflated on every call and convertView is ignored, so each row
            // starts fresh and no image grid from an earlier row carries over.
            View inflate = View.inflate(FoodPJActivity.this, R.layout.planswer_item, null);
            CircularImage look_item_pic = (CircularImage) inflate.findViewById(R.id.look_item_pic);
            TextView look_item_username = (TextView) inflate.findViewById(R.id.look_item_username);
            TextView comment_itme_time = (TextView) inflate.findViewById(R.id.comment_itme_time);
            TextView comment_itme_content = (TextView) inflate.findViewById(R.id.comment_itme_content);
            NoScrollGridView planswer_item_nsgv = (NoScrollGridView) inflate.findViewById(R.id.planswer_item_nsgv);
            try {
                Utils.BJSloadImg(FoodPJActivity.this, data.getJSONObject(position).getString("AVATAR"), look_item_pic);
                look_item_username.setText(data.getJSONObject(position).getString("NICK"));
                comment_itme_time.setText(data.getJSONObject(position).getString("CREATED"));
                comment_itme_content.setText(data.getJSONObject(position).getString("PINGLUN"));

                // An empty PINGLUN is shown as the fixed text 默认评价 instead of a blank line;
                // otherwise the comment text set just above stays.
                if(data.getJSONObject(position).getString("PINGLUN").equals("")){
                    comment_itme_content.setText("默认评价");
                }else{
                    comment_itme_content.setText(data.getJSONObject(position).getString("PINGLUN"));
                }
                // PLIMAGE holds comma-separated image URLs; when it is empty the grid gets no
                // adapter and shows nothing. For example, "a.jpg,b.jpg" gives two cells, and
                // "a.jpg,b.jpg," also gives two, because split drops trailing empty strings.
                if (!data.getJSONObject(position).getString("PLIMAGE").equals("")) {
                    planswer_item_nsgv.setAdapter(new TentativeMoreAdapter(data.getJSONObject(position).getString("PLIMAGE").split(",")));
                }
            } catch (JSONException e) {
                // A missing field stops filling the row at that point; fields set before it keep
                // their values, and the row is still returned.
                e.printStackTrace();
            }
            return inflate;
        }
    }

    /**
     * Stored as the tag of a grid cell so the cell can be reused; TentativeMoreAdapter fills only
     * tentative_more_img and tentative_gif_img.
     */
    class ViewHolder {
        CircularImage look_item_pic;
        TextView look_item_username;
        TextView guangchang_item_guanzhu;
        TextView look_item_describe;
        NoScrollGridView look_item_sg;
        ImageView guanchang_ic;
        TextView look_item_content;
        RelativeLayout look_item_zan_ll;
        TextView look_item_zan;
        TextView look_item_pl;
        TextView look_item_attention;
        TextView look_item_share;
        TextView tentative_gif_img;
        ImageView tentative_more_img;
    }

    /**
     * Shows one row's image URLs in its grid, reusing cell views through the ViewHolder tag.
     */
    class TentativeMoreAdapter extends BaseAdapter {
        String[] avatars;

        public TentativeMoreAdapter(String[] avatar) {
            avatars = avatar;
        }

        @Override
        public int getCount() {
            return avatars.length;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A reused cell already carries its holder as its tag, so only new cells are inflated
            // and have their views looked up.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(FoodPJActivity.this, R.layout.xx_tiem, null);
                holder = new ViewHolder();
                holder.tentative_more_img = (ImageView) view.findViewById(R.id.tentative_more_img);
                holder.tentative_gif_img = (TextView) view.findViewById(R.id.tentative_gif_img);
                view.setTag(holder);
            }

            // Loaded on every call, because a reused cell may still show the image from another
            // position.
            Utils.BJSloadImg(FoodPJActivity.this, avatars[i], holder.tentative_more_img);
            // The listener is replaced each time the cell is bound, so it captures this position's
            // URL. The viewer opens with only the tapped image, at index 0, not the row's whole
            // set.
            holder.tentative_more_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(avatars[i]);
                    imageBrower(0, imageUrls);
                }
            });
            return view;
        }
    }
}
