/*
 * Tests the order detail screen and holds helpers that the other order tests reuse. order fills
 * the cart and creates an order as checkout would, fund recharges by Alipay and settles it, and
 * deliver pays from the wallet and moves the rider's stroke to delivered. stored reads a row
 * straight out of the backend's store. The tests cover a delivered order's fees, rider, buttons,
 * re-order and delete, and a wallet payment from the pay dialog once the balance suffices. They
 * also check that WeChat and Alipay leave an order unpaid until the notice, that a paid order is
 * refused a second payment, and that the list's pay dialog opens only once.
 */
package com.example.changchun.happykitchen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ConfirmationOforderActivity;
import com.example.changchun.happykitchen.activity.PJOrderActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.rey.material.app.BottomSheetDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import mcdc.McdcServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order screen: details with dishes, fees and rider, delete; paying from its pay dialog. Also the set-up the order tests share. */
public class OrdarDataActivityTest extends AppTestBase {

	/** An order as the checkout screen sends it for these dishes put in the cart (type 1 配送, 2 堂食, 3 自提); returns ORDER_ID. */
	public static String order(String memberId, String type, String diningtime, String... dishIds) throws Exception {
		// Each call adds one unit, so a dish id given twice ends as one cart line with YL1 2,
		// which the delivered-order test relies on.
		for (String d : dishIds) call("shopcar/add", "memberid", memberId, "dishid", d);
		JSONArray cart = call("shopcar/getlist", "memberid", memberId).getJSONArray("data");
		// Ids, quantities and totals are built from the whole cart list, so anything already in
		// the member's cart goes into the order too.
		String ids = "", nums = "";
		// Delivery (type 1) starts at the 1 yuan delivery fee that yf sends below, and other types
		// start at 0.
		double money = type.equals("1") ? 1 : 0, ch = 0;
		for (int i = 0; i < cart.length(); i++) {
			JSONObject c = cart.getJSONObject(i);
			ids += (i == 0 ? "" : ",") + c.getString("SHOPCAR_ID");
			nums += (i == 0 ? "" : ",") + c.getInt("YL1");
			// YL1 is the line's quantity, so dishes add quantity × MONEY and box fees add quantity
			// × CHF; for example 杀猪菜 36 × 2 adds 72.
			money += c.getInt("YL1") * c.getDouble("MONEY");
			ch += c.getInt("YL1") * c.getDouble("CHF");
		}
		// The money sent is dishes plus delivery plus box fees. For 堂食 with dishes of 38 and 12
		// and a box fee of 2, that is 0 + 50 + 2 = 52, the amount the pay dialog later shows.
		return call("order/creat", "memberid", memberId, "belong", "1", "type", type, "shopcars", ids, "num", nums, "money", "" + (money + ch),
				"ch", "" + ch, "yf", type.equals("1") ? "1" : "0", "jm", "0", "fl", "0", "paytype", "3", "diningtime", diningtime, "name", "王先生",
				"phone", "13900000001", "address", "长春市南关区自由大路1号", "p", "125.33,43.86").getJSONObject("data").getString("ORDER_ID");
	}

	/** Recharges plan 3 (充100送10: 110 yuan) by Alipay, paid when the provider's notice comes. */
	public static void fund(String memberId) throws Exception {
		// Plan 3 is a recharge (type 1) priced 100, and settle sends the notice that credits the
		// wallet.
		call("pay/payforali", "memberid", memberId, "orderid", "3", "type", "1", "price", "100");
		SERVER.settle(memberId);
	}

	/** Pays the order from the wallet; the seed rider takes it and delivers it. */
	public static void deliver(String memberId, String orderId) throws Exception {
		// The seed rider, found by phone, is put in status 0 before the order is paid.
		call("rider/change", "phone", "13800000001", "status", "0");
		// The 110 recharge covers every order these tests create, so the wallet payment below can
		// succeed.
		fund(memberId);
		assertEquals("200", call("pay/paybywallet", "memberid", memberId, "orderid", orderId).getString("status"));
		// Among strokes with qs 1 and status 1, the one for this order is moved to status 2, after
		// which the order itself must read status 2.
		JSONArray strokes = call("stroke/getlist", "qs", "1", "status", "1").getJSONArray("data");
		for (int i = 0; i < strokes.length(); i++)
			if (strokes.getJSONObject(i).getString("ORDERID").equals(orderId))
				call("stroke/change", "strokeid", strokes.getJSONObject(i).getString("STROKE_ID"), "status", "2");
		assertEquals("2", call("order/find", "orderid", orderId).getJSONObject("data").getString("STATUS"));
	}

