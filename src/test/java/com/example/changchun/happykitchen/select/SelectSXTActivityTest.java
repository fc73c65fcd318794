/*
 * Drives the live-kitchen camera screen end to end under Robolectric against the backend. A
 * non-member who taps the home's live button is sent to the member center. The member plan is then
 * bought by WeChat Pay, settled on the server, and the same button lists the branch's cameras and
 * opens one in a web view whose URL must answer with HTML. A second test uses backend calls alone
 * to check that membership can only be paid from a wallet filled by a settled recharge. A third
 * pins the branch through the static MyApplication.AGENT_ID and restores it in a finally block.
 */
package com.example.changchun.happykitchen.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.SXTWebActivity;
import com.example.changchun.happykitchen.user.VipCenterActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 明厨亮灶: the home's 直播 button, open to members only, lists the branch's kitchen cameras and shows the chosen one. */
public class SelectSXTActivityTest extends AppTestBase {

	/**
	 * Inflates the cell at position i through the adapter itself instead of reading a laid-out
	 * child, so the result does not depend on which cells the grid has laid out; R.id.textView in
	 * the cell holds the camera name.
	 */
	static String title(SelectSXTActivity select, int i) {
		return ((TextView) select.yeaccount_gv.getAdapter().getView(i, null, select.yeaccount_gv).findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void aMemberSeesTheBranchsCamerasAndWatchesOne() throws Exception {
		// The member id is kept because the payment the app creates for this member is settled by
		// id further down.
		String me = customer().getString("MEMBER_ID");
		MyApplication.AGENT_ID = ""; // a fresh start: the app picks the nearest branch itself
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// The pager's adapter being set is taken as the sign that the home has loaded.
		await(() -> main.vp_content_fragment.getAdapter() != null);
		mc.pause().resume(); // back on the home screen: the branch's opening state arms the 直播 button
		View live = main.findViewById(R.id.home_zb);
		// A click before the listener exists would do nothing, so the test waits for it.
		await(live::hasOnClickListeners);

		live.performClick(); // not a member yet
		// A non-member gets an alert dialog rather than a started activity, and its right button
		// leads to the member center.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("您还不是会员！", ((TextView) alert.findViewById(R.id.dialog_alert_message)).getText().toString());
		alert.findViewById(R.id.dialog_alert_right).performClick(); // 前往充值
		Intent toVip = shadowOf(main).getNextStartedActivity();
		assertEquals(VipCenterActivity.class.getName(), toVip.getComponent().getClassName());

		ActivityController<VipCenterActivity> vc = Robolectric.buildActivity(VipCenterActivity.class, toVip).setup();
		TextView status = vc.get().findViewById(R.id.activity_vip_center_status);
		// The buy button is pressed only once exactly one plan and a non-empty status are shown,
		// so the click acts on loaded data.
		await(() -> ((ListView) vc.get().findViewById(R.id.activity_vip_center_lv)).getCount() == 1 && status.getText().length() > 0);
		vc.get().findViewById(R.id.activity_vip_center_btn).performClick(); // the member plan, by WeChat Pay
		// settle throws until the app has created its payment order on the server, and returning
		// false keeps the wait going, so the notice is sent only after that order exists.
		await(() -> {
			try {
				SERVER.settle(me); // WeChat Pay's notice, once the app has made the order
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		vc.pause().resume(); // back from WeChat
		// The resumed member center must report membership before the live button is tried again.
		await(() -> status.getText().toString().startsWith("您已是会员"));
		vc.pause().stop().destroy();

		// As a member, the same button now starts SelectSXTActivity instead of raising the alert.
		live.performClick();
		Intent toSelect = shadowOf(main).getNextStartedActivity();
		SelectSXTActivity select = Robolectric.buildActivity(SelectSXTActivity.class, toSelect).setup().get();
		await(() -> select.yeaccount_gv.getAdapter() != null);
		// The branch picked on the fresh start has six cameras, and checking the first and last
		// titles pins their order.
		assertEquals(6, select.yeaccount_gv.getAdapter().getCount());
		assertEquals("炒炖区1", title(select, 0));
		assertEquals("净菜区", title(select, 5));

		// Position 1 is clicked, so the web screen must carry the second camera's name and its
		// stream address.
		select.yeaccount_gv.performItemClick(select.yeaccount_gv.getChildAt(1), 1, 1);
		Intent toWeb = shadowOf(select).getNextStartedActivity();
		SXTWebActivity web = Robolectric.buildActivity(SXTWebActivity.class, toWeb).setup().get();
		assertEquals("炒炖区2", ((TextView) web.findViewById(R.id.activity_sxtweb_title)).getText().toString());
		// The URL the WebView last loaded is really fetched: it must answer 200 with an HTML page.
		// The URL is the assertion message, so a failure shows which address was loaded.
		String url = shadowOf((WebView) web.findViewById(R.id.activity_sxtweb_web)).getLastLoadedUrl();
		HttpURLConnection camera = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, camera.getResponseCode());
		assertTrue(url, camera.getContentType().startsWith("text/html"));
	}

	/** Membership (VIP) is sold for money only: the wallet pays the member plan once a provider-settled recharge has filled it. */
	@Test
	public void membershipIsBoughtOnlyWithMoneyReallyPaid() throws Exception {
		String me = customer().getString("MEMBER_ID");
		// With an empty wallet, paying plan 5 (type 3, the member plan priced 99 below) from the
		// wallet is refused.
		assertEquals("余额不足", call("pay/paybywallet", "memberid", me, "orderid", "5", "type", "3").getString("msg"));
		call("pay/payforali", "memberid", me, "orderid", "5", "type", "3", "price", "99"); // the plan by Alipay: unpaid
		assertEquals("0", member(me).getString("VIP"));
		// Type 1 is a recharge, and a recharge cannot be paid out of the wallet.
		assertEquals("余额不能用于充值", call("pay/paybywallet", "memberid", me, "orderid", "3", "type", "1").getString("msg"));

		call("pay/payforali", "memberid", me, "orderid", "3", "type", "1", "price", "100"); // 充100: paid, Alipay says so
		// The settled notice credits the wallet. The check is >= 100 rather than equality, because
		// the recharge plan may add a bonus.
		SERVER.settle(me);
		double wallet = member(me).getDouble("WALLET");
		assertTrue(wallet >= 100);
		// Money in the wallet alone does not make a member.
		assertEquals("0", member(me).getString("VIP"));
		assertEquals("方案不存在", call("pay/paybywallet", "memberid", me, "orderid", "3", "type", "3").getString("msg")); // a recharge plan is no membership
		// With the balance now enough, plan 5 is paid from the wallet: VIP turns to 1 and exactly
		// its price of 99 leaves the wallet.
		assertEquals("200", call("pay/paybywallet", "memberid", me, "orderid", "5", "type", "3").getString("status"));
		assertEquals("1", member(me).getString("VIP"));
		assertEquals(wallet - 99, member(me).getDouble("WALLET"), 0.001);
	}

	/**
	 * Reads the member's current record from the backend, whose data holds the VIP and WALLET
	 * fields checked above.
	 */
	static JSONObject member(String id) throws Exception {
		return call("member/find", "memberid", id).getJSONObject("data");
	}

	@Test
	public void eachBranchShowsOnlyItsOwnCameras() {
		// AGENT_ID is static and shared by every test, so its value is saved and put back in
		// finally even when an assertion fails.
		String before = MyApplication.AGENT_ID;
		MyApplication.AGENT_ID = "2";
		try {
			// The activity is built with no intent extras, so the branch comes only from the
			// AGENT_ID set above.
			SelectSXTActivity select = Robolectric.buildActivity(SelectSXTActivity.class).setup().get();
			await(() -> select.yeaccount_gv.getAdapter() != null);
			// Branch 2 has two cameras. Joining both titles with a space checks both names and
			// their order in one assertion.
			assertEquals(2, select.yeaccount_gv.getAdapter().getCount());
			assertEquals("炒炖区1 打包区", title(select, 0) + " " + title(select, 1));
		} finally {
			MyApplication.AGENT_ID = before;
		}
	}
}
