/*
 * Reuses the membership payment flow for balance top-up: it swaps the plan and payment type,
 * retitles the screen, hides member status, and on success refreshes the wallet and closes.
 */
package com.example.changchun.happykitchen.wxapi;

import android.os.Bundle;
import android.view.View;

import com.example.changchun.happykitchen.user.VipCenterActivity;
import com.example.changchun.happykitchen.user.WalletActivity;
import com.example.changchun.happykitchen.utils.ToastUtil;

/**
 * 余额充值（微信 / 支付宝）：充值方案，付款同会员中心
 */
public class YEAccountActivity extends VipCenterActivity {

    {
        // This initializer runs after the superclass field initializers and before onCreate, so
        // the plan request and payments use 充值 and type 1.
        plan = "充值";
        type = "1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity_vip_center_title.setText("余额充值");
        activity_vip_center_status.setVisibility(View.GONE);
    }

    @Override
    protected void paid() {
        ToastUtil.showContent(this, "充值成功！");
        if (WalletActivity.walletactivity != null) {
            WalletActivity.walletactivity.updata();
        }
        finish();
    }
}
