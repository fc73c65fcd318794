/*
 * A photo picker that lists every image in external MediaStore storage, newest first, in a grid of
 * square cells with check badges. Taps toggle a picture in selected, capped at the MaxPhotoNum
 * extra. Done appends the selection to the static Bimp.drr and finishes; back finishes without
 * touching it. No result Intent is set, so the caller must read Bimp.drr.
 */
package com.example.changchun.happykitchen.img;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.utils.Bimp;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 相册选图，选中的图片路径放入 Bimp.drr
 */
public class SecondPicActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_second_pic_back)
    RelativeLayout activity_second_pic_back;
    @ViewInject(R.id.activity_second_pic_btn)
    TextView activity_second_pic_btn;
    @ViewInject(R.id.activity_second_pic_gv)
    GridView activity_second_pic_gv;
    /**
     * File paths from the DATA column; the index equals the grid position.
     */
    ArrayList<String> paths = new ArrayList<>();//相册全部图片
    /**
     * Kept in tap order and never larger than max, since adds only happen below the cap.
     */
    ArrayList<String> selected = new ArrayList<>();//选中的图片
    /**
     * Defaults to 1 when the caller passes no MaxPhotoNum.
     */
    int max;
    PicAdapter picadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_pic);
        ViewUtils.inject(this);
        max = getIntent().getIntExtra("MaxPhotoNum", 1);
        // Only DATA is projected, so getString(0) reads it. The query runs on the main thread; a
        // null cursor leaves an empty grid.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        activity_second_pic_back.setOnClickListener(this);
        activity_second_pic_btn.setOnClickListener(this);
        picadapter = new PicAdapter();
        activity_second_pic_gv.setAdapter(picadapter);
        activity_second_pic_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Membership is tested by path string, so a selected picture is removed and an
                // unselected one is added.
                if (selected.contains(paths.get(position))) {
                    selected.remove(paths.get(position));
                } else if (selected.size() < max) {
                    selected.add(paths.get(position));
                } else {
                    ToastUtil.showContent(SecondPicActivity.this, "最多选择" + max + "张图片");
                }
                // Redraws all cells so the check badges match selected.
                picadapter.notifyDataSetChanged();
                activity_second_pic_btn.setText("完成(" + selected.size() + "/" + max + ")");
            }
        });
        activity_second_pic_btn.setText("完成(0/" + max + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_second_pic_back:
                finish();
                break;
            case R.id.activity_second_pic_btn://完成
                // Appended, not replaced, so paths already in Bimp.drr stay and the same path can
                // appear twice.
                Bimp.drr.addAll(selected);
                finish();
                break;
        }
    }

    class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast works because getView only ever returns FrameLayouts.
            FrameLayout item = (FrameLayout) convertView;
            if (item == null) {
                // One third of the screen width, e.g. 1080 px gives 360 px cells with a 90 px
                // badge.
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                item = new FrameLayout(SecondPicActivity.this);
                item.setLayoutParams(new AbsListView.LayoutParams(size, size));
                ImageView pic = new ImageView(SecondPicActivity.this);
                pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.addView(pic, new FrameLayout.LayoutParams(size, size));
                // Child 0 is the photo and child 1 is the check badge; the lines below rely on
                // this order.
                item.addView(new ImageView(SecondPicActivity.this), new FrameLayout.LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.RIGHT));
            }
            Utils.BJSloadImg(SecondPicActivity.this, "file://" + paths.get(position), (ImageView) item.getChildAt(0));
            ((ImageView) item.getChildAt(1)).setImageResource(selected.contains(paths.get(position)) ? R.mipmap.pay_check : R.mipmap.pay_press);
            return item;
        }
    }
}
