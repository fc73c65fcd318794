/*
 * Lets the user edit one piece of text and sends it back to the activity that started this one.
 * onCreate fills the field from the "text" extra and the header from the "title" extra, colours
 * the status bar blue and asks for the soft keyboard. Submit returns the text under "newname" with
 * result code 1 when it is at most 8 characters long. Back finishes without setting a result.
 */
package com.example.changchun.happykitchen.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UpdataTextActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.updata_nick_name_back)
    private RelativeLayout updata_nick_name_back;

    @ViewInject(R.id.updata_nick_name_title)
    private TextView updata_nick_name_title;

    @ViewInject(R.id.updata_nick_et)
    private EditText updata_nick_et;

    @ViewInject(R.id.updata_nick_submit)
    private TextView updata_nick_submit;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_text);
        ViewUtils.inject(this);
        updata_nick_name_back.setOnClickListener(this);
        updata_nick_submit.setOnClickListener(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#0099ff"));
        // Prefills the edit field with the value passed by the caller, so the user edits the
        // current text rather than starting from empty.
        updata_nick_et.setText(getIntent().getStringExtra("text"));
        updata_nick_name_title.setText(getIntent().getStringExtra("title"));
        // Asks the input method to show the keyboard for the edit field with no flags, so the user
        // can type right away.
        showKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updata_nick_name_back:
                finish();
                break;
            case R.id.updata_nick_submit:
                // Counts characters, so 8 are accepted and 9 are rejected with a toast while the
                // screen stays open for correction.
                if(updata_nick_et.getText().toString().length()>8){
                    ToastUtil.showContent(this,"姓名长度不能8位！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("newname", updata_nick_et.getText().toString());
                // The result code is 1, not RESULT_OK (-1), so the caller has to check for 1 to
                // read "newname".
                setResult(1, intent);
                finish();
                break;
        }
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(updata_nick_et, 0);
    }

    /**
     * An empty override, so pointer capture changes are ignored here.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
