/*
 * Runs the order confirmation screen. It loads the user's cart, default address and discount tiers
 * from the server, lets the user pick an order type, dining time, payment method, tableware count,
 * remarks and invoice, and then places the order. Shared fields hold the cart totals (money, ch
 * and the three per-type totals), the payable amount sjmoney and every choice. onClick, getpzmoney
 * and onResume rewrite these fields and the price labels, and each later write replaces the
 * earlier one. Cart edits made from the list call a cart endpoint and then reload everything
 * through base_shopcargetlist. Paying runs base_jiesuan, which re-reads the cart to build the id
 * and quantity lists, then base_ordercreat, which sends all fields and opens the order screen with
 * the new order id.
 */
package com.example.changchun.happykitchen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.addressmanger.AddressListActivity;
import com.example.changchun.happykitchen.dialog.ActionSheetDialog;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.invoice.InvoiceActivity;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.user.OrdarDataActivity;
import com.example.changchun.happykitchen.user.VipCenterActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.ToastUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.NoScrollListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */

public class ConfirmationOforderActivity extends AppCompatActivity implements View.OnClickListener {


    @ViewInject(R.id.activity_choose_vegetables_qingkong)//清空
            TextView activity_choose_vegetables_qingkong;
    @ViewInject(R.id.activity_confirmation_oforder_shijian)//就餐时间
            LinearLayout activity_confirmation_oforder_shijian;
    @ViewInject(R.id.activity_confirmation_oforder_storephone)//就餐手机号
            EditText activity_confirmation_oforder_storephone;
    @ViewInject(R.id.activity_confirmation_oforder_addselectaddress)//收货地址
            LinearLayout activity_confirmation_oforder_addselectaddress;
    @ViewInject(R.id.activity_confirmation_oforder_addressuser)//收货人信息
            TextView activity_confirmation_oforder_addressuser;
    @ViewInject(R.id.activity_confirmation_oforder_address)//收货地址信息
            TextView activity_confirmation_oforder_address;
    @ViewInject(R.id.activity_confirmation_oforder_vip)//充值会员
            LinearLayout activity_confirmation_oforder_vip;
    @ViewInject(R.id.activity_confirmation_oforder_back)//返回按钮
            RelativeLayout activity_confirmation_oforder_back;
    @ViewInject(R.id.activity_confirmation_oforder_pay)//支付
            TextView activity_confirmation_oforder_pay;
    @ViewInject(R.id.activity_confirmation_oforder_newmoney)//优惠后价格
            TextView activity_confirmation_oforder_newmoney;
    @ViewInject(R.id.activity_confirmation_oforder_oldmoney)//优惠前价格
            TextView activity_confirmation_oforder_oldmoney;
    @ViewInject(R.id.activity_confirmation_oforder_nslv)//listview
            NoScrollListView activity_confirmation_oforder_nslv;
    @ViewInject(R.id.activity_confirmation_oforder_selectaddress)//选择收货地址
            LinearLayout activity_confirmation_oforder_selectaddress;
    @ViewInject(R.id.activity_confirmation_oforder_peisong)//配送
            LinearLayout activity_confirmation_oforder_peisong;
    @ViewInject(R.id.activity_confirmation_oforder_tangshi)//堂食
            LinearLayout activity_confirmation_oforder_tangshi;
    @ViewInject(R.id.activity_confirmation_oforder_ziti)//自提
            LinearLayout activity_confirmation_oforder_ziti;
    @ViewInject(R.id.activity_confirmation_oforder_peisong_img)//配送选择状态
            ImageView activity_confirmation_oforder_peisong_img;
    @ViewInject(R.id.activity_confirmation_oforder_tangshi_img)//堂食选择状态
            ImageView activity_confirmation_oforder_tangshi_img;
    @ViewInject(R.id.activity_confirmation_oforder_ziti_img)//自提选择状态
            ImageView activity_confirmation_oforder_ziti_img;
    @ViewInject(R.id.activity_confirmation_oforder_storename)//分店名称
            TextView activity_confirmation_oforder_storename;
    @ViewInject(R.id.activity_confirmation_oforder_storeaddress)//分店地址
            TextView activity_confirmation_oforder_storeaddress;
    @ViewInject(R.id.activity_confirmation_oforder_wx)//微信
            LinearLayout activity_confirmation_oforder_wx;
    @ViewInject(R.id.activity_confirmation_oforder_zfb)//支付宝
            LinearLayout activity_confirmation_oforder_zfb;
    @ViewInject(R.id.activity_confirmation_oforder_yu)//余额
            LinearLayout activity_confirmation_oforder_yu;


    @ViewInject(R.id.activity_confirmation_oforder_wx_img)//微信选择状态
            ImageView activity_confirmation_oforder_wx_img;
    @ViewInject(R.id.activity_confirmation_oforder_zfb_img)//支付宝选择状态
            ImageView activity_confirmation_oforder_zfb_img;
    @ViewInject(R.id.activity_confirmation_oforder_yu_img)//余额选择状态
            ImageView activity_confirmation_oforder_yu_img;

    @ViewInject(R.id.activity_confirmation_oforder_beizhu)//备注
            LinearLayout activity_confirmation_oforder_beizhu;
    @ViewInject(R.id.activity_confirmation_oforder_fapiao)//发票内容
            LinearLayout activity_confirmation_oforder_fapiao;

    @ViewInject(R.id.activity_confirmation_oforder_shijian01)//现在用餐
            TextView activity_confirmation_oforder_shijian01;
    @ViewInject(R.id.activity_confirmation_oforder_shijian02)//10分钟后
            TextView activity_confirmation_oforder_shijian02;
    @ViewInject(R.id.activity_confirmation_oforder_shijian03)//20分钟后
            TextView activity_confirmation_oforder_shijian03;
    @ViewInject(R.id.activity_confirmation_oforder_shijian04)//30分钟后
            TextView activity_confirmation_oforder_shijian04;

    @ViewInject(R.id.activity_confirmation_oforder_canjushuliang)//餐具数量
            LinearLayout activity_confirmation_oforder_canjushuliang;
    @ViewInject(R.id.activity_confirmation_oforder_canjushuliang_tv)//餐具数量
            TextView activity_confirmation_oforder_canjushuliang_tv;

    @ViewInject(R.id.activity_confirmation_oforder_chf)//餐盒费
            TextView activity_confirmation_oforder_chf;
    @ViewInject(R.id.activity_confirmation_oforder_paymoney)//底部实付款
            TextView activity_confirmation_oforder_paymoney;

    @ViewInject(R.id.activity_confirmation_oforder_psfll)//配送费全部布局
            LinearLayout activity_confirmation_oforder_psfll;


