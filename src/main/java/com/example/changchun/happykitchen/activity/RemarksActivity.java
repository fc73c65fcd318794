/*
 * Lets the user type an order remark and returns it to the calling screen. Tapping done puts the
 * trimmed text under "remarks" in a result Intent with RESULT_OK; back finishes without setting a
 * result, so the caller sees RESULT_CANCELED.
 */
package com.example.changchun.happykitchen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 订单备注
 */
public class RemarksActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_remarks_back)
    RelativeLayout activity_remarks_back;
    @ViewInject(R.id.activity_remarks_et)
    EditText activity_remarks_et;
    @ViewInject(R.id.activity_remarks_btn)
    TextView activity_remarks_btn;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks);
        ViewUtils.inject(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // White status bar, matching this screen's light header.
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        activity_remarks_back.setOnClickListener(this);
        activity_remarks_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_remarks_back://返回
                // No setResult here, so the caller receives the default RESULT_CANCELED and no
                // "remarks" extra.
                finish();
                break;
            case R.id.activity_remarks_btn://完成
                Intent intent = new Intent();
                // Leading and trailing spaces are trimmed; an empty field still returns RESULT_OK
                // with "" as the remark.
                intent.putExtra("remarks", activity_remarks_et.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
