/*
 * Checks that VipCenterActivity takes the member's VIP status from the server record, not from the
 * stored flag. It also checks that a payment alone never makes the member a VIP. The flag becomes
 * "1" only after SERVER.settle records the provider's notice and the screen is resumed. The plan
 * list and status load asynchronously, so the tests wait on the status text.
 */
package com.example.changchun.happykitchen.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** VIP centre: the membership plan paid through Alipay or WeChat (unpaid here); VIP is what the member's record says. */
public class VipCenterActivityTest extends AppTestBase {

	/**
	 * Status checks compare these whole sentences, so any change to the screen's wording must be
	 * made here too.
	 */
	static final String NOT_VIP = "您还不是会员，开通后免配送费、全单9折、明厨亮灶直播、会员福利";
	static final String VIP = "您已是会员：免配送费、全单9折、明厨亮灶直播、会员福利";

	@Test
	public void membershipStartsOnlyOnTheProvidersNotice() throws Exception {
		String id = customer().getString("MEMBER_ID");
		ActivityController<VipCenterActivity> c = Robolectric.buildActivity(VipCenterActivity.class).setup();
		VipCenterActivity vip = c.get();
		// The plan list and the NOT_VIP status must both have loaded before the row count is
		// checked.
		await(() -> vip.activity_vip_center_lv.getAdapter() != null && NOT_VIP.equals(vip.activity_vip_center_status.getText().toString()));
		assertEquals(1, vip.activity_vip_center_lv.getAdapter().getCount());
		// A row's text is the plan name and the price, separated by four spaces.
		assertEquals("会员年卡(全单9折、免配送费)    ¥99", ((TextView) vip.activity_vip_center_lv.getAdapter().getView(0, null, vip.activity_vip_center_lv)).getText().toString());

		vip.activity_vip_center_btn.performClick(); // WeChat Pay, the default
		// The WeChat request is seen only as an entry under this log tag, and the test waits for
		// that entry.
		await(() -> !ShadowLog.getLogsForTag("HaoranS---微信支付入口").isEmpty());
		c.pause().resume(); // back from WeChat, which reports nothing here
		// Pending answers are let through first, so the status checked is the one after the
		// resume's reload.
		letAnswersArrive();
		assertEquals(NOT_VIP, vip.activity_vip_center_status.getText().toString());
		assertEquals("0", PreferenceUtil.getString("VIP", ""));

		SERVER.settle(id); // the provider's notice for the WeChat order
		// Resuming again makes the screen read the record, which now says VIP.
		c.pause().resume();
		await(() -> VIP.equals(vip.activity_vip_center_status.getText().toString()));
		assertEquals("1", PreferenceUtil.getString("VIP", ""));
		// The server record and the local flag both become "1".
		assertEquals("1", call("member/find", "memberid", id).getJSONObject("data").getString("VIP"));
	}

	@Test
	public void vipFollowsTheRecordAndAlipayAnswersUnpaid() throws Exception {
		customer();
		PreferenceUtil.putString("VIP", "1"); // a stale flag on the phone
		// The type extra "充值" only changes the title here. The status rules stay the same.
		VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class, new Intent().putExtra("type", "充值")).setup().get();
		assertEquals("会员充值", vip.activity_vip_center_title.getText().toString());
		await(() -> vip.activity_vip_center_lv.getAdapter() != null && NOT_VIP.equals(vip.activity_vip_center_status.getText().toString()));
		// The stale "1" is overwritten with the record's "0" once the screen loads.
		assertEquals("0", PreferenceUtil.getString("VIP", ""));
		// Selects Alipay before the pay button. Its answer here is a failure, and the flag stays
		// "0".
		vip.pay_zfb.performClick();
		vip.activity_vip_center_btn.performClick();
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", PreferenceUtil.getString("VIP", ""));
	}
}
