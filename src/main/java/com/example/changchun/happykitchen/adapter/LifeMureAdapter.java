/*
 * Supplies the rows of a list or grid widget from two parallel arrays, pairing the label and the
 * drawable icon at each position. The row count comes from the labels array alone, so the icons
 * array must be at least as long or getView throws ArrayIndexOutOfBoundsException.
 */
package com.example.changchun.happykitchen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;

public class LifeMureAdapter extends BaseAdapter {
    Context context;
    int []icons;
    String[] labels;


    public LifeMureAdapter(Activity mainActivity,int[] icons,String[] labels){
        this.context=mainActivity;
        this.icons=icons;
        this.labels=labels;
    }
    @Override
    public int getCount() {
        return labels.length;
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
        // A new row is inflated on every call and convertView is not reused, so each visible
        // position gets a fresh view with its own text and icon.
        View item=View.inflate(context, R.layout.life_mure_item,null);
        TextView life_mure_text_name=(TextView)item.findViewById(R.id.life_mure_text_name);
        ImageView life_mure_text_ic=(ImageView) item.findViewById(R.id.life_mure_text_ic);
        life_mure_text_name.setText(labels[position]);
        life_mure_text_ic.setImageResource(icons[position]);
        return item;
    }
}
