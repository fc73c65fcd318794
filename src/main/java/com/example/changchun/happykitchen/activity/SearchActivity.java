/*
 * Runs a keyword dish search and lets the user change cart quantities straight from the results
 * grid. The search box's IME search action calls base_dishgetlistall, which stores the returned
 * array in jsondata and installs a new ChooseVegetablesAadapter. That adapter builds each cell
 * from jsondata and from the cart entries in MyApplication.jsonarray. Cell buttons call
 * base_shopcaradd, base_shopcarchange or base_shopcardel, and each success callback edits that
 * cell's views, moves newsnumbers by one, copies it to MyApplication.SHOPCAR and calls
 * MyApplication.base_shopcargetlist. The one dialog dia is shown before every request and
 * dismissed in both callbacks, and onResume re-reads the shared count and rebuilds the grid.
 */
package com.example.changchun.happykitchen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.RoundAngleImageView;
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
 * Its onClick handles the two views registered in onCreate: the submit text and the buy area.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.homepager_search)
    EditText homepager_search;
    @ViewInject(R.id.activity_search_submit)
    TextView activity_search_submit;
    @ViewInject(R.id.activity_search_gv)
    GridView activity_search_gv;
    @ViewInject(R.id.activity_choose_vegetables_cbnum)
    TextView activity_choose_vegetables_cbnum;
    @ViewInject(R.id.activity_choose_vegetables_buy)
    RelativeLayout activity_choose_vegetables_buy;
    @ViewInject(R.id.activity_choose_vegetables_chai)
    ImageView activity_choose_vegetables_chai;
    @ViewInject(R.id.activity_choose_vegetables_panzi)
    RelativeLayout activity_choose_vegetables_panzi;
    /**
     * Shared by all four requests: each method shows it before sending, and both the success and
     * failure callbacks dismiss it.
     */
    HttpDialog dia;
    /**
     * Latest search results. It is null until the first search gets a response, which is why
     * onResume checks it before building an adapter. Elements are read by position for DISH_ID,
     * IMAGE, TITLE and MONEY.
     */
    JSONArray jsondata;
    /**
     * Screen-local cart count. The initializer only captures MyApplication.SHOPCAR when the object
     * is built; onResume overwrites it each time the screen returns, and every successful cart
     * change writes it back to MyApplication.SHOPCAR.
     */
    int newsnumbers = MyApplication.SHOPCAR;

    /**
     * setStatusBarColor exists only from Lollipop on, hence the API annotation.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must follow setContentView so the annotated ids resolve against the inflated layout.
        ViewUtils.inject(this);
        Window window = this.getWindow();
        // 让Window绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏为白色
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        // Zero dim keeps the screen behind visible, and refusing outside-touch cancel keeps the
        // dialog up until a request callback dismisses it.
        dia = new HttpDialog(this);
        dia.getWindow().setDimAmount(0);
        dia.setCanceledOnTouchOutside(false);
        activity_search_submit.setOnClickListener(this);
        activity_choose_vegetables_buy.setOnClickListener(this);
        // Only the IME search action is handled here.
        homepager_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = homepager_search.getText().toString();
                    // Returning true still consumes the action, so an empty query sends no
                    // request; other actions return false and keep their default handling.
                    if (TextUtils.isEmpty(s)) {
                        return true;
                    }
                    base_dishgetlistall(homepager_search.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit text only closes this screen; it does not run a search.
            case R.id.activity_search_submit:
                finish();
                break;
            case R.id.activity_choose_vegetables_buy:
                // newsnumbers holds the count as of the last onResume or cart change, so zero here
                // means nothing is in the cart.
                if (newsnumbers == 0) {
                    ToastUtil.showContent(SearchActivity.this, "您还什么都没点！");
                } else {
                    // A logged-out user gets a two-button dialog: the left button only dismisses
                    // it, while the right dismisses it and opens LoginActivity. The adapter's add
                    // button builds the same dialog.
                    if (Utils.isLogin()) {
                        startActivity(new Intent(SearchActivity.this, ConfirmationOforderActivity.class));
                    } else {
                        final UIAlertView delDialog = new UIAlertView(SearchActivity.this, "温馨提示", "请登录！", "再看看", "登录");
                        delDialog.show();
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();
                            }

                            @Override
                            public void doRight() {
                                delDialog.dismiss();
                                startActivity(new Intent(SearchActivity.this, LoginActivity.class));
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Fetches one page of dishes matching s. Page and count are fixed, so at most the first 50
     * matches for MyApplication.AGENT_ID are requested.
     */
    private void base_dishgetlistall(String s) {
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("count", "50");
        params.addQueryStringParameter("belong", MyApplication.AGENT_ID);
        params.addQueryStringParameter("keyword", s);
        // Adds a value from Utils.getrandom as one more query parameter, as every request in this
        // class does.
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_dishgetlistall, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---搜索菜品", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    // Only status "200" counts as success. Any other status clears the grid by
                    // installing an adapter over an empty array, then shows the server's msg text.
                    if ("200".equals(status)) {
                        jsondata = jsonObject.getJSONArray("data");
                        activity_search_gv.setAdapter(new ChooseVegetablesAadapter());
                    } else {
                        jsondata = new JSONArray();
                        activity_search_gv.setAdapter(new ChooseVegetablesAadapter());
                        ToastUtil.showContent(SearchActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the dialog closes even when the body is not valid JSON;
                // in that case jsondata and the grid stay as they were.
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-搜索菜品", s);
                dia.dismiss();
            }
        });
    }

    /**
     * Reads jsondata directly on every call, so it must only be created once jsondata is set.
     * getItem and getItemId return fixed values, so nothing relies on item objects or ids.
     */
    class ChooseVegetablesAadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jsondata.length();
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
        public View getView(final int position, View view, ViewGroup parent) {
            // A new cell is inflated on every call and the passed-in view is not reused, so
            // quantity text and visibility never carry over from another position.
            View v = View.inflate(SearchActivity.this, R.layout.choosevegetablesaadapter_item, null);
            RoundAngleImageView choosevegetablesaadapter_item_img = v.findViewById(R.id.choosevegetablesaadapter_item_img);
            TextView choosevegetablesaadapter_item_tv = v.findViewById(R.id.choosevegetablesaadapter_item_tv);
            TextView choosevegetablesaadapter_item_money = v.findViewById(R.id.choosevegetablesaadapter_item_money);
            final TextView choosevegetablesaadapter_item_num = v.findViewById(R.id.choosevegetablesaadapter_item_num);
            ImageView choosevegetablesaadapter_item_add = v.findViewById(R.id.choosevegetablesaadapter_item_add);
            final ImageView choosevegetablesaadapter_item_del = v.findViewById(R.id.choosevegetablesaadapter_item_del);
            try {
                // A missing key throws JSONException, which stops filling the cell, but the cell
                // is still returned with its click handlers attached below.
                Utils.BJSloadImg(SearchActivity.this, jsondata.getJSONObject(position).getString("IMAGE"), choosevegetablesaadapter_item_img);
                choosevegetablesaadapter_item_tv.setText(jsondata.getJSONObject(position).getString("TITLE"));
                choosevegetablesaadapter_item_money.setText("¥" + jsondata.getJSONObject(position).getString("MONEY"));
                // Links a search result to a cart entry by comparing the cart's DISHID with the
                // result's DISH_ID. On a match, YL1 is shown as the quantity and the minus button
                // appears. With no match, the quantity and minus views keep the layout's own
                // state.
                for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
                    if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(jsondata.getJSONObject(position).getString("DISH_ID"))) {
                        choosevegetablesaadapter_item_num.setText(MyApplication.jsonarray.getJSONObject(i).getString("YL1"));
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Tapping the picture opens FoodDataActivity with this dish's DISH_ID as the dishid
            // extra.
            choosevegetablesaadapter_item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(SearchActivity.this, FoodDataActivity.class).putExtra("dishid", jsondata.getJSONObject(position).getString("DISH_ID")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            choosevegetablesaadapter_item_add.setOnClickListener(new View.OnClickListener() { //添加购物车
                @Override
                public void onClick(View v) {
                    // This cell's minus and quantity views and the dish image URL are passed
                    // along, so the success callback can update this exact cell and show the dish
                    // on the plate.
                    if (Utils.isLogin()) {
                        try {
                            base_shopcaradd(jsondata.getJSONObject(position).getString("DISH_ID")
                                    , choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num
                                    , jsondata.getJSONObject(position).getString("IMAGE")
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final UIAlertView delDialog = new UIAlertView(SearchActivity.this, "温馨提示", "请登录！", "再看看", "登录");
                        delDialog.show();
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();
                            }

                            @Override
                            public void doRight() {
                                delDialog.dismiss();
                                startActivity(new Intent(SearchActivity.this, LoginActivity.class));
                            }
                        });
                    }
                }
            });
            choosevegetablesaadapter_item_del.setOnClickListener(new View.OnClickListener() { //删减购物车
                @Override
                public void onClick(View v) {
                    // Works off the quantity shown in the cell. Above one, for example "3", it
                    // sends base_shopcarchange with "2". At exactly one it removes the cart entry
                    // instead, and at zero or below nothing is sent.
                    if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) > 1) {
                        try {
                            base_shopcarchange(jsondata.getJSONObject(position).getString("DISH_ID")
                                    , Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1 + ""
                                    , choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) == 1) {
                        // Removal needs the cart's SHOPCAR_ID, found by matching DISHID in
                        // MyApplication.jsonarray; one delete request is sent for each matching
                        // entry.
                        for (int i = 0; i < MyApplication.jsonarray.length(); i++) {
                            try {
                                if (MyApplication.jsonarray.getJSONObject(i).getString("DISHID").equals(jsondata.getJSONObject(position).getString("DISH_ID"))) {
                                    base_shopcardel(MyApplication.jsonarray.getJSONObject(i).getString("SHOPCAR_ID")
                                            , choosevegetablesaadapter_item_del, choosevegetablesaadapter_item_num);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
            return v;
        }
    }

    //加入购物车
    private void base_shopcaradd(String dishid, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num, final String img) {
        // Adds one unit of dishid for the user id stored under USER_ID in preferences. Success
        // updates the passed-in cell views and the cart badge; any other status only shows the
        // server's msg.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("dishid", dishid);
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcaradd, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---添加菜品", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if ("200".equals(status)) {
                        choosevegetablesaadapter_item_del.setVisibility(View.VISIBLE);
                        choosevegetablesaadapter_item_num.setVisibility(View.VISIBLE);
                        activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
                        // Increments the number the cell currently shows, e.g. "2" becomes "3", so
                        // the text must already parse as an integer.
                        choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) + 1) + "");
                        // The badge counts added units, so each successful add raises it by
                        // exactly one before it is stored in MyApplication.SHOPCAR.
                        newsnumbers = newsnumbers + 1;
                        activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        MyApplication.SHOPCAR = newsnumbers;
                        // Called after the shared count is stored; cells built later read cart
                        // entries from MyApplication.jsonarray.
                        MyApplication.base_shopcargetlist();
                        // Makes the plate visible, loads this dish's image into
                        // activity_choose_vegetables_chai, then runs
                        // MyApplication.animatorStyleOne on the plate.
                        activity_choose_vegetables_panzi.setVisibility(View.VISIBLE);
                        Utils.BJSloadImg(SearchActivity.this, img, activity_choose_vegetables_chai);
                        MyApplication.animatorStyleOne(activity_choose_vegetables_panzi);
                    } else {
                        ToastUtil.showContent(SearchActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-添加菜品", s);
                dia.dismiss();
            }
        });
    }

    //修改购物车
    private void base_shopcarchange(String dishid, String num, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num) {
        // Sets the cart quantity of dishid to num, which the minus button passes as the shown
        // quantity minus one. The success path lowers the shown text by one itself rather than
        // writing num back.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("dishid", dishid);
        params.addQueryStringParameter("num", num);
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcarchange, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---修改菜品", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if ("200".equals(status)) {
                        // The check reads the text before it is decremented. A cell showing "1"
                        // therefore hides its minus and quantity views and then holds "0", while a
                        // "0" is left unchanged.
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")) {
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);
                        }
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0")) {
                            choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "");
                        }
                        // The badge is hidden when the count drops from one to zero; otherwise it
                        // shows the new count, e.g. 5 becomes "4".
                        if (newsnumbers == 1) {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        } else {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        }
                        MyApplication.SHOPCAR = newsnumbers;
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(SearchActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-修改菜品", s);
                dia.dismiss();
            }
        });
    }

    //删除购物车
    private void base_shopcardel(String shopcarid, final ImageView choosevegetablesaadapter_item_del, final TextView choosevegetablesaadapter_item_num) {
        // Deletes cart row shopcarid for the stored user; it is only reached when the cell shows
        // "1".
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("shopcarid", shopcarid);
        params.addQueryStringParameter("Ziang", "" + Utils.getrandom());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcardel, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("ZiangS---删除购物车", responseInfo.result + "");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if ("200".equals(status)) {
                        // Same update as base_shopcarchange. Since the cell showed "1", its minus
                        // and quantity views are hidden, the text becomes "0", and the badge count
                        // falls by one, hiding at zero.
                        if (choosevegetablesaadapter_item_num.getText().toString().equals("1")) {
                            choosevegetablesaadapter_item_del.setVisibility(View.GONE);
                            choosevegetablesaadapter_item_num.setVisibility(View.GONE);
                        }
                        if (!choosevegetablesaadapter_item_num.getText().toString().equals("0")) {
                            choosevegetablesaadapter_item_num.setText((Integer.valueOf(choosevegetablesaadapter_item_num.getText().toString()) - 1) + "");
                        }
                        if (newsnumbers == 1) {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
                        } else {
                            newsnumbers = newsnumbers - 1;
                            activity_choose_vegetables_cbnum.setText(newsnumbers + "");
                        }
                        MyApplication.SHOPCAR = newsnumbers;
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(SearchActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("ZiangF-删除购物车", s);
                dia.dismiss();
            }
        });
    }

    /**
     * Runs after onCreate as well as on every return to the screen, so the badge is first set here
     * rather than in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter makes every cell re-read its quantity from MyApplication.jsonarray after
        // cart changes made on other screens. Before any search, jsondata is null and the grid is
        // left empty.
        if (jsondata != null) {
            activity_search_gv.setAdapter(new ChooseVegetablesAadapter());
        }
        // A nonzero shared count is shown on the badge, and zero hides it.
        newsnumbers = MyApplication.SHOPCAR;
        if (newsnumbers != 0) {
            activity_choose_vegetables_cbnum.setText(MyApplication.SHOPCAR + "");
            activity_choose_vegetables_cbnum.setVisibility(View.VISIBLE);
        } else {
            activity_choose_vegetables_cbnum.setVisibility(View.GONE);
        }
    }
}
