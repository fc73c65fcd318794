/*
 * Goes from WalletActivity's recharge button into YEAccountActivity and tries both payment
 * providers. It checks that the server balance stays 0 until SERVER.settle records WeChat's
 * notice. The wallet is stopped while the recharge screen runs, then restarted to show the
 * credited row. A newly built wallet then shows the new balance. Rows are read with
 * WalletActivityTest's helpers.
 */
package com.example.changchun.happykitchen.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.user.WalletActivity;
import com.example.changchun.happykitchen.user.WalletActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Balance recharge from the wallet: a plan paid through WeChat or Alipay, unpaid until the provider's notice. */
public class YEAccountActivityTest extends AppTestBase {

	/**
	 * Reads WALLET from the server record, so the balance is checked without relying on any
	 * screen.
	 */
	static String wallet(String id) throws Exception {
		return call("member/find", "memberid", id).getJSONObject("data").getString("WALLET");
	}

	@Test
	public void rechargeIsCreditedOnlyOnTheProvidersNotice() throws Exception {
		String id = customer().getString("MEMBER_ID");
		ActivityController<WalletActivity> wc = Robolectric.buildActivity(WalletActivity.class).setup();
		WalletActivity w = wc.get();
		// A new customer starts with a balance of 0.
		await(() -> "0".equals(w.activity_wallet_monty.getText().toString()));
		w.wallet_recharge.performClick();
		Intent toRecharge = shadowOf(w).getNextStartedActivity();
		// The wallet is paused and stopped, as it would be when the user leaves it. The restart
		// later makes it reload.
		wc.pause().stop();
		YEAccountActivity ye = Robolectric.buildActivity(YEAccountActivity.class, toRecharge).setup().get();
		ListView lv = ye.findViewById(R.id.activity_vip_center_lv);
		await(() -> lv.getAdapter() != null);
		// There are two plans. Each row shows the name and the price, separated by four spaces.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("充100送10    ¥100", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());

		lv.setItemChecked(1, true); // 充200送30 through Alipay
		ye.findViewById(R.id.pay_zfb).performClick();
		ye.findViewById(R.id.activity_vip_center_btn).performClick();
		// Alipay answers with a failure here, and nothing is credited.
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		lv.setItemChecked(0, true); // 充100送10 through WeChat
		ye.findViewById(R.id.pay_wx).performClick();
		ye.findViewById(R.id.activity_vip_center_btn).performClick();
		await(() -> !ShadowLog.getLogsForTag("HaoranS---微信支付入口").isEmpty());
		// After the WeChat request, the server balance is still 0 and the screen stays open.
		assertEquals("0", wallet(id));
		assertFalse(ye.isFinishing());

		SERVER.settle(id); // WeChat's notice for the newest order: 充100送10 is paid
		ye.findViewById(R.id.activity_vip_center_back).performClick();
		// Restarting and resuming reloads the history, which now has one row worth +110: the 100
		// paid plus the 10 bonus.
		wc.restart().resume();
		await(() -> WalletActivityTest.rows(w).getCount() == 1);
		assertEquals("充值", WalletActivityTest.cell(w, 0, R.id.look_item_username));
		assertEquals("+110", WalletActivityTest.cell(w, 0, R.id.wallet_item_money));
		// A newly built wallet must show the credited balance: 0 + 110 = 110.
		WalletActivity again = Robolectric.buildActivity(WalletActivity.class).setup().get();
		await(() -> "110".equals(again.activity_wallet_monty.getText().toString()));
	}
}
