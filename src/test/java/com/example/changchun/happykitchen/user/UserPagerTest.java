/*
 * Opens MainActivity, switches to the personal tab and checks the UserPager fragment against the
 * account, or its absence. Dialogs are found through ShadowDialog, and started screens through the
 * activity's shadow. UserPager.userpager is a static handle that each test sets to null first.
 * This way userTab waits for the fragment of the current run and not one left over from an earlier
 * test.
 */
package com.example.changchun.happykitchen.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.pager.UserPager;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user tab of the home screen: the account it shows, the login gate, and the customer-service sheet that dials. */
public class UserPagerTest extends AppTestBase {

	/**
	 * Waits for the pager's adapter before clicking the bottom button, so there are pages to
	 * switch to. It then waits until the static fragment has a view and is resumed, and returns
	 * that root view. All later lookups are made inside this view.
	 */
	static View userTab(MainActivity main) {
		await(() -> main.vp_content_fragment.getAdapter() != null);
		main.rb_bottom_personal.performClick();
		await(() -> UserPager.userpager != null && UserPager.userpager.getView() != null && UserPager.userpager.isResumed());
		return UserPager.userpager.getView();
	}

	@Test
	public void customerServiceSheetDialsTheShop() throws Exception {
		// Without this reset, a fragment from an earlier test could satisfy the wait in userTab.
		UserPager.userpager = null;
		JSONObject me = customer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = userTab(main);
		assertEquals(me.getString("NICK"), ((TextView) tab.findViewById(R.id.user_nick)).getText().toString());
		assertEquals(me.getString("PHONE"), ((TextView) tab.findViewById(R.id.user_login)).getText().toString());
		tab.findViewById(R.id.user_pager_shoppingcar).performClick();
		// The first call row of the customer-service sheet. Its label holds the number that is
		// dialled.
		View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.activity_customerservice_dialog_calla);
		assertEquals("10000000000", ((TextView) sheet.findViewById(R.id.activity_customerservice_dialog_callatv)).getText().toString());
		sheet.performClick();
		// Tapping the row asks for confirmation first. Only the right button starts the dial
		// Intent from main.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
		// the call.
		assertEquals("tel:10000000000", dial.getDataString());
	}

	@Test
	public void tabFollowsTheAccount() throws Exception {
		UserPager.userpager = null;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View tab = userTab(main);
		// customer() has not been called yet, so the tab asks the user to log in and hides the VIP
		// badge.
		assertEquals("请登录", ((TextView) tab.findViewById(R.id.user_nick)).getText().toString());
		assertEquals(View.GONE, tab.findViewById(R.id.user_vipcenter).getVisibility());
		tab.findViewById(R.id.user_wallet).performClick();
		// With no login, the wallet button raises an alert, and its right button leads to
		// LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// logged in as a VIP the badge shows, and the wallet opens
		customer();
		PreferenceUtil.putString("VIP", "1");
		// The same tab view is checked again after pause and resume. This shows the fragment
		// updates its existing views for the new account.
		c.pause().resume();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.user_vipcenter).getVisibility());
		tab.findViewById(R.id.user_wallet).performClick();
		// Once logged in, the wallet opens directly with no alert.
		assertEquals(WalletActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
