package com.example.changchun.happykitchen.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.HttpDialog;
import com.example.changchun.happykitchen.user.WalletActivity;
import com.example.changchun.happykitchen.user.WalletActivityTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Balance recharge from the wallet: a plan paid through WeChat or Alipay, unpaid until the provider's notice. */
public class YEAccountActivityTest extends AppTestBase {
	/** Lets the requests still under way (their loading dialogs showing) answer before the next test. */
	@After
	public void quiet() {
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof HttpDialog && d.isShowing()));
	}


	static String wallet(String id) throws Exception {
		return call("member/find", "memberid", id).getJSONObject("data").getString("WALLET");
	}

	@Test
	public void rechargeIsCreditedOnlyOnTheProvidersNotice() throws Exception {
		String id = customer().getString("MEMBER_ID");
		ActivityController<WalletActivity> wc = Robolectric.buildActivity(WalletActivity.class).setup();
		WalletActivity w = wc.get();
		await(() -> "0".equals(w.activity_wallet_monty.getText().toString()));
		w.wallet_recharge.performClick();
		Intent toRecharge = shadowOf(w).getNextStartedActivity();
		wc.pause().stop();
		YEAccountActivity ye = Robolectric.buildActivity(YEAccountActivity.class, toRecharge).setup().get();
		await(() -> ye.activity_yeaccount_lv.getAdapter() != null);
		assertEquals(2, ye.activity_yeaccount_lv.getAdapter().getCount());
		assertEquals("充100送10    ¥100", ((TextView) ye.activity_yeaccount_lv.getAdapter().getView(0, null, ye.activity_yeaccount_lv)).getText().toString());

		ye.pay_zfb.performClick();
		ye.activity_yeaccount_btn.performClick();
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		ye.pay_wx.performClick();
		ye.activity_yeaccount_btn.performClick();
		await(() -> !ShadowLog.getLogsForTag("TomarS---微信支付入口").isEmpty());
		assertEquals("0", wallet(id));
		assertFalse(ye.isFinishing());

		SERVER.settle(id); // WeChat's notice: the plan 充100送10 is paid
		assertEquals("110", wallet(id));
		ye.findViewById(R.id.activity_yeaccount_back).performClick();
		wc.restart().resume();
		await(() -> WalletActivityTest.rows(w).getCount() == 1);
		assertEquals("充值", WalletActivityTest.cell(w, 0, R.id.look_item_username));
		assertEquals("+110", WalletActivityTest.cell(w, 0, R.id.wallet_item_money));
		WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().get();
		await(() -> "110".equals(again.activity_wallet_monty.getText().toString()));
	}

	@Test
	public void plansAreKeptApart() throws Exception {
		String id = customer().getString("MEMBER_ID");
		// a recharge names a 充值 plan and a membership a 会员 plan; the wallet does not pay for a recharge
		assertEquals("方案不存在", call("pay/wxToPay", "memberid", id, "orderid", "5", "type", "1", "price", "99").getString("msg"));
		assertEquals("方案不存在", call("pay/payforali", "memberid", id, "orderid", "3", "type", "3", "price", "100").getString("msg"));
		assertEquals("余额不能用于充值", call("pay/paybywallet", "memberid", id, "orderid", "3", "type", "1").getString("msg"));
		// the price is the plan's, whatever the app sends
		call("pay/payforali", "memberid", id, "orderid", "4", "type", "1", "price", "0.01");
		SERVER.settle(id);
		assertEquals("230", wallet(id));
	}
}
