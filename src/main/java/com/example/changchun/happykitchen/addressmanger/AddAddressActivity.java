/*
 * Form screen that either creates a new delivery address or edits an existing one, chosen by the
 * integer "type" extra. The area field opens SelectAddressActivity for a result, which fills the
 * area text, the detail text and the coordinates. On submit the four text fields are checked for
 * emptiness, then a GET request carries them as query parameters through xUtils HttpUtils. A "200"
 * status in the JSON reply refreshes the list through AddressListActivity's static instance and
 * closes this screen. Each request shows the shared loading dialog first and dismisses it in both
 * callbacks.
 */
package com.example.changchun.happykitchen.addressmanger;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加地址
 */
public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private TextView provinces;
    private TextView citys;
    private TextView countys;
    private TextView area;
    private LinearLayout btn;
    private RelativeLayout assign;
    private EditText name;
    private EditText phone;
    private EditText details;
    private TextView activity_add_address_title;
    private String consignee;
    private String address;
    private String province;
    private String city;
    private String county;
    private String contact_way;
    private String username_id;
    private String id;
    /**
     * Shared by all three requests and not closed by touches outside it, so the form stays blocked
     * until a callback dismisses it.
     */
    HttpDialog loadingDialog;
    private String areaName;
    private String cityName;
    private String provinceName;
    private String addressId;
    /**
     * Read from the "type" extra, default 0: only 1 prefills the form, 0 and 2 submit as a new
     * address, and any other value submits as a change.
     */
    private int type;
    /**
     * Longitude and latitude are sent together as "longitude,latitude" in the p parameter; before
     * the edit extra or the picker sets them they are null, which Java concatenation writes as the
     * text null.
     */
    private String longitude;
    private String latitude;
    /**
     * These two reference the same views as area and details, and onActivityResult writes the
     * picker's values through them.
     */
    TextView address_Add_area;
    EditText address_add_details;

    /**
     * setStatusBarColor exists only from API 21, hence the annotation on this method.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ViewUtils.inject(this);
        Window window = getWindow();

        //android 5.0以上修改状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色，需要先设置 Flag.DRAWS_SYSTEM_BAR_BACKGROUNDS,这个 Flag 才允许我们进行状态栏的修改
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        loadingDialog = new HttpDialog(this);
        // A dim amount of 0 keeps the screen behind the loading dialog from darkening.
        loadingDialog.getWindow().setDimAmount(0f);
        loadingDialog.setCanceledOnTouchOutside(false);
        type = getIntent().getIntExtra("type",0);
        initView();


    }

    private void initView() {
        provinces = (TextView) findViewById(R.id.provincesa);
        citys = (TextView) findViewById(R.id.citysa);
        countys = (TextView) findViewById(R.id.countysa);
        back = (RelativeLayout) findViewById(R.id.address_add_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        name = (EditText) findViewById(R.id.address_add_name);
        phone = (EditText) findViewById(R.id.address_add_phone);
        area = (TextView) findViewById(R.id.address_Add_area);
        details = (EditText) findViewById(R.id.address_add_details);
        activity_add_address_title = (TextView) findViewById(R.id.activity_add_address_title);
        assign = (RelativeLayout) findViewById(R.id.address_add_assign);
        address_Add_area= (TextView) findViewById(R.id.address_Add_area);
        address_add_details= (EditText) findViewById(R.id.address_add_details);


        if(type==1){
            activity_add_address_title.setText("编辑收货地址");
            name.setText(getIntent().getStringExtra("name"));
            phone.setText(getIntent().getStringExtra("phone"));
            area.setText( getIntent().getStringExtra("addressno"));
            details.setText( getIntent().getStringExtra("address"));
            addressId = getIntent().getStringExtra("addressId");
            // The "p" extra must hold "longitude,latitude"; for example "1.5,2.5" gives longitude
            // "1.5" and latitude "2.5", while a missing extra or one without a comma throws here.
            longitude=getIntent().getStringExtra("p").split(",")[0];
            latitude=getIntent().getStringExtra("p").split(",")[1];
        }
        assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty strings fail this check; text made only of spaces passes and is sent
                // as is.
                if (area.getText().toString().equals("") || name.getText().toString().equals("") || phone.getText().toString().equals("") || details.getText().toString().equals("")) {
                    ToastUtil.showContent(AddAddressActivity.this, "请安要求填写信息！");
                    return;

                }
                // Types 0 and 2 take the create path, every other value the change path.
                if(type==0){
                    base_addresscreat();
                }else if(type==2){
                    base_addresscreat();
                }else {
                    base_addresschange();
                }
            }
        });

        // The area click goes to this activity's onClick, which starts the picker.
        area.setOnClickListener(this);


        Log.e("Corin", type + "");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_Add_area:
                Intent intent = new Intent(AddAddressActivity.this, SelectAddressActivity.class);
                // Request code 5 is the one onActivityResult matches to read the picked place.
                startActivityForResult(intent, 5);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // resultCode is not checked, so any result that carries an Intent overwrites the
                // area, details and coordinates; a null Intent leaves them unchanged.
                if(data!=null){
                    address_Add_area.setText(data.getStringExtra("name"));
                    address_add_details.setText(data.getStringExtra("address"));
                    latitude=data.getStringExtra("latitude");
                    longitude=data.getStringExtra("longitude");
                }
                break;
        }
    }

    /**
     * Creates a new address on the server; memberid comes from the stored "USER_ID" preference,
     * with an empty string when nothing is stored.
     */
    private void base_addresscreat() {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("shdz", area.getText().toString());
        params.addQueryStringParameter("addr", details.getText().toString());
        params.addQueryStringParameter("name", name.getText().toString());
        params.addQueryStringParameter("phone",phone.getText().toString() );
        // A new address is always submitted with moren set to "1".
        params.addQueryStringParameter("moren", "1");
        params.addQueryStringParameter("p", longitude + "," + latitude);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_addresscreat,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorinS---添加地址", responseInfo.result+"");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The status is compared as the string "200"; a missing status or msg key, or
                    // a non-JSON body, throws JSONException, which is printed and leads straight
                    // to the dismissal below.
                    if ("200".equals(jsonObject.getString("status"))) {
                        if (type == 0 || type == 2) {
                            ToastUtil.showContent(AddAddressActivity.this, "地址添加成功！");
                            // The list screen is refreshed through its static reference before
                            // this screen finishes, so that screen must already have been created
                            // and still be held there.
                            AddressListActivity.addresslistactivity.base_addressgetlist();
                            finish();
                        }

                    } else {
                        ToastUtil.showContent(AddAddressActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissal sits after the try block so it runs whether parsing succeeded or
                // failed.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure only the message is logged and the dialog closed; the form
                // keeps its contents so the user can resubmit.
                Log.e("CorinF-添加地址", s);
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Sends the two given ids as the distinct query parameters addressId and addressid, and on a
     * "200" status refreshes the list and finishes in the same way as the other two requests.
     */
    public void base_addbillingtemplate(String addressId, String addressId1) {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("addressId", addressId);
        params.addQueryStringParameter("addressid", addressId1);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_addbillingtemplate, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorinS---设置默认", responseInfo.result+"");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        ToastUtil.showContent(AddAddressActivity.this, "地址编制成功！");
                        AddressListActivity.addresslistactivity.base_addressgetlist();
                        finish();
                    } else {
                        ToastUtil.showContent(AddAddressActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorinF-设置默认", s);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sends the same fields as the create request, but takes moren and addressid from the
     * launching Intent rather than fixing them, so the address's default flag and its identity
     * come from the screen that opened this one.
     */
    private void base_addresschange() {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID",""));
        params.addQueryStringParameter("shdz", area.getText().toString());
        params.addQueryStringParameter("addr", details.getText().toString());
        params.addQueryStringParameter("name", name.getText().toString());
        params.addQueryStringParameter("phone", phone.getText().toString());
        // If the Intent has no "moren" extra the value is null and is passed to the request as is.
        params.addQueryStringParameter("moren", getIntent().getStringExtra("moren"));
        params.addQueryStringParameter("p", longitude + "," + latitude);
        // The id is read from the Intent again here instead of from the addressId field, though
        // both come from the same "addressId" extra.
        params.addQueryStringParameter("addressid", getIntent().getStringExtra("addressId"));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_addresschange, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorinS---编辑地址", responseInfo.result+"");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        ToastUtil.showContent(AddAddressActivity.this, "地址编制成功！");
                        AddressListActivity.addresslistactivity.base_addressgetlist();
                        finish();
                    } else {
                        ToastUtil.showContent(AddAddressActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorinF-编辑地址", s);
                loadingDialog.dismiss();
            }
        });
    }
}
