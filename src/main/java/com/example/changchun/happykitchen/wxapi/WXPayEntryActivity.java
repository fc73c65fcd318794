/*
 * Receives the intent WeChat sends back after a payment and turns a successful result into the
 * wxpay preference flag, then closes at once.
 */
package com.example.changchun.happykitchen.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：支付成功时置 wxpay 为 true，订单、充值、会员页面在 onResume 中读取
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").handleIntent(getIntent(), this);
        // Finishing right after handleIntent lets the paying activity underneath resume and read
        // the flag.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a pay response with ERR_OK sets the flag; a cancel or an error leaves it as it was.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PreferenceUtil.putString("wxpay", "true");
        }
    }
}