    @ViewInject(R.id.activity_confirmation_oforder_beizhu_tv)//备注
            TextView activity_confirmation_oforder_beizhu_tv;
    @ViewInject(R.id.activity_confirmation_oforder_fapiao_yv)//发票内容
            TextView activity_confirmation_oforder_fapiao_yv;
    @ViewInject(R.id.activity_confirmation_oforder_daze)//打折
            TextView activity_confirmation_oforder_daze;
    @ViewInject(R.id.activity_confirmation_oforder_psfll_money)//配送费
            TextView activity_confirmation_oforder_psfll_money;
    @ViewInject(R.id.activity_confirmation_oforder_text)//打折文字
            TextView activity_confirmation_oforder_text;
    /**
     * One progress dialog shared by every request on this screen. Each request shows it before
     * sending and dismisses it in both its success and its failure callback.
     */
    HttpDialog dia;
    /**
     * drawableup is the checked mark and drawabledown the unchecked one for the four dining-time
     * options. They are used as left compound drawables, so onCreate must give them bounds before
     * they are set.
     */
    Drawable drawableup, drawabledown;
    private ActionSheetDialog actionSheetDialog;//餐具数量选择框


    /**
     * Starts at 0 and changes only through the action sheet, to a value from 1 to 5. It is sent
     * unchanged as the tableware parameter when the order is created.
     */
    int tableware = 0;    //餐具数量
    String remarks = "";    //备注
    /**
     * Sum of MONEY times YL1 over the cart items, rebuilt from zero on each cart reload. A type 1
     * order is refused while it is 0 or below 10.
     */
    double money = 0;    //订单金额
    /**
     * peisongmoney includes yf, while tangshimoney and zitishimoney both hold money plus ch
     * without yf. base_shopcargetlist rounds all three half-up to two decimals.
     */
    double peisongmoney = 0;//配送费总金额
    double tangshimoney = 0;//堂食费总金额
    double zitishimoney = 0;//自提费总金额
    /**
     * The amount sent as money to the order endpoint and handed to the order screen. The type
     * buttons in onClick, getpzmoney and onResume all rewrite it, so whichever runs last decides
     * the value.
     */
    double sjmoney = 0;    //实际支付金额

    String taxnumber = "";    //纳税人证号
    String lookup = "";    //发票抬头	标题
    String invoicetype = "";    //发票类型	1、公司 2、个人
    int hasinvoice = 0;    //是否开发票 0、不开发票 1、开发票

    String address = "";    //地址
    String phone = "";    //联系电话
    /**
     * Defaults to 2, the same value the WeChat row sets. The three payment rows set 2, 1 and 3.
     */
    int paytype = 2;    //支付方式	1、支付宝  2、微信  3、余额
    int diningtimetype = 0;   //就餐时间  0：就餐 1：10分钟后 2：20分钟后 3：30分钟后

    String diningtime = "";    //就餐时间
    String name = "";    //联系人
    /**
     * Selects the pricing branch and the yf value that base_ordercreat sends. When it is 2 or 3,
     * the cart and welfare callbacks replay the matching onClick case.
     */
    int type = 1;    //使用方式	1：配送 2：堂食 3：自提
    String num = "";    //商品的各自数量 以逗号隔开
    String shopcars = "";    //商品ID 以逗号隔开
    String belong = MyApplication.AGENT_ID;    //区域
    /**
     * Holds the P value from the default address or from the address picker. An empty p counts as
     * no address: it blocks a type 1 order and keeps the add-address row visible.
     */
    String p = "";    //p

    /**
     * Sum of CHF times YL1 over the cart, rebuilt on each reload. It is sent as ch for every order
     * type.
     */
    double ch = 0;    //餐盒费
    /**
     * Added only to the type 1 total. It is set to 0 when the VIP preference is 1, both in
     * onCreate and in onResume. Type 2 and 3 orders send yf as 0 whatever this holds.
     */
    double yf = 1;    //运费
    /**
     * Amount removed by the welfare tier in getpzmoney. The type 1 button resets it to 0.
     */
    double fl = 0;    //福利
    /**
     * Reduction for VIP users on type 1 orders: 10 percent of peisongmoney, rounded to two
     * decimals. For example, 28.00 gives jm 2.80 and a payable 25.20.
     */
    double jm = 0;    //减免
    /**
     * LV1 to LV3 are on a ten-point scale, so 9.5 multiplies by 0.95 and 10 by 1. getpzmoney uses
     * LV1 for amounts from 10 to 50, LV2 above 50 up to 100, and LV3 above 100.
     */
    double LV1 = 10;    //10-50的折扣（未取到福利规则时不打折）
    double LV2 = 10;    //50-100的折扣
    double LV3 = 10;    //100-大于的折扣


