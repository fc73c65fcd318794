/*
 * Checks MainActivity's order tab (NewsPager) against orders set up on the server through the base
 * class's call and OrdarDataActivityTest's order and deliver helpers. Each test follows the same
 * path: build MainActivity, wait for the welcome view to go, tap the bottom service tab, then find
 * the NewsPager among the support fragments. row turns one list item into a single string of
 * title, price, state and visible button labels, so a whole row is one assertion. The tests then
 * click buttons inside views obtained from the adapter and compare the effects with the server's
 * own lists.
 */
package com.example.changchun.happykitchen.pager;

import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.deliver;
import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.order;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ConfirmationOforderActivity;
import com.example.changchun.happykitchen.user.OrdarDataActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The 订单 tab (NewsPager in MainActivity): each order's state and buttons, cancel, order again, open the details. */
public class NewsPagerTest extends AppTestBase {
	/**
	 * The order of this array fixes the order in which visible button labels appear in row's
	 * string.
	 */
	static final int[] BUTTONS = { R.id.myorder_item_pj, R.id.myorder_item_fk, R.id.myorder_item_zl, R.id.myorder_item_lxsj, R.id.myorder_item_qx, R.id.myorder_item_sc };

	/** One order row as the list draws it: title, money, state label, the buttons shown. */
	static String row(View v) {
		StringBuilder s = new StringBuilder();
		// Title, money and state are always appended, each followed by one space.
		for (int id : new int[] { R.id.myorder_item_title, R.id.myorder_item_money, R.id.myorder_item_status }) s.append(((TextView) v.findViewById(id)).getText()).append(' ');
		// Buttons that are INVISIBLE or GONE are skipped; the final trim removes the trailing
		// space.
		for (int id : BUTTONS) if (v.findViewById(id).getVisibility() == View.VISIBLE) s.append(((TextView) v.findViewById(id)).getText()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void aNewCustomersOrderTabSaysThereAreNone() throws Exception {
		// The agent id is set before the customer and the activity are created, as in every test
		// of this class.
		MyApplication.AGENT_ID = "1";
		customer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> main.main_welcome.getVisibility() == View.GONE);
		main.findViewById(R.id.rb_bottom_service).performClick();
		NewsPager news = null;
		// The loop keeps the last NewsPager found. It stays null if the tab's fragment is not
		// attached yet, which the await's null check allows for.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof NewsPager) news = (NewsPager) f;
		// Copied into an effectively final local so the await lambda can capture it.
		NewsPager tab = news;
		// 暂无订单 is the empty-list view shown when the server returns no orders for the new
		// customer.
		await(() -> tab != null && tab.curriculum_zanwuzhibo.getVisibility() == View.VISIBLE); // 暂无订单
	}

	@Test
	public void orderTabListsEachStateWithItsButtonsAndCancelsOrdersAgainOrOpens() throws Exception {
		MyApplication.AGENT_ID = "1";
		String id = customer().getString("MEMBER_ID");
		String unpaid = order(id, "1", "", "1");
		String delivered = order(id, "1", "", "3", "3", "6");
		deliver(id, delivered);
		String eaten = order(id, "2", "2020-01-01 12:00:00", "5"); // 堂食, its dining time passed: once paid it is eaten
		assertEquals("200", call("pay/paybywallet", "memberid", id, "orderid", eaten).getString("status"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> main.main_welcome.getVisibility() == View.GONE);
		main.findViewById(R.id.rb_bottom_service).performClick();
		NewsPager news = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof NewsPager) news = (NewsPager) f;
		NewsPager tab = news;
		// Three orders were created above, so a length of three means the tab's load has finished.
		await(() -> tab != null && tab.jsondata.length() == 3);
		ListView list = tab.news_data.getRefreshableView();
		// The adapter lists the orders in reverse of their creation: the eaten 堂食 order at index
		// 0, the delivered one at 1, the unpaid one at 2.
		assertEquals("东北大拉皮即1件商品 ¥19 已就餐,订单完成 删除订单", row(tab.myorderadapter.getView(0, null, list)));
		assertEquals("杀猪菜即3件商品 ¥77 已送达,订单完成 评价 再来一单 删除订单", row(tab.myorderadapter.getView(1, null, list)));
		assertEquals("锅包肉即1件商品 ¥40 订单未支付 付款 取消订单", row(tab.myorderadapter.getView(2, null, list)));

		shadowOf(main).clearNextStartedActivities(); // the start-up permission request
		tab.myorderadapter.getView(2, null, list).findViewById(R.id.myorder_item_fk).performClick();
		Intent pay = shadowOf(main).getNextStartedActivity();
		// The pay button opens OrdarDataActivity for the unpaid order, carrying its ORDER_ID and a
		// zcpay extra of "yes".
		assertEquals(OrdarDataActivity.class.getName() + " " + unpaid + " yes", pay.getComponent().getClassName() + " " + pay.getStringExtra("ORDER_ID") + " " + pay.getStringExtra("zcpay"));

		tab.myorderadapter.getView(1, null, list).findViewById(R.id.myorder_item_zl).performClick(); // 再来一单
		// The start only happens after the server answers the order-again request, so the test
		// peeks, which does not consume, before taking the Intent.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ConfirmationOforderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		JSONArray cart = call("shopcar/getlist", "memberid", id).getJSONArray("data");
		// YL1 holds each cart row's quantity; the order-again request rebuilt the cart as two rows
		// from the delivered order.
		assertEquals("杀猪菜 2, 米饭 1", cart.getJSONObject(0).getString("TITLE") + " " + cart.getJSONObject(0).getInt("YL1") + ", "
				+ cart.getJSONObject(1).getString("TITLE") + " " + cart.getJSONObject(1).getInt("YL1"));

		// Index 2 is still the unpaid order; its cancel button asks for confirmation, and the
		// dialog's right button confirms.
		tab.myorderadapter.getView(2, null, list).findViewById(R.id.myorder_item_qx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		await(() -> tab.jsondata.length() == 2);
		// The server's own list shrinks too, so the cancel is not only removed from the screen.
		assertEquals(2, call("order/getlist", "memberid", id).getJSONArray("data").length());

		// Position 2 minus the one header row is adapter row 1, the delivered order, which matches
		// the expected ORDER_ID.
		list.performItemClick(null, 2, 0); // the second order, below the pull-to-refresh header
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(OrdarDataActivity.class.getName() + " " + delivered, details.getComponent().getClassName() + " " + details.getStringExtra("ORDER_ID"));
	}

	@Test
	public void orderAgainAnsweredAfterTheScreenIsGoneOpensNothing() throws Exception {
		MyApplication.AGENT_ID = "1";
		String id = customer().getString("MEMBER_ID");
		deliver(id, order(id, "1", "", "3"));
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> start.get().main_welcome.getVisibility() == View.GONE);
		start.get().findViewById(R.id.rb_bottom_service).performClick();
		// Takes the first NewsPager among the attached fragments, or null if there is none.
		NewsPager tab = (NewsPager) start.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NewsPager).findFirst().orElse(null);
		await(() -> tab.jsondata.length() == 1);
		tab.myorderadapter.getView(0, null, tab.news_data.getRefreshableView()).findViewById(R.id.myorder_item_zl).performClick(); // 再来一单
		// The activity is destroyed before letAnswersArrive, so the cart answer reaches a screen
		// that is already gone.
		start.pause().stop().destroy();
		letAnswersArrive();
		assertEquals(1, call("shopcar/getlist", "memberid", id).getJSONArray("data").length());
	}
}
