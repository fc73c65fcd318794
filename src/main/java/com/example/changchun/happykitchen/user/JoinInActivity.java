/*
 * Collects a name, phone and address for a franchise application and submits them as GET query
 * parameters. Name and phone must be non-empty before base_applycreat runs, while the address may
 * be blank. During the request an HttpDialog with no dim and no outside-touch cancel is shown, and
 * both callbacks dismiss it. A "200" status shows a success toast and closes the activity; any
 * other status shows the server's msg text.
 */
package com.example.changchun.happykitchen.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加盟申请
 */
public class JoinInActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_join_in_back)
    RelativeLayout activity_join_in_back;
    @ViewInject(R.id.activity_join_in_name)
    EditText activity_join_in_name;
    @ViewInject(R.id.activity_join_in_phone)
    EditText activity_join_in_phone;
    @ViewInject(R.id.activity_join_in_address)
    EditText activity_join_in_address;
    @ViewInject(R.id.activity_join_in_btn)
    TextView activity_join_in_btn;
    /**
     * Created once in onCreate and reused for every submit. It is shown in base_applycreat and
     * dismissed in each callback.
     */
    HttpDialog dia;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_in);
        ViewUtils.inject(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        dia = new HttpDialog(JoinInActivity.this);
        // A dim amount of 0 keeps the form behind the progress dialog fully visible.
        dia.getWindow().setDimAmount(0f);
        // Stops the user from cancelling the progress dialog by touching outside it while a
        // request is running.
        dia.setCanceledOnTouchOutside(false);
        activity_join_in_back.setOnClickListener(this);
        activity_join_in_btn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_join_in_back://返回
                finish();
                break;
            case R.id.activity_join_in_btn://提交
                // Only the exact empty string fails, so a name of " " passes. The name is checked
                // first, so when both fields are empty only the name toast appears.
                if(activity_join_in_name.getText().toString().equals("")){
                    ToastUtil.showContent(JoinInActivity.this,"请填写姓名！");
                }else if(activity_join_in_phone.getText().toString().equals("")){
                    ToastUtil.showContent(JoinInActivity.this,"请填写电话！");
                }else{
                    base_applycreat();

                }
                break;

        }
    }
    /**
     * //创建加盟申请
     */
    private void base_applycreat() {
        // Shown before the request is built. In onSuccess the dismiss sits after the try/catch, so
        // a JSONException still reaches it.
        dia.show();
        RequestParams params = new RequestParams();
        // Field text is sent as typed, untrimmed, in the query string of a GET request.
        params.addQueryStringParameter("name", activity_join_in_name.getText().toString());
        params.addQueryStringParameter("phone", activity_join_in_phone.getText().toString());
        params.addQueryStringParameter("addr", activity_join_in_address.getText().toString());
        // Tovar gets a fresh value from Utils.getrandom on each submission.
        params.addQueryStringParameter("Tovar", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                MouthpieceUrl.base_applycreat,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("TovarS---创建发票", response.result);
                        try {
                            JSONObject jsonObject=new JSONObject(response.result);
                            if ("200".equals(jsonObject.getString("status"))){
                                ToastUtil.showContent(JoinInActivity.this,"加盟申请成功！");
                                // finish does not return from this method, so dia.dismiss below
                                // still runs before the activity goes away.
                                finish();
                            }else{
                                // Relays the server's msg. If msg is absent, getString throws
                                // JSONException and the generic retry toast shows instead.
                                ToastUtil.showContent(JoinInActivity.this,jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showContent(JoinInActivity.this, "请求异常，请稍后重试");
                        }
                        dia.dismiss();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("TovarF-创建发票", msg);
                        // A failure only dismisses the dialog and logs; no toast appears, and the
                        // form stays filled so the user can submit again.
                        dia.dismiss();


                    }
                });
    }

}