	/** A copy of the backend store's row in table whose key holds value: what the server keeps beyond its answers. */
	@SuppressWarnings("unchecked")
	public static JSONObject stored(String table, String key, String value) throws Exception {
		// The store field and its accessor t are private to the server's classes, so both are
		// reached by reflection. Renaming either makes this helper throw NoSuchFieldException or
		// NoSuchMethodException.
		Field f = McdcServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(SERVER);
		Method t = store.getClass().getDeclaredMethod("t", String.class);
		t.setAccessible(true);
		// The walk runs under the store's lock, so server code that synchronizes on the store
		// cannot change the table while it is read.
		synchronized (store) {
			for (Object r : (List<Object>) t.invoke(store, table)) {
				// Each row is parsed from its toString, so the returned JSONObject is a separate
				// object and changing it does not touch the store.
				JSONObject row = new JSONObject(r.toString());
				// The first row whose key matches is returned, and null means no row matched.
				if (row.optString(key).equals(value)) return row;
			}
		}
		return null;
	}

	/** The row's values of these keys, space-separated. */
	public static String fields(JSONObject row, String... keys) {
		StringBuilder s = new StringBuilder();
		// The space goes before every value once something is written; for example, keys with
		// values 1 and 2 give "1 2".
		for (String k : keys) s.append(s.length() == 0 ? "" : " ").append(row.optString(k));
		return s.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The logged-in customer's member id, set before each test.
	 */
	String id;

	@Before
	public void login() throws Exception {
		// Pins branch 1, so the dish ids and prices used below refer to one known branch.
		MyApplication.AGENT_ID = "1";
		id = customer().getString("MEMBER_ID");
	}

	/**
	 * When extra is given, it is put with the value "yes"; zcpay makes the screen open its pay
	 * dialog by itself. Waiting for the order number ensures the details have loaded.
	 */
	static OrdarDataActivity open(String orderId, String extra) {
		Intent i = new Intent().putExtra("ORDER_ID", orderId);
		if (extra != null) i.putExtra(extra, "yes");
		OrdarDataActivity a = Robolectric.buildActivity(OrdarDataActivity.class, i).setup().get();
		await(() -> text(a, R.id.activity_ordar_data_ordernum).equals(orderId));
		return a;
	}

	@Test
	public void deliveredOrderShowsDishesFeesAndRiderOffersRatingAndAgainAndIsDeleted() throws Exception {
		String o = order(id, "1", "", "3", "3", "6"); // 杀猪菜 36 ×2, 米饭 2 (no box fee)
		deliver(id, o);
		OrdarDataActivity a = open(o, null);
		// Status, total, consignee, box fee, delivery fee and rider are joined into one string, so
		// a single assertion shows all of them on failure.
		assertEquals("已送达,订单完成 ￥77 王先生  13900000001 ￥2 ￥1 张师傅", text(a, R.id.activity_ordar_data_status) + " " + text(a, R.id.activity_ordar_data_totlemoney)
				+ " " + text(a, R.id.activity_ordar_data_shr) + " " + text(a, R.id.activity_ordar_data_chf) + " " + text(a, R.id.activity_ordar_data_yf)
				+ " " + text(a, R.id.activity_ordar_data_qsmz));
		// For a delivered, unrated order, psxx, pj, zlyd and the delete button must be shown,
		// while ljfk and mypj stay hidden.
		assertTrue(shown(a, R.id.activity_ordar_data_psxx) && shown(a, R.id.activity_ordar_data_pj) && shown(a, R.id.activity_ordar_data_zlyd)
				&& shown(a, R.id.myorder_item_sc) && !shown(a, R.id.activity_ordar_data_ljfk) && !shown(a, R.id.activity_ordar_data_mypj));
		ListAdapter dishes = ((ListView) a.findViewById(R.id.activity_ordar_data_nsl)).getAdapter();
		// There are two lines because the repeated dish is one cart line of quantity 2, and its
		// money reads 36 × 2 = 72.0.
		assertEquals(2, dishes.getCount());
		View line = dishes.getView(0, null, null);
		assertEquals("杀猪菜 ￥72.0", ((TextView) line.findViewById(R.id.ordardataaadpter_item_name)).getText() + " "
				+ ((TextView) line.findViewById(R.id.ordardataaadpter_item_money)).getText());

		a.findViewById(R.id.activity_ordar_data_pj).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(PJOrderActivity.class.getName() + " " + o, rate.getComponent().getClassName() + " " + rate.getStringExtra("ORDER_ID"));

		a.findViewById(R.id.activity_ordar_data_zlyd).performClick(); // 再来一单: the dishes go back into the cart
		// 再来一单 talks to the server first, so the started activity is awaited before it is taken.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ConfirmationOforderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JSONArray cart = call("shopcar/getlist", "memberid", id).getJSONArray("data");
		// The cart again holds the order's two lines, the first with quantity 2.
		assertEquals("2 2", cart.length() + " " + cart.getJSONObject(0).getInt("YL1"));

		a.findViewById(R.id.myorder_item_sc).performClick();
		// Confirms the deletion in the alert, after which the server lists no orders for this
		// member.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		await(a::isFinishing);
		assertEquals("暂无订单", call("order/getlist", "memberid", id).getString("data"));
	}

	/** In the pay dialog: the way to pay, then 支付. */
	static void pay(Dialog dialog, int way) {
		// The way is selected first, because the pay button then pays by the way selected last.
		dialog.findViewById(way).performClick();
		dialog.findViewById(R.id.pay_dialog_toale_pay).performClick();
	}

	@Test
	public void walletPaysTheOrderFromThePayDialogOnceTheBalanceSuffices() throws Exception {
		String o = order(id, "2", "2099-01-01 12:00:00", "1", "4"); // 堂食: 38 + 12 + 餐盒费 2 = 52
		OrdarDataActivity a = open(o, "zcpay"); // from the order list's 付款: the pay dialog opens by itself
		assertEquals("订单未支付", text(a, R.id.activity_ordar_data_status));
		// The pay dialog opened through zcpay is taken from the activity's field rather than
		// searched among the shown dialogs.
		Dialog dialog = a.bottomInterPasswordDialog;
		assertEquals("52.0", ((TextView) dialog.findViewById(R.id.pay_dialog_toale_money)).getText().toString());
		pay(dialog, R.id.pay_ye);
		// The empty wallet is refused, and the order stays at status 3, the unpaid state shown
		// above.
		await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", call("order/find", "orderid", o).getJSONObject("data").getString("STATUS"));

		fund(id);
		// After the recharge, pressing 支付 again reuses the wallet choice still selected in the
		// dialog.
		dialog.findViewById(R.id.pay_dialog_toale_pay).performClick();
		await(() -> text(a, R.id.activity_ordar_data_status).equals("订单已支付,配餐中"));
		assertEquals("订单支付成功！", ShadowToast.getTextOfLatestToast());
		// The 110 recharge minus 52 leaves 58, and the first wallet log entry is the -52 payment.
		assertEquals("58", call("member/find", "memberid", id).getJSONObject("data").getString("WALLET"));
		assertEquals("-52", call("wallet/getlist", "memberid", id).getJSONArray("data").getJSONObject(0).getString("MONEY"));
		assertTrue(!shown(a, R.id.activity_ordar_data_ljfk) && shown(a, R.id.activity_ordar_data_lxsj));
	}

	@Test
	public void weChatAndAlipayAnswerUnpaidAndAPaidOrderIsNotPaidTwice() throws Exception {
		// Filling the wallet first means the later wallet refusal can only come from the order
		// being paid, not from a short balance.
		fund(id);
		String o = order(id, "3", "2099-01-01 12:00:00", "2"); // 自提: 小鸡炖蘑菇 48 + 1
		OrdarDataActivity a = open(o, "zcpay");
		Dialog dialog = a.bottomInterPasswordDialog;
		pay(dialog, R.id.pay_wx); // WeChat: its SDK is handed the provider's prepay order
		// The WeChat path is seen to have run once the paytype preference reads account.
		await(() -> PreferenceUtil.getString("paytype", "").equals("account"));
		pay(dialog, R.id.pay_zfb); // Alipay: PayTask gets the provider's order string
		// Without the notice, Alipay reports failure and the order stays at status 3.
		await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", call("order/find", "orderid", o).getJSONObject("data").getString("STATUS"));

		SERVER.settle(id); // the provider's notice: the Alipay order is paid after all
		// After the notice, the order reads status 0 and counts as paid.
		assertEquals("0", call("order/find", "orderid", o).getJSONObject("data").getString("STATUS"));
		pay(dialog, R.id.pay_ye);
		await(() -> "该订单已付款，请勿重复付款".equals(ShadowToast.getTextOfLatestToast()));
		// The refused wallet payment leaves the whole 110 in place.
		assertEquals("110", call("member/find", "memberid", id).getJSONObject("data").getString("WALLET"));
		// Clearing the toasts makes the next wait see a new toast from the WeChat attempt, not the
		// one just shown.
		ShadowToast.reset();
		pay(dialog, R.id.pay_wx);
		await(() -> "该订单已付款，请勿重复付款".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePayDialogFromTheOrderListOpensOnceAndNotAgainOnResume() throws Exception {
		String o = order(id, "2", "2099-01-01 12:00:00", "1");
		ActivityController<OrdarDataActivity> c = Robolectric.buildActivity(OrdarDataActivity.class,
				new Intent().putExtra("ORDER_ID", o).putExtra("zcpay", "yes")).setup();
		// The wait for the details ensures the pay dialog has already opened before the pause and
		// resume.
		await(() -> text(c.get(), R.id.activity_ordar_data_ordernum).equals(o));
		c.pause().resume();
		// Gives any requests made on resume the time to answer before the dialogs are counted.
		letAnswersArrive();
		// Exactly one BottomSheetDialog may be showing; a second would mean the resume opened the
		// pay dialog again.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BottomSheetDialog && d.isShowing()).count());
	}
}
