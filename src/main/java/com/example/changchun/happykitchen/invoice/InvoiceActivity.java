/*
 * Shows the member's saved invoice entries in a list fetched from base_invoicegetlist and hands
 * the chosen one back to the caller. Tapping a row, or the no-invoice view, sets result code 5 and
 * finishes. The intent carries a hasinvoice extra of 1 or 0, and a row pick also carries its type,
 * lookup and tax number. Each row has two actions: delete, which asks for confirmation, calls
 * base_invoicedel and reloads the list on success; and edit, which opens AddInvoiceActivity with
 * the row's fields. One shared HttpDialog is shown for each request and dismissed in its
 * callbacks.
 */
package com.example.changchun.happykitchen.invoice;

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

public class InvoiceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static reference that onCreate assigns to the current instance.
     */
    public static InvoiceActivity invoiceactivity;
    @ViewInject(R.id.activity_invoice_lv)
    public ListView activity_invoice_lv;
    @ViewInject(R.id.activity_invoice_back)
    public RelativeLayout activity_invoice_back;
    @ViewInject(R.id.activity_invoice_add)
    public TextView activity_invoice_add;
    @ViewInject(R.id.activity_invoice_no)
    public LinearLayout activity_invoice_no;
    /**
     * Loading dialog shared by both requests. It is shown before each send and dismissed in that
     * request's callbacks.
     */
    HttpDialog dia;

    /**
     * Restricted to API 21 because setStatusBarColor is only available from Lollipop on.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        // Must run after setContentView, because the @ViewInject fields are looked up in the
        // inflated layout; the listener calls below would otherwise hit null fields.
        ViewUtils.inject(this);
        invoiceactivity = this;
        dia = new HttpDialog(this);
        // A zero dim amount keeps the screen behind the loading dialog undimmed, and touches
        // outside it do not close it.
        dia.getWindow().setDimAmount(0f);
        dia.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // setStatusBarColor only takes effect when this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        activity_invoice_back.setOnClickListener(this);
        activity_invoice_add.setOnClickListener(this);
        activity_invoice_no.setOnClickListener(this);
        // The list is requested on every creation, so each opening of the screen starts with a
        // fresh fetch.
        base_invoicegetlist();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_invoice_back:
                finish();
                break;
            case R.id.activity_invoice_no:   //不发票
                Intent mintent0 = new Intent();
                mintent0.putExtra("hasinvoice", 0);
                // Result code 5 with hasinvoice 0 means no invoice was chosen. A row click returns
                // the same code with hasinvoice 1.
                setResult(5, mintent0);
                finish();
                break;
            case R.id.activity_invoice_add:
                // Opened with startActivity rather than for a result, so nothing comes back to
                // this screen from the add page.
                startActivity(new Intent(this, AddInvoiceActivity.class));  //添加
                break;
            default:
                break;
        }
    }

    /**
     * 获取发票列表
     */
    public void base_invoicegetlist() {
        dia.show();
        RequestParams params = new RequestParams();
        // The member id comes from the stored USER_ID preference, or an empty string if none is
        // saved.
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_invoicegetlist, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---发票列表", responseInfo.result);
                try {
                    final JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only the string "200" counts as success. Any other status shows the server's
                    // msg in a toast and leaves the list as it was.
                    if ("200".equals(jsonObject.getString("status"))) {
                        // A missing or non-array data field throws JSONException. The catch below
                        // then skips the list update, but the dialog is still dismissed.
                        final JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A new adapter replaces the old one each time, so the reload after a
                        // delete redraws every row.
                        activity_invoice_lv.setAdapter(new InvoiceAdapter(jsonArray));
                        // The listener closes over this response's jsonArray, so a clicked
                        // position indexes the same array the adapter is showing.
                        activity_invoice_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent mintent0 = new Intent();
                                try {
                                    mintent0.putExtra("hasinvoice", 1);
                                    // hasinvoice is already set before these reads. If a field is
                                    // missing, the catch skips the remaining extras and the intent
                                    // is still returned with hasinvoice 1.
                                    mintent0.putExtra("invoicetype", jsonArray.getJSONObject(position).getString("INVOICETYPE"));
                                    mintent0.putExtra("lookup", jsonArray.getJSONObject(position).getString("LOOKUP"));
                                    mintent0.putExtra("taxnumber", jsonArray.getJSONObject(position).getString("TAXNUMBER"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Uses the same code 5 as the no-invoice button; the caller tells
                                // the two cases apart by hasinvoice.
                                setResult(5, mintent0);
                                finish();
                            }
                        });
                    } else {
                        ToastUtil.showContent(InvoiceActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Placed after the try, so both a good response and a parse failure close the
                // dialog.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-发票列表", s);
                dia.dismiss();
            }
        });
    }

    /**
     * Serves one row per element of the array given at construction, reading each row's fields
     * from the array by position.
     */
    class InvoiceAdapter extends BaseAdapter {
        JSONArray jsonArray;

        public InvoiceAdapter(JSONArray jsonArray) {
            super();
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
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
            // A new row is inflated on every call and the passed-in view is ignored, so every
            // lookup and listener is rebuilt for each row shown.
            View view0 = View.inflate(InvoiceActivity.this, R.layout.invoiceadapter_item, null);
            TextView invoiceadapter_item_type = (TextView) view0.findViewById(R.id.invoiceadapter_item_type);
            TextView invoiceadapter_item_name = (TextView) view0.findViewById(R.id.invoiceadapter_item_name);
            ImageView invoiceadapter_item_del = (ImageView) view0.findViewById(R.id.invoiceadapter_item_del);
            ImageView invoiceadapter_item_updata = (ImageView) view0.findViewById(R.id.invoiceadapter_item_updata);
            try {
                // INVOICETYPE 0 shows 个人; any other number, such as 1, shows 单位. If getInt throws,
                // the catch skips the name and both button listeners for this row.
                if (jsonArray.getJSONObject(i).getInt("INVOICETYPE") == 0) {
                    invoiceadapter_item_type.setText("个人");
                } else {
                    invoiceadapter_item_type.setText("单位");
                }
                invoiceadapter_item_name.setText(jsonArray.getJSONObject(i).getString("LOOKUP"));
                // i is final so the delete and edit listeners can read this row's entry when they
                // are tapped.
                invoiceadapter_item_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final UIAlertView uiAlertView = new UIAlertView(InvoiceActivity.this, "温馨提示", "是否删除发票信息？", "取消", "确认");
                        uiAlertView.show();
                        uiAlertView.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                uiAlertView.dismiss();
                            }

                            @Override
                            public void doRight() {
                                try {
                                    // Only the confirm button deletes. The INVOICE_ID is read from
                                    // the row at the moment of the tap.
                                    base_invoicedel(jsonArray.getJSONObject(i).getString("INVOICE_ID"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The alert is dismissed even if reading the id failed.
                                uiAlertView.dismiss();
                            }
                        });
                    }
                });
                invoiceadapter_item_updata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mintent0 = new Intent(InvoiceActivity.this, AddInvoiceActivity.class);
                        try {
                            // Extras here use the JSON field names as keys, unlike the lowercase
                            // keys in the selection result.
                            mintent0.putExtra("INVOICE_ID", jsonArray.getJSONObject(i).getString("INVOICE_ID"));
                            mintent0.putExtra("LOOKUP", jsonArray.getJSONObject(i).getString("LOOKUP"));
                            mintent0.putExtra("TAXNUMBER", jsonArray.getJSONObject(i).getString("TAXNUMBER"));
                            // Sent as a string, although getView reads the same field with getInt.
                            mintent0.putExtra("INVOICETYPE", jsonArray.getJSONObject(i).getString("INVOICETYPE"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(mintent0);  //修改
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returned even after a JSONException, so a bad entry shows as a partly filled row.
            return view0;
        }
    }

    //删除某个发票
    private void base_invoicedel(String invoiceId) {
        // The dialog stays up until this delete request's callback dismisses it.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("invoiceid", invoiceId);
        params.addQueryStringParameter("Ziang", Utils.getrandom() + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_invoicedel, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---删除发票", responseInfo.result);
                // Dismissed before parsing because a successful delete goes on to
                // base_invoicegetlist, which shows the dialog again.
                dia.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonObject.getString("status"))) {
                        // Reloads the whole list from the server so the deleted row disappears.
                        base_invoicegetlist();
                    } else {
                        ToastUtil.showContent(InvoiceActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-删除发票", s);
                dia.dismiss();
            }
        });
    }
}