    /**
     * Injects the views, routes every clickable row to onClick, shows the store name and address,
     * and starts three requests: cart, default address and welfare rules. Their responses arrive
     * later and fill in the prices and the address.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_oforder);
        // ViewUtils.inject fills every @ViewInject field from the layout. It must come after
        // setContentView, and any field used before it is still null.
        ViewUtils.inject(this);

        dia = new HttpDialog(ConfirmationOforderActivity.this);
        dia.getWindow().setDimAmount(0f);//设置灰度为0即背景不变暗
        // Tapping outside does not close the dialog, so it stays up while a request is pending.
        dia.setCanceledOnTouchOutside(false);

        Window window = getWindow();
        // System bar background drawing must be enabled for setStatusBarColor to take effect. Both
        // calls need API 21, which is why onCreate carries the RequiresApi annotation.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));

        drawableup = getResources().getDrawable(R.mipmap.dui1);
        // setCompoundDrawables draws with each drawable's own bounds, so both get their intrinsic
        // size here. Without bounds they would draw at zero size.
        drawableup.setBounds(0, 0, drawableup.getIntrinsicWidth(), drawableup.getIntrinsicHeight());
        drawabledown = getResources().getDrawable(R.mipmap.pay_press);
        drawabledown.setBounds(0, 0, drawabledown.getIntrinsicWidth(), drawabledown.getIntrinsicHeight());
        // Every click goes to this activity's onClick, which switches on the view id.
        activity_confirmation_oforder_back.setOnClickListener(this);
        activity_confirmation_oforder_canjushuliang.setOnClickListener(this);
        activity_confirmation_oforder_fapiao.setOnClickListener(this);
        activity_confirmation_oforder_beizhu.setOnClickListener(this);
        activity_confirmation_oforder_tangshi.setOnClickListener(this);
        activity_confirmation_oforder_ziti.setOnClickListener(this);
        activity_confirmation_oforder_peisong.setOnClickListener(this);
        activity_confirmation_oforder_selectaddress.setOnClickListener(this);
        activity_confirmation_oforder_addselectaddress.setOnClickListener(this);
        activity_confirmation_oforder_wx.setOnClickListener(this);
        activity_confirmation_oforder_zfb.setOnClickListener(this);
        activity_confirmation_oforder_yu.setOnClickListener(this);
        activity_confirmation_oforder_shijian01.setOnClickListener(this);
        activity_confirmation_oforder_shijian02.setOnClickListener(this);
        activity_confirmation_oforder_shijian03.setOnClickListener(this);
        activity_confirmation_oforder_shijian04.setOnClickListener(this);
        activity_confirmation_oforder_vip.setOnClickListener(ConfirmationOforderActivity.this);
        activity_confirmation_oforder_pay.setOnClickListener(ConfirmationOforderActivity.this);
        activity_choose_vegetables_qingkong.setOnClickListener(ConfirmationOforderActivity.this);//清空

        activity_confirmation_oforder_storename.setText(MyApplication.HOTELNAME);
        activity_confirmation_oforder_storeaddress.setText(MyApplication.ADDRESS);


        // The three requests run on their own and can finish in any order. The cart and welfare
        // callbacks each replay type 2 or 3 pricing if that type is already selected, so the
        // totals come out the same whichever finishes last.
        base_shopcargetlist();    //购物车列表
        base_addressfind();//获取默认地址

        base_flgzgetlist();    //福利规则

        // Sets yf to 0 for VIP users. When the cart response is handled, peisongmoney is built
        // from the yf held at that time, and onResume repeats this step.
        if (PreferenceUtil.getString("VIP", "").equals("1")) {
            yf = 0;
            activity_confirmation_oforder_psfll_money.setText("¥ 0.00");
        }

        // Restores the contact phone that was saved after the last successful order.
        activity_confirmation_oforder_storephone.setText(PreferenceUtil.getString("activity_confirmation_oforder_storephone", ""));
    }


    /**
     * Handles every click on the screen: back, navigation to other screens, option rows and the
     * pay button. Each option case sets its field and swaps the check icons in the same step, so
     * the icons match the field after any click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_confirmation_oforder_back:
                finish();
                break;
            case R.id.activity_confirmation_oforder_vip:
                // Opens the member center with type set to recharge. On return, onResume applies
                // VIP pricing if the VIP preference now reads 1.
                startActivity(new Intent(ConfirmationOforderActivity.this, VipCenterActivity.class).putExtra("type", "充值"));
                break;
            case R.id.activity_confirmation_oforder_pay:

                //商家休息时不能下单   0：休息  1：营业
                if (MyApplication.ISWORK==0){
                    ToastUtil.showContent(ConfirmationOforderActivity.this,"商家已休息！");
                    return;
                }

                // A type 1 order needs a non-empty p, a non-zero money and money of at least 10.
                // money leaves out ch and yf, so a 9.50 cart with a ch of 2.00 is still refused.
                if (type == 1) {//配送
                    if (p.equals("")) {
                        // The right-hand button of this prompt opens the address list with request
                        // code 3, and onActivityResult copies the result into the address fields.
                        final UIAlertView delDialog = new UIAlertView(ConfirmationOforderActivity.this, "温馨提示", "前添加收货地址！", "取消", "确定");
                        delDialog.show();
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();

                            }

                            @Override
                            public void doRight() {
                                delDialog.dismiss();
                                startActivityForResult(new Intent(ConfirmationOforderActivity.this, AddressListActivity.class).putExtra("type", 0), 3);

                            }
                        });
                        // Stops here after the prompt. No order is placed until pay is pressed
                        // again with an address set.
                        return;
                    }
                    if (money == 0) {
                        ToastUtil.showContent(ConfirmationOforderActivity.this, "请先选择商品！");
                        return;
                    }
                    if (money < 10) {
                        ToastUtil.showContent(ConfirmationOforderActivity.this, "当前菜品金额不足10元，无法配送！");
                        return;
                    }

                    base_jiesuan();
                } else {//堂食和自提
                    // Types 2 and 3 take the contact number from the phone field rather than from
                    // an address. Only an empty string is rejected.
                    if (activity_confirmation_oforder_storephone.getText().toString().equals("")) {
                        ToastUtil.showContent(ConfirmationOforderActivity.this, "请填写联系方式");
                        return;
                    }

                    if (diningtimetype == 0) {  //就餐时间  0：就餐 1：10分钟后 2：20分钟后 3：30分钟后
                        diningtime = Utils.getCurrentDate2();
                    } else if (diningtimetype == 1) {
                        // diningtime is the current time plus the offset for the chosen option.
                        // For example, option 1 turns 12:55:00 into 13:05:00 on the same day. If
                        // parsing fails, expriredDate returns null.
                        diningtime = expriredDate(Utils.getCurrentDate2(), 10 * 60 * 1000);
                    } else if (diningtimetype == 2) {
                        diningtime = expriredDate(Utils.getCurrentDate2(), 20 * 60 * 1000);
                    } else if (diningtimetype == 3) {
                        diningtime = expriredDate(Utils.getCurrentDate2(), 30 * 60 * 1000);
                    }
                    // The typed number replaces any phone copied from an address, because
                    // base_ordercreat sends only this one phone field.
                    phone = activity_confirmation_oforder_storephone.getText().toString();
                    base_jiesuan();
                }

                break;
            case R.id.activity_confirmation_oforder_selectaddress://点击切换地址
                // Both address rows open the same picker with request code 3, so either one
                // updates the same fields.
                startActivityForResult(new Intent(ConfirmationOforderActivity.this, AddressListActivity.class).putExtra("type", 0), 3);
                break;
            case R.id.activity_confirmation_oforder_addselectaddress://点击切换地址
                startActivityForResult(new Intent(ConfirmationOforderActivity.this, AddressListActivity.class).putExtra("type", 0), 3);
                break;
            case R.id.activity_confirmation_oforder_fapiao:
                // Invoice details come back through request code 5.
                startActivityForResult(new Intent(ConfirmationOforderActivity.this, InvoiceActivity.class).putExtra("type", 0), 5);
                break;
            case R.id.activity_confirmation_oforder_shijian01:
                // Each dining-time option stores its index and moves the checked drawable to
                // itself, leaving the other three unchecked. The index becomes a time string only
                // when pay is pressed.
                diningtimetype = 0;
                activity_confirmation_oforder_shijian01.setCompoundDrawables(drawableup, null, null, null);
                activity_confirmation_oforder_shijian02.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian03.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian04.setCompoundDrawables(drawabledown, null, null, null);
                break;
            case R.id.activity_confirmation_oforder_shijian02:
                diningtimetype = 1;
                activity_confirmation_oforder_shijian01.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian02.setCompoundDrawables(drawableup, null, null, null);
                activity_confirmation_oforder_shijian03.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian04.setCompoundDrawables(drawabledown, null, null, null);
                break;
            case R.id.activity_confirmation_oforder_shijian03:
                diningtimetype = 2;
                activity_confirmation_oforder_shijian01.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian02.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian03.setCompoundDrawables(drawableup, null, null, null);
                activity_confirmation_oforder_shijian04.setCompoundDrawables(drawabledown, null, null, null);
                break;
            case R.id.activity_confirmation_oforder_shijian04:
                diningtimetype = 3;
                activity_confirmation_oforder_shijian01.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian02.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian03.setCompoundDrawables(drawabledown, null, null, null);
                activity_confirmation_oforder_shijian04.setCompoundDrawables(drawableup, null, null, null);
                break;

            case R.id.activity_choose_vegetables_qingkong://清空
                // Asks before clearing. Only the right-hand button calls base_shopcarclean, whose
                // success closes this screen.
                final UIAlertView delDialog = new UIAlertView(ConfirmationOforderActivity.this, "温馨提示", "是否清空购物车", "取消", "确定");
                delDialog.show();
                delDialog.tvMessagecoloe();
                delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                    @Override
                    public void doLeft() {
                        delDialog.dismiss();
                    }

                    @Override
                    public void doRight() {
                        //接口请求
                        base_shopcarclean();
                        delDialog.dismiss();
                    }
                });
                break;


            case R.id.activity_confirmation_oforder_wx://微信
                // Choosing a payment method only sets paytype and the icons. The value is sent
                // with the order and passed on to the order screen.
                paytype = 2;
                activity_confirmation_oforder_wx_img.setImageResource(R.mipmap.dui1);
                activity_confirmation_oforder_zfb_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_yu_img.setImageResource(R.mipmap.pay_press);

                break;
            case R.id.activity_confirmation_oforder_zfb://支付宝
                paytype = 1;
                activity_confirmation_oforder_wx_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_yu_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_zfb_img.setImageResource(R.mipmap.dui1);

                break;


            case R.id.activity_confirmation_oforder_yu://余额
                paytype = 3;
                activity_confirmation_oforder_wx_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_yu_img.setImageResource(R.mipmap.dui1);
                activity_confirmation_oforder_zfb_img.setImageResource(R.mipmap.pay_press);

                break;

            case R.id.activity_confirmation_oforder_beizhu://备注
                // Remarks come back through request code 4.
                startActivityForResult(new Intent(ConfirmationOforderActivity.this, RemarksActivity.class), 4);
                break;

            case R.id.activity_confirmation_oforder_peisong://配送
                // Switching to type 1 shows the address section and the psfll row, hides dining
                // time and the discount texts, clears fl and diningtime, and recomputes sjmoney
                // from peisongmoney.
                type = 1;
                activity_confirmation_oforder_oldmoney.setText("" + peisongmoney);
                activity_confirmation_oforder_tangshi_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_peisong_img.setImageResource(R.mipmap.dui1);
                activity_confirmation_oforder_ziti_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_shijian.setVisibility(View.GONE);
                activity_confirmation_oforder_selectaddress.setVisibility(View.VISIBLE);
                activity_confirmation_oforder_daze.setVisibility(View.GONE);//打折信息显示状态
                activity_confirmation_oforder_text.setVisibility(View.GONE);//打折文字显示状态
                activity_confirmation_oforder_psfll.setVisibility(View.VISIBLE);//配送费全部布局

                // With no address yet, the add-address row is shown alongside the address section.
                if (p.equals("")) {
                    activity_confirmation_oforder_addselectaddress.setVisibility(View.VISIBLE);
                } else {
                    activity_confirmation_oforder_addselectaddress.setVisibility(View.GONE);
                }
                fl = 0;
                diningtime = "";//就餐时间

                // VIP users pay 90 percent of peisongmoney, and jm records the 10 percent cut. For
                // example, 33.00 gives 29.70 payable and jm 3.30. Others pay peisongmoney, and the
                // struck-through original price is hidden.
                if (PreferenceUtil.getString("VIP", "").equals("1")) {
                    activity_confirmation_oforder_oldmoney.setVisibility(View.VISIBLE);
                    activity_confirmation_oforder_oldmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // new BigDecimal(double) keeps the exact binary value of the product, so
                    // half-up rounding works on that value and not on the decimal as written.
                    BigDecimal bc = new BigDecimal(peisongmoney * 0.9);
                    double bc2 = bc.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    activity_confirmation_oforder_newmoney.setText("¥ " + bc2);
                    sjmoney = bc2;

                    BigDecimal bc1 = new BigDecimal(peisongmoney * 0.1);
                    jm = bc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();    //减免


                } else {
                    activity_confirmation_oforder_oldmoney.setVisibility(View.GONE);
                    activity_confirmation_oforder_newmoney.setText("¥ " + peisongmoney);
                    sjmoney = peisongmoney;
                }
                Log.e("Lumoooo", "" + sjmoney + "");

                activity_confirmation_oforder_paymoney.setText("¥ " + sjmoney);

                break;
            case R.id.activity_confirmation_oforder_tangshi://堂食

                // getpzmoney reads only its argument, the VIP preference and LV1 to LV3, so
                // running it before type is set does not change its result.
                getpzmoney(tangshimoney);

                type = 2;
                // oldmoney shows the undiscounted tangshimoney, while newmoney and paymoney show
                // the sjmoney that getpzmoney just computed.
                activity_confirmation_oforder_oldmoney.setText("" + tangshimoney);
                activity_confirmation_oforder_tangshi_img.setImageResource(R.mipmap.dui1);
                activity_confirmation_oforder_peisong_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_ziti_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_shijian.setVisibility(View.VISIBLE);
                activity_confirmation_oforder_selectaddress.setVisibility(View.GONE);
                activity_confirmation_oforder_daze.setVisibility(View.VISIBLE);//打折信息显示状态
                activity_confirmation_oforder_text.setVisibility(View.VISIBLE);//打折文字显示状态
                activity_confirmation_oforder_psfll.setVisibility(View.GONE);//配送费全部布局
                activity_confirmation_oforder_addselectaddress.setVisibility(View.GONE);

                activity_confirmation_oforder_newmoney.setText("¥ " + sjmoney);
                activity_confirmation_oforder_paymoney.setText("¥ " + sjmoney);
                break;
            case R.id.activity_confirmation_oforder_ziti://自提
                // Type 3 repeats the type 2 steps using zitishimoney, which base_shopcargetlist
                // computes exactly as it does tangshimoney.
                getpzmoney(zitishimoney);

                type = 3;
                activity_confirmation_oforder_oldmoney.setText("" + zitishimoney);
                activity_confirmation_oforder_tangshi_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_peisong_img.setImageResource(R.mipmap.pay_press);
                activity_confirmation_oforder_ziti_img.setImageResource(R.mipmap.dui1);
                activity_confirmation_oforder_shijian.setVisibility(View.VISIBLE);
                activity_confirmation_oforder_selectaddress.setVisibility(View.GONE);
                activity_confirmation_oforder_daze.setVisibility(View.VISIBLE);//打折信息显示状态
                activity_confirmation_oforder_text.setVisibility(View.VISIBLE);//打折文字显示状态
                activity_confirmation_oforder_psfll.setVisibility(View.GONE);//配送费全部布局
                activity_confirmation_oforder_addselectaddress.setVisibility(View.GONE);

                activity_confirmation_oforder_newmoney.setText("¥ " + sjmoney);
                activity_confirmation_oforder_paymoney.setText("¥ " + sjmoney);
                break;

            case R.id.activity_confirmation_oforder_canjushuliang://餐具数量
                // Builds a new action sheet on every click with five fixed choices. Picking one
                // sets tableware to that count and shows it in the row. The which argument is not
                // read, because each listener sets its own count.
                actionSheetDialog = new ActionSheetDialog(ConfirmationOforderActivity.this).builder();
                actionSheetDialog.setCancelable(true);
                actionSheetDialog.setCanceledOnTouchOutside(true);
                actionSheetDialog.addSheetItem("1份", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tableware = 1;
                                activity_confirmation_oforder_canjushuliang_tv.setText("1份");
                            }
                        });
                actionSheetDialog.addSheetItem("2份", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tableware = 2;
                                activity_confirmation_oforder_canjushuliang_tv.setText("2份");
                            }
                        });
                actionSheetDialog.addSheetItem("3份", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tableware = 3;
                                activity_confirmation_oforder_canjushuliang_tv.setText("3份");
                            }
                        });
                actionSheetDialog.addSheetItem("4份", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tableware = 4;
                                activity_confirmation_oforder_canjushuliang_tv.setText("4份");
                            }
                        });
                actionSheetDialog.addSheetItem("5份", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tableware = 5;
                                activity_confirmation_oforder_canjushuliang_tv.setText("5份");
                            }
                        });
                actionSheetDialog.show();
                break;

        }
    }

    //购物车列表
    private void base_shopcargetlist() {
        // Loads the cart and derives every total from it. money and ch are reset first because the
        // loop adds into them, so each reload starts from zero.
        money = 0;
        ch = 0;
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Lumo", "" + Utils.getrandom() + Utils.getrandom());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcargetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---购物车列表", responseInfo.result + "");
                JSONObject jsonobject;

                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobject.getString("status"))) {
                        // Each item adds YL1 times MONEY to money and CHF times YL1 to ch. For
                        // example, an item at 12.5 with CHF 1 and YL1 2 adds 25 and 2.
                        for (int i = 0; i < jsonobject.getJSONArray("data").length(); i++) {
                            money = money + (jsonobject.getJSONArray("data").getJSONObject(i).getInt("YL1") * jsonobject.getJSONArray("data").getJSONObject(i).getDouble("MONEY"));
                            ch = ch + (jsonobject.getJSONArray("data").getJSONObject(i).getDouble("CHF") * jsonobject.getJSONArray("data").getJSONObject(i).getInt("YL1"));
                        }
                        activity_confirmation_oforder_chf.setText("¥ " + ch);

                        // Only the type 1 total includes yf. With money 25, ch 2 and yf 1,
                        // peisongmoney is 28.00 and the other two totals are 27.00.
                        BigDecimal bc1 = new BigDecimal(money + ch + yf);
                        peisongmoney = bc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        BigDecimal bc2 = new BigDecimal(money + ch);
                        tangshimoney = bc2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        BigDecimal bc3 = new BigDecimal(money + ch);
                        zitishimoney = bc3.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        activity_confirmation_oforder_oldmoney.setText("¥ " + peisongmoney);

                        // The first pricing shown is the type 1 pricing: VIP users pay 90 percent
                        // with jm set to the cut, and others pay peisongmoney.
                        if (PreferenceUtil.getString("VIP", "").equals("1")) {
                            activity_confirmation_oforder_oldmoney.setVisibility(View.VISIBLE);//显示原价
                            activity_confirmation_oforder_oldmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            BigDecimal bc = new BigDecimal(peisongmoney * 0.9);//会员百分之10的优惠
                            double bc4 = bc.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            activity_confirmation_oforder_newmoney.setText("¥ " + bc4);
                            sjmoney = bc4;//实付金额

                            BigDecimal bc5 = new BigDecimal(peisongmoney * 0.1);
                            jm = bc5.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();    //减免


                        } else {
                            activity_confirmation_oforder_oldmoney.setVisibility(View.GONE);
                            activity_confirmation_oforder_newmoney.setText("¥ " + peisongmoney);
                            sjmoney = peisongmoney;
                        }
                        activity_confirmation_oforder_paymoney.setText("¥ " + sjmoney);
                        if (type != 1) {//堂食、自提按所选方式重算
                            // Replaying onClick for the selected button runs getpzmoney on the new
                            // totals and refreshes the labels and icons for that type.
                            onClick(type == 2 ? activity_confirmation_oforder_tangshi : activity_confirmation_oforder_ziti);
                        }
                        // The adapter keeps this response's data array. Every cart change triggers
                        // a new reload that replaces the adapter.
                        activity_confirmation_oforder_nslv.setAdapter(new ConfirmationOforderAdapter(jsonobject.getJSONArray("data")));

                    } else if ("500".equals(jsonobject.getString("status"))) {
                        // Status 500 is handled as an empty cart: the user is asked to choose
                        // goods and the screen closes.
                        ToastUtil.showContent(ConfirmationOforderActivity.this, "请选择商品！");
                        finish();
                        activity_confirmation_oforder_nslv.setAdapter(new ConfirmationOforderAdapter(new JSONArray()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This dismissal runs after a success and after a JSON error. The failure callback
                // dismisses the dialog on its own.
                dia.dismiss();
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-购物车列表", msg);
                dia.dismiss();
            }
        });
    }


    /**
     * Fetches the default address. On 200 it fills the address views and the address, name, phone
     * and p fields that a type 1 order uses. On 500 it shows the add-address row and hides the
     * address row.
     */
    private void base_addressfind() {    // 获取默认地址
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Lumo", Utils.getrandom() + "");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_addressfind, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---获取默认地址", responseInfo.result + "");
                JSONObject jsonobject;

                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobject.getString("status"))) {
                        activity_confirmation_oforder_address.setText(jsonobject.getJSONObject("data").getString("ADDR"));
                        activity_confirmation_oforder_addressuser.setText(jsonobject.getJSONObject("data").getString("NAME") + "  " + jsonobject.getJSONObject("data").getString("PHONE"));
                        // Setting a non-empty p here is what lets a type 1 order pass the address
                        // check in onClick.
                        p = jsonobject.getJSONObject("data").getString("P");
                        phone = jsonobject.getJSONObject("data").getString("PHONE");
                        address = jsonobject.getJSONObject("data").getString("ADDR");
                        name = jsonobject.getJSONObject("data").getString("NAME");
                    } else if ("500".equals(jsonobject.getString("status"))) {
                        activity_confirmation_oforder_addselectaddress.setVisibility(View.VISIBLE);
                        activity_confirmation_oforder_selectaddress.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-获取默认地址", msg);
                dia.dismiss();
            }
        });
    }


    /**
     * Applies results from the address picker (3), the remarks screen (4) and the invoice screen
     * (5). Only a non-null data Intent is used and the result code is not read, so a return
     * without data leaves the fields unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (data != null) {
                    // The picked address replaces the default one, including p, so the next type 1
                    // order uses it.
                    activity_confirmation_oforder_addselectaddress.setVisibility(View.GONE);
                    activity_confirmation_oforder_selectaddress.setVisibility(View.VISIBLE);
                    activity_confirmation_oforder_address.setText(data.getStringExtra("address"));
                    activity_confirmation_oforder_addressuser.setText(data.getStringExtra("name") + "  " + data.getStringExtra("phone"));
                    address = data.getStringExtra("address");
                    p = data.getStringExtra("p");
                    phone = data.getStringExtra("phone");
                    name = data.getStringExtra("name");
                }
                break;
            case 4:
                if (data != null) {
                    activity_confirmation_oforder_beizhu_tv.setText(data.getStringExtra("remarks"));
                    remarks = data.getStringExtra("remarks");
                }
                break;
            case 5:
                if (data != null) {
                    // When hasinvoice is 0, only the flag and the label change, and the other
                    // invoice fields stay as they were.
                    if (data.getIntExtra("hasinvoice", 0) == 0) {//1、开，0、不开
                        activity_confirmation_oforder_fapiao_yv.setText("");
                        hasinvoice = data.getIntExtra("hasinvoice", 0);
                    } else {
                        // Any other hasinvoice value copies the title, type, tax number and flag,
                        // and base_ordercreat sends all four.
                        activity_confirmation_oforder_fapiao_yv.setText(data.getStringExtra("lookup"));
                        lookup = data.getStringExtra("lookup");
                        invoicetype = data.getStringExtra("invoicetype");
                        hasinvoice = data.getIntExtra("hasinvoice", 0);
                        taxnumber = data.getStringExtra("taxnumber");
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Lists the cart's data array. Each row shows the image, title, unit price and quantity, plus
     * add and remove buttons that call the cart endpoints, after which the list and the totals
     * reload.
     */
    class ConfirmationOforderAdapter extends BaseAdapter {
        JSONArray jsonarray;

        public ConfirmationOforderAdapter(JSONArray jsonarray) {
            this.jsonarray = jsonarray;

        }

        @Override
        public int getCount() {
            // The row count is the array length, so the empty array from the 500 path yields no
            // rows.
            return jsonarray.length();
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
            View view = View.inflate(ConfirmationOforderActivity.this, R.layout.confirmationoforderadapter_item, null);
            ImageView confirmationoforderadapter_item_img = (ImageView) view.findViewById(R.id.confirmationoforderadapter_item_img);
            TextView confirmationoforderadapter_item_name = (TextView) view.findViewById(R.id.confirmationoforderadapter_item_name);
            TextView confirmationoforderadapter_item_money = (TextView) view.findViewById(R.id.confirmationoforderadapter_item_money);

            TextView choosevegetablesaadapter_item_num = (TextView) view.findViewById(R.id.choosevegetablesaadapter_item_num);
            ImageView choosevegetablesaadapter_item_add = (ImageView) view.findViewById(R.id.choosevegetablesaadapter_item_add);
            ImageView choosevegetablesaadapter_item_del = (ImageView) view.findViewById(R.id.choosevegetablesaadapter_item_del);

            try {
                // Each row reads its own JSON object. A missing key throws JSONException, which is
                // logged and leaves the views that are not yet filled as inflated.
                Utils.BJSloadImg(ConfirmationOforderActivity.this, jsonarray.getJSONObject(position).getString("IMAGE"), confirmationoforderadapter_item_img);

                confirmationoforderadapter_item_name.setText(jsonarray.getJSONObject(position).getString("TITLE"));

                confirmationoforderadapter_item_money.setText("¥" + jsonarray.getJSONObject(position).getString("MONEY"));
                choosevegetablesaadapter_item_num.setText(jsonarray.getJSONObject(position).getString("YL1"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            choosevegetablesaadapter_item_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding requires a login. A logged-out user gets a prompt whose right-hand
                    // button opens the login screen, and no request is sent.
                    if (!Utils.isLogin()) {
                        final UIAlertView delDialog = new UIAlertView(ConfirmationOforderActivity.this, "温馨提示", "请登录！", "再看看", "登录");
                        delDialog.show();
                        delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                            @Override
                            public void doLeft() {
                                delDialog.dismiss();
                            }

                            @Override
                            public void doRight() {
                                delDialog.dismiss();
                                startActivity(new Intent(ConfirmationOforderActivity.this, LoginActivity.class));
                            }
                        });
                        return;
                    }
                    try {
                        // Adds one more of the dish by DISHID. The new count arrives through the
                        // cart reload that follows a 200 response.
                        base_shopcaradd(jsonarray.getJSONObject(position).getString("DISHID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            choosevegetablesaadapter_item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // While YL1 is above 1, removing lowers it by one through
                        // base_shopcarchange, so 3 becomes 2. At exactly 1 the cart row is deleted
                        // by SHOPCAR_ID instead. A count of 0 or less does nothing.
                        if (jsonarray.getJSONObject(position).getInt("YL1") > 1) {
                            //修改购物车
                            base_shopcarchange(jsonarray.getJSONObject(position).getString("DISHID"), (jsonarray.getJSONObject(position).getInt("YL1") - 1) + "");
                        } else if (jsonarray.getJSONObject(position).getInt("YL1") == 1) {
                            //删除购物车

                            base_shopcardel(jsonarray.getJSONObject(position).getString("SHOPCAR_ID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return view;
        }
    }


    /**
     * Adds a dish to the user's cart. On 200 it reloads this screen's cart and calls
     * MyApplication.base_shopcargetlist. Any other status shows the server's msg.
     */
    private void base_shopcaradd(String dishid) {//添加菜品
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("dishid", dishid);
        params.addQueryStringParameter("Lumo", Utils.getrandom() + "");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcaradd, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---添加菜品", responseInfo.result + "");
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobject.getString("status"))) {
                        base_shopcargetlist();
                        MyApplication.base_shopcargetlist();
                    } else {
                        ToastUtil.showContent(ConfirmationOforderActivity.this, jsonobject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-添加菜品", msg);
                dia.dismiss();
            }
        });


    }

    /**
     * Sets the dish's cart quantity to num. On 200 it reloads the cart here and through
     * MyApplication. Other statuses show nothing to the user.
     */
    private void base_shopcarchange(String dishid, String num) {    // 修改购物车
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("dishid", dishid);
        params.addQueryStringParameter("num", num);
        params.addQueryStringParameter("Lumo", Utils.getrandom() + "");
        Log.e("Lumo", dishid + "----" + num);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcarchange, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---修改菜品", responseInfo.result + "");
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobject.getString("status"))) {
                        base_shopcargetlist();
                        MyApplication.base_shopcargetlist();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-修改菜品", msg);
                dia.dismiss();
            }
        });
    }

    /**
     * Loads the welfare tiers from the first element of data into LV1 to LV3. If the request fails
     * they stay at 10, which means no tier discount.
     */
    private void base_flgzgetlist() {    // 福利规则
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("Lumo", Utils.getrandom() + "");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_flgzgetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---福利规则", responseInfo.result + "");
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobject.getString("status"))) {
                        LV1 = jsonobject.getJSONArray("data").getJSONObject(0).getDouble("LV1");
                        LV2 = jsonobject.getJSONArray("data").getJSONObject(0).getDouble("LV2");
                        LV3 = jsonobject.getJSONArray("data").getJSONObject(0).getDouble("LV3");
                        // Both discount labels get the same fixed text, whatever values were
                        // loaded.
                        activity_confirmation_oforder_daze.setText("堂食、自提再9.5折");
                        activity_confirmation_oforder_text.setText("堂食、自提再9.5折");
                        // The labels and tiers are set before the replay, so the recomputed type 2
                        // or 3 price uses the loaded values.
                        if (type != 1) {//已选堂食或自提时按福利规则重算
                            onClick(type == 2 ? activity_confirmation_oforder_tangshi : activity_confirmation_oforder_ziti);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-福利规则", msg);
                dia.dismiss();
            }
        });
    }


    //删除购物车
    private void base_shopcardel(String shopcarid) {
        // Deletes one cart row by its SHOPCAR_ID. On 200 it reloads the totals and the list.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("shopcarid", shopcarid);
        params.addQueryStringParameter("Lumo", Utils.getrandom() + "");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcardel, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---删除购物车", responseInfo.result + "");
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobject.getString("status"))) {
                        base_shopcargetlist();
                        MyApplication.base_shopcargetlist();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-删除购物车", msg);
                dia.dismiss();
            }
        });
    }



    /**
     * 结算
     */
    private void base_jiesuan() {
        // Checkout reads the cart from the server again instead of using the adapter's data, so
        // the order uses the current server rows. num and shopcars are cleared because the loop
        // appends to them.
        num = "";
        shopcars = "";
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Lumo", "" + Utils.getrandom() + Utils.getrandom());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcargetlist, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---结算", responseInfo.result + "");
                JSONObject jsonobject;

                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobject.getString("status"))) {
                        for (int i = 0; i < jsonobject.getJSONArray("data").length(); i++) {
                            // The first item starts both lists and each later one is added after a
                            // comma, in the same order. For example, rows 7 and 9 with YL1 2 and 1
                            // give shopcars 7,9 and num 2,1.
                            if (shopcars.equals("")) {
                                shopcars = jsonobject.getJSONArray("data").getJSONObject(i).getString("SHOPCAR_ID");
                                num = jsonobject.getJSONArray("data").getJSONObject(i).getString("YL1");
                            } else {
                                shopcars = shopcars + "," + jsonobject.getJSONArray("data").getJSONObject(i).getString("SHOPCAR_ID");
                                num = num + "," + jsonobject.getJSONArray("data").getJSONObject(i).getString("YL1");
                            }
                        }
                        Log.e("Lumo", shopcars + "===" + num);
                        // Order creation starts only after both lists are built, and only when the
                        // status is 200.
                        base_ordercreat(shopcars, num);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-结算", msg);
                dia.dismiss();
            }
        });
    }


    /**
     * 下单
     *
     * @param meal_id 购物车ID 以逗号隔开
     * @param num     商品的各自数量 以逗号隔开
     */
    private void base_ordercreat(String meal_id, String num) {
        // Sends every collected order field as GET parameters: the payable amount, invoice data,
        // contact details, payment and type choices, the comma lists, region and fee values.
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("tableware", tableware + "");    // 餐具数量
        params.addQueryStringParameter("remarks", remarks + "");    //备注
        params.addQueryStringParameter("money", sjmoney + "");    //实际支付金额

        params.addQueryStringParameter("taxnumber", taxnumber + "");    //纳税人证号
        params.addQueryStringParameter("lookup", lookup + "");    //发票抬头	标题
        params.addQueryStringParameter("invoicetype", invoicetype + "");    //发票类型	1、公司 2、个人
        params.addQueryStringParameter("hasinvoice", hasinvoice + "");    //是否开发票 0、不开发票 1、开发票
        //地址
        params.addQueryStringParameter("address", address + "");    //地址
        params.addQueryStringParameter("phone", phone + "");    //联系电话
        params.addQueryStringParameter("paytype", paytype + "");    //支付方式	1、支付宝  2、微信  3、余额
        params.addQueryStringParameter("diningtime", diningtime + "");    //就餐时间
        params.addQueryStringParameter("name", name + "");    //联系人
        params.addQueryStringParameter("type", type + "");    //使用方式	1：配送 2：堂食 3：自提

        params.addQueryStringParameter("num", num + "");    //商品的各自数量 以逗号隔开
        params.addQueryStringParameter("shopcars", meal_id + "");    //购物车ID 以逗号隔开
        params.addQueryStringParameter("diningtime", diningtime + "");    //就餐时间
        // belong holds MyApplication.AGENT_ID as it was read when this activity was created.
        params.addQueryStringParameter("belong", belong + "");    //区域
        params.addQueryStringParameter("p", p + "");    //p

        // yf is sent only for type 1. Types 2 and 3 send 0, while ch is sent for all three.
        if (type == 1) {
            params.addQueryStringParameter("yf", yf + "");    //yf
            params.addQueryStringParameter("ch", ch + "");    //ch
        } else if (type == 2) {
            params.addQueryStringParameter("yf", "0");    //yf
            params.addQueryStringParameter("ch", ch + "");    //ch
        } else {
            params.addQueryStringParameter("yf", "0");    //yf
            params.addQueryStringParameter("ch", ch + "");    //ch
        }

        // fl and jm are sent as they stand: fl from the last getpzmoney run or the type 1 reset,
        // and jm from the last VIP type 1 pricing.
        params.addQueryStringParameter("fl", fl + "");    //fl
        params.addQueryStringParameter("jm", jm + "");    //jm

        params.addQueryStringParameter("Lumo", "" + Utils.getrandom() + Utils.getrandom());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_ordercreat, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---下单", responseInfo.result + "");
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    // On 200 the app-wide cart is refreshed, the order screen opens with gopay
                    // yes, paytype, sjmoney and the new ORDER_ID, the phone field is saved, and
                    // this screen closes.
                    if ("200".equals(jsonobject.getString("status"))) {

                        MyApplication.base_shopcargetlist();
                        Intent intent = new Intent(ConfirmationOforderActivity.this, OrdarDataActivity.class);
                        intent.putExtra("gopay", "yes");
                        intent.putExtra("paytype", paytype);
                        intent.putExtra("money", sjmoney + "");    //实际支付金额
                        intent.putExtra("ORDER_ID", jsonobject.getJSONObject("data").getString("ORDER_ID"));    //订单id
                        startActivity(intent);
                        // Saved under the same key that onCreate reads back into the phone field.
                        PreferenceUtil.putString("activity_confirmation_oforder_storephone", activity_confirmation_oforder_storephone.getText().toString());
                        finish();
                    } else {
                        // On any other status the server's msg is shown, the app-wide cart is
                        // refreshed, and this screen stays open.
                        ToastUtil.showContent(ConfirmationOforderActivity.this, jsonobject.getString("msg"));
                        MyApplication.base_shopcargetlist();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-下单", msg);
                dia.dismiss();
            }
        });
    }


    /**
     * 堂食、自提的实付金额（会员折扣与福利折扣）
     */
    private void getpzmoney(double money) {
        // Applies the 10 percent VIP discount first, then a welfare tier chosen by the
        // undiscounted amount. With LV1 at 9.5 and money at 40, a VIP user gets 36.00, then fl
        // 1.80 and sjmoney 34.20. A non-VIP user gets fl 2.00 and sjmoney 38.00.
        if (PreferenceUtil.getString("VIP", "").equals("1")) {
            BigDecimal bc = new BigDecimal(money * 0.9);
            sjmoney = bc.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();    //实际支付金额
        } else {
            sjmoney = money;
        }
        // The tiers are tested in order, so exactly 50 takes LV1 and exactly 100 takes LV2. Below
        // 10 no tier applies and the struck original price is hidden.
        if (10 <= money && money <= 50) {

            // fl is the share removed, (10 - LV)/10 of the current sjmoney, and sjmoney keeps
            // LV/10 of it. Each is rounded half-up to two decimals on its own.
            BigDecimal bc1 = new BigDecimal(sjmoney * ((10 - LV1) / 10));
            fl = bc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            BigDecimal bc = new BigDecimal(sjmoney * (LV1 / 10));
            sjmoney = bc.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            activity_confirmation_oforder_oldmoney.setVisibility(View.VISIBLE);//显示原价
            activity_confirmation_oforder_oldmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        } else if (50 <= money && money <= 100) {
            BigDecimal bc1 = new BigDecimal(sjmoney * ((10 - LV2) / 10));
            fl = bc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            BigDecimal bc = new BigDecimal(sjmoney * (LV2 / 10));
            sjmoney = bc.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            activity_confirmation_oforder_oldmoney.setVisibility(View.VISIBLE);//显示原价
            activity_confirmation_oforder_oldmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        } else if (100 < money) {
            BigDecimal bc1 = new BigDecimal(sjmoney * ((10 - LV3) / 10));
            fl = bc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            BigDecimal bc = new BigDecimal(sjmoney * (LV3 / 10));
            sjmoney = bc.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            activity_confirmation_oforder_oldmoney.setVisibility(View.VISIBLE);//显示原价
            activity_confirmation_oforder_oldmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            activity_confirmation_oforder_oldmoney.setVisibility(View.GONE);//原价隐藏
        }
    }


    //就餐时间
    public String expriredDate(String date, int offsetMillis) {
        // Parses date with the pattern yyyy-MM-dd HH:mm:ss, adds offsetMillis and formats the
        // result in the same pattern. A string that fails to parse is logged, and the method
        // returns null.
        String strDate = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = sdf1.parse(date);
            // Adding milliseconds to the epoch time carries over into hours and days, so 23:55:00
            // plus ten minutes becomes 00:05:00 on the next day.
            long Time = (date1.getTime() + offsetMillis);
            date1.setTime(Time);
            strDate = sdf1.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }


    @Override
    protected void onResume() {
        // When the VIP preference is 1, rebuilds pricing without yf for the selected type every
        // time the screen resumes, for example after returning from the member center. Nothing
        // changes here for other users.
        super.onResume();
        if (PreferenceUtil.getString("VIP", "").equals("1")) {
            yf = 0;
            activity_confirmation_oforder_psfll_money.setText("¥ 0.00");
            if (type == 1) {
                // peisongmoney is rebuilt from money and ch now that yf is 0, so 25 plus 2 gives
                // 27.00, and the payable is 90 percent of that, 24.30.
                BigDecimal bc3 = new BigDecimal(money + ch + yf);
                peisongmoney = bc3.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                activity_confirmation_oforder_oldmoney.setText("" + peisongmoney);
                activity_confirmation_oforder_oldmoney.setVisibility(View.VISIBLE);
                activity_confirmation_oforder_oldmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                BigDecimal bc1 = new BigDecimal(peisongmoney * 0.9);
                double bc4 = bc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                activity_confirmation_oforder_newmoney.setText("¥ " + bc4);
                sjmoney = bc4;
            } else if (type == 2) {
                activity_confirmation_oforder_oldmoney.setText("" + tangshimoney);
                activity_confirmation_oforder_oldmoney.setVisibility(View.VISIBLE);
                activity_confirmation_oforder_oldmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                BigDecimal bc1 = new BigDecimal(tangshimoney * 0.9);
                double bc4 = bc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                activity_confirmation_oforder_newmoney.setText("¥ " + bc4);
                sjmoney = bc4;
                // getpzmoney then recomputes sjmoney from tangshimoney with the VIP and tier
                // discounts, and its result is the amount shown below.
                getpzmoney(tangshimoney);
            } else if (type == 3) {
                activity_confirmation_oforder_oldmoney.setText("" + zitishimoney);
                activity_confirmation_oforder_oldmoney.setVisibility(View.VISIBLE);
                activity_confirmation_oforder_oldmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                BigDecimal bc1 = new BigDecimal(zitishimoney * 0.9);
                double bc4 = bc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                activity_confirmation_oforder_newmoney.setText("¥ " + bc4);
                sjmoney = bc4;
                // The same applies to type 3: getpzmoney's result on zitishimoney replaces the
                // value set a few lines above.
                getpzmoney(zitishimoney);
            }
            // Both price labels end on sjmoney, replacing any text set inside the branches.
            activity_confirmation_oforder_newmoney.setText("¥ " + sjmoney);
            activity_confirmation_oforder_paymoney.setText("¥ " + sjmoney);
        }

    }


    /**
     * Empties the user's whole cart. On 200 it shows a confirmation, refreshes the app-wide cart
     * and closes this screen, since nothing is left to order.
     */
    private void base_shopcarclean() {    // 清除购物车
        dia.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("memberid", PreferenceUtil.getString("USER_ID", ""));
        params.addQueryStringParameter("Lumo", "" + Utils.getrandom() + Utils.getrandom());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, MouthpieceUrl.base_shopcarclean, params, new RequestCallBack<String>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("LumoS---清楚购物车", responseInfo.result + "");
                JSONObject jsonobject;

                try {
                    jsonobject = new JSONObject(responseInfo.result);
                    if ("200".equals(jsonobject.getString("status"))) {
                        ToastUtil.showContent(ConfirmationOforderActivity.this, "清除成功！");
                        MyApplication.base_shopcargetlist();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("LumoF-清楚购物车", msg);
                dia.dismiss();
            }
        });


    }

}
