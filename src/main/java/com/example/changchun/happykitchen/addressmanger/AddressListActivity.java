/*
 * An Android screen that loads the signed-in member's delivery addresses from a server and shows
 * them in a list. From the list the user can delete an address, open it for editing, or mark it as
 * the default. The JSON array in rows is the shared state: the network callbacks replace it, and
 * the adapter reads it by position for every row and click. A delete or set-default request that
 * gets a 200 status calls the list fetch again, so the view follows the server. When the activity
 * is opened with a type extra of 0, or with no type extra, tapping a row returns that address to
 * the caller and closes the screen.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles taps on the back button and the add-address button itself, in onClick.
 */
public class AddressListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These view fields are filled by ViewUtils.inject in onCreate and stay null until that call.
     */
    @ViewInject(R.id.address_list_back)
    public RelativeLayout address_list_back;

    @ViewInject(R.id.address_list_addaddress)
    public TextView address_list_addaddress;

    @ViewInject(R.id.address_list_listView)
    public ListView listView;

    /**
     * The adapter reads rows directly, so each time rows is replaced, notifyDataSetChanged must be
     * called for the list to redraw.
     */
    private AddressAdapter addressadapter;

    /**
     * Each element is an object read by the keys NAME, PHONE, ADDR, SHDZ, ADDRESS_ID, P and MOREN
     * as strings. The array is swapped out whole and never edited in place.
     */
    private JSONArray rows;

    /**
     * Shown at the start of every request and dismissed in both the success and failure callbacks.
     */
    HttpDialog loadingDialog;

    /**
     * Assigned to the current instance in onCreate and never cleared in this class, so it refers
     * to the most recently created instance.
     */
    public static AddressListActivity addresslistactivity;

    /**
     * The API requirement comes from setStatusBarColor, which exists only from Lollipop onward.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // Must run after setContentView and before the listeners below are attached; otherwise the
        // injected fields are still null.
        ViewUtils.inject(this);

        Window window = getWindow();
        //Android 5.0之后可直接使用,实现状态栏的背景颜色的替换
        //需要setFlags添加支持，不设置，无法修改状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        addresslistactivity = this;

        loadingDialog = new HttpDialog(this);
        // A dim amount of zero keeps the screen behind the loading dialog undimmed.
        loadingDialog.getWindow().setDimAmount(0f);

        loadingDialog.setCanceledOnTouchOutside(false);

        address_list_back.setOnClickListener(this);
        address_list_addaddress.setOnClickListener(this);

        // Starting with an empty array makes getCount return 0 until the first response arrives.
        rows = new JSONArray();
        addressadapter = new AddressAdapter();
        listView.setAdapter(addressadapter);
        // getIntExtra falls back to 0, so an intent without a type extra also turns on
        // pick-and-return mode.
        if (getIntent().getIntExtra("type",0) == 0){
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent();
                    // If a key is missing, the JSONException skips the remaining extras, but the
                    // result is still sent with the extras set so far.
                    try {
                        intent.putExtra("name",rows.getJSONObject(position).getString("NAME"));
                        intent.putExtra("phone",rows.getJSONObject(position).getString("PHONE"));
                        intent.putExtra("address",rows.getJSONObject(position).getString("ADDR"));
                        intent.putExtra("addressno",rows.getJSONObject(position).getString("SHDZ"));
                        intent.putExtra("addressId",rows.getJSONObject(position).getString("ADDRESS_ID"));
                        intent.putExtra("p",rows.getJSONObject(position).getString("P"));
                        intent.putExtra("moren",rows.getJSONObject(position).getString("MOREN"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Hands the chosen address back to the caller under result code 3 and closes
                    // the list.
                    setResult(3, intent);
                    finish();
                }
            });
        }

        // First load of the list. The dialog and adapter must already exist, because the callbacks
        // use both.
        base_addressgetlist();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_list_back:
                finish();
                break;
            case R.id.address_list_addaddress:
                // Opens the editor in add mode with type 0. The row edit button opens the same
                // screen with type 1 and the row's fields.
                startActivity(new Intent(AddressListActivity.this, AddAddressActivity.class)
                        .putExtra("type",0));
                break;
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so every handler looks up its data in rows by
     * position instead.
     */
    class AddressAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return rows.length();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so each row's
            // listeners are rebuilt whenever the row is drawn.
            convertView = View.inflate(AddressListActivity.this,R.layout.item_address_list,null);

            TextView item_address_name = (TextView) convertView.findViewById(R.id.item_address_name);
            TextView item_address_phone = (TextView) convertView.findViewById(R.id.item_address_phone);
            TextView item_address_details = (TextView) convertView.findViewById(R.id.item_address_details);
            LinearLayout setdefault = (LinearLayout) convertView.findViewById(R.id.setdefault);
            ImageView address_readiobtn = (ImageView) convertView.findViewById(R.id.address_readiobtn);
            LinearLayout item_address_list_del = (LinearLayout) convertView.findViewById(R.id.item_address_list_del);
            LinearLayout item_address_list_updata = (LinearLayout) convertView.findViewById(R.id.item_address_list_updata);

            // A JSONException on an early field skips the rest of this block for the row,
            // including the click listeners and the default icon.
            try {
                item_address_name.setText(rows.getJSONObject(position).getString("NAME"));
                item_address_phone.setText(rows.getJSONObject(position).getString("PHONE"));
                item_address_details.setText(rows.getJSONObject(position).getString("ADDR"));

                item_address_list_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion only happens after the right-hand confirm button; the left
                        // button just closes the dialog.
                        final UIAlertView delDialog = new UIAlertView(AddressListActivity.this, "温馨提示", "是否永久删除该地址？", "取消", "确认");
                        delDialog.show();
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();
                            }

                            @Override
                            public void doRight() {
                                try {
                                    // The row is read at click time, so position indexes whatever
                                    // array rows holds at that moment.
                                    base_addressdel(rows.getJSONObject(position).getString("ADDRESS_ID"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                delDialog.dismiss();
                            }
                        });
                    }
                });

                item_address_list_updata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
                            intent.putExtra("type",1);
                            intent.putExtra("name",rows.getJSONObject(position).getString("NAME"));
                            intent.putExtra("phone",rows.getJSONObject(position).getString("PHONE"));
                            intent.putExtra("address",rows.getJSONObject(position).getString("ADDR"));
                            intent.putExtra("addressno",rows.getJSONObject(position).getString("SHDZ"));
                            intent.putExtra("addressId",rows.getJSONObject(position).getString("ADDRESS_ID"));
                            intent.putExtra("p",rows.getJSONObject(position).getString("P"));
                            intent.putExtra("moren",rows.getJSONObject(position).getString("MOREN"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Passes the whole row object, and base_addresschange resends every field with the
                // default flag set.
                setdefault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Corvin","9527");
                        try {
                            base_addresschange(rows.getJSONObject(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    // A MOREN value of "0" shows the unselected icon, and any other value shows
                    // the selected one.
                    if (rows.getJSONObject(position).getString("MOREN").equals("0")) {
                        address_readiobtn.setImageResource(R.mipmap.cuo_chose);
                    } else {
                        address_readiobtn.setImageResource(R.mipmap.dui_chose);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }

    /**
     * Fetches the member's addresses. The member id comes from the USER_ID preference and is an
     * empty string when none is stored. The Corvin parameter is two Utils.getrandom values joined
     * as text.
     */
    public void base_addressgetlist() {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Corvin", "" + Utils.getrandom() + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_addressgetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorvinS---我的收货地址", responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // The status is compared as the string "200". Any other status empties the
                    // list and shows the server's msg. A response that cannot be parsed leaves
                    // rows as it was.
                    if ("200".equals(object.getString("status"))) {
                        rows = object.getJSONArray("data");
                        addressadapter.notifyDataSetChanged();
                    }else {
                        rows = new JSONArray();
                        addressadapter.notifyDataSetChanged();
                        ToastUtil.showContent(AddressListActivity.this,object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block, so the dialog closes whether or not parsing
                // succeeded.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only logs and closes the dialog; the list keeps its previous
                // contents.
                Log.e("CorvinF-我的收货地址", s);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Deletes one address by id. The dialog is dismissed before parsing, and a successful delete
     * shows it again through the list refresh.
     */
    public void base_addressdel(String addressId) {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("addressid", addressId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_addressdel, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorvinS---删除地址", "" + responseInfo.result);
                loadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))) {
                        // Reloads the list from the server instead of removing the row locally, so
                        // rows always matches the server.
                        base_addressgetlist();
                        ToastUtil.showContent(AddressListActivity.this, "删除地址成功！");
                    } else {
                        ToastUtil.showContent(AddressListActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorvinF-删除地址", s);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Saves the given address with moren forced to "1", which marks it as the default. A missing
     * key stops adding the later parameters, but the request is still sent with those already
     * added.
     */
    public void base_addresschange(JSONObject address) {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        try {
            params.addQueryStringParameter("shdz", address.getString("SHDZ"));
            params.addQueryStringParameter("addr", address.getString("ADDR"));
            params.addQueryStringParameter("name", address.getString("NAME"));
            params.addQueryStringParameter("phone", address.getString("PHONE"));
            params.addQueryStringParameter("moren", "1");
            params.addQueryStringParameter("p", address.getString("P"));
            params.addQueryStringParameter("addressid", address.getString("ADDRESS_ID"));
            params.addQueryStringParameter("Corvin", "" + Utils.getrandom() + Utils.getrandom());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_addresschange, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("CorvinS---设置默认", "" + responseInfo.result);
                loadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("200".equals(object.getString("status"))) {
                        // A full reload picks up the new MOREN flags for every row, not just the
                        // one that was changed.
                        base_addressgetlist();
                    }else {
                        ToastUtil.showContent(AddressListActivity.this,object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("CorvinF-设置默认", s);
                loadingDialog.dismiss();
            }
        });
    }
}
