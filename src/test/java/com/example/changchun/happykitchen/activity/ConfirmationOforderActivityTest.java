/*
 * Tests checkout on ConfirmationOforderActivity against the backend replacement. Each test logs in
 * a fresh customer at branch 1, marks the shop open, fills the cart over HTTP, and waits until the
 * screen has loaded its totals and welfare rules. Screens the checkout starts for a result are run
 * as real activities and their results fed back, so address, invoice and remarks travel through
 * the same intents the app uses. Totals are checked as the text shown; after paying, the order and
 * its stored row are read back from the server to confirm what was charged and recorded.
 */
package com.example.changchun.happykitchen.activity;

import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.fields;
import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.fund;
import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.addressmanger.AddressListActivity;
import com.example.changchun.happykitchen.invoice.InvoiceActivity;
import com.example.changchun.happykitchen.user.OrdarDataActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout: the cart priced as the screen computes it, address/invoice/remarks/tableware picked, order/creat, payment started. */
public class ConfirmationOforderActivityTest extends AppTestBase {
	/**
	 * The member logged in by openBranch, set afresh before each test.
	 */
	JSONObject me;

	@Before
	public void openBranch() throws Exception {
		MyApplication.AGENT_ID = "1";
		// ISWORK = 1 marks the shop as open; the closed-shop test flips it to see checkout refuse.
		MyApplication.ISWORK = 1;
		me = customer();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void cart(String... dishIds) throws Exception {
		// Each call adds one of that dish, so a repeated id raises its count: ("1", "1", "4")
		// makes two of dish 1 and one of dish 4.
		for (String d : dishIds) call("shopcar/add", "memberid", me.getString("MEMBER_ID"), "dishid", d);
	}

	ConfirmationOforderActivity open() {
		ConfirmationOforderActivity a = Robolectric.buildActivity(ConfirmationOforderActivity.class).setup().get();
		await(() -> a.sjmoney > 0 && a.LV1 != 10); // the cart and the welfare rules have arrived
		return a;
	}

	/** Runs the picker the screen started for a result, lets the pick happen, and hands its answer back. */
	static <T extends Activity> void pick(Activity from, Class<T> picker, java.util.function.Consumer<T> choose) {
		// getNextStartedActivity consumes the intent, so each pick handles exactly one started
		// screen, and the class check fails fast if something else was opened.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(picker.getName(), started.getComponent().getClassName());
		T p = Robolectric.buildActivity(picker, started).setup().get();
		choose.accept(p);
		// The picker must finish itself after the choice; its result code and intent are then
		// delivered to the opener as a real result would be.
		assertTrue(p.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	static void clickItem(ListView lv, int position) {
		// The list's rows come from the server, so the click waits until the adapter holds enough
		// of them.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
		lv.performItemClick(null, position, 0);
	}

	@Test
	public void deliveryOrderWithPickedAddressInvoiceRemarksAndTablewareStartsPayment() throws Exception {
		String id = me.getString("MEMBER_ID");
		// Two addresses are created: the first shows on the screen by default, and the picker then
		// selects the second, at position 1.
		call("address/creat", "memberid", id, "name", "王先生", "phone", "13900000001", "addr", "长春市南关区自由大路1号", "shdz", "自由大路", "p", "125.33,43.86");
		call("address/creat", "memberid", id, "name", "李女士", "phone", "13900000002", "addr", "长春市朝阳区西安大路9号", "shdz", "西安大路", "p", "125.30,43.88");
		call("invoice/creat", "memberid", id, "lookup", "长春快乐科技有限公司", "invoicetype", "1", "taxnumber", "91220101MA0000001X", "moren", "1");
		cart("1", "1", "4"); // 锅包肉 38 ×2, 拍黄瓜 12, 餐盒费 1 each

		ConfirmationOforderActivity a = open();
		assertEquals("长春市南关区自由大路1号", text(a, R.id.activity_confirmation_oforder_address));
		// The 餐盒费 here is 1 per item: three items give 3.0.
		assertEquals("¥ 3.0", text(a, R.id.activity_confirmation_oforder_chf));
		assertEquals("¥ 92.0", text(a, R.id.activity_confirmation_oforder_paymoney)); // 88 + 3 + 运费 1

		a.findViewById(R.id.activity_confirmation_oforder_selectaddress).performClick();
		pick(a, AddressListActivity.class, p -> clickItem(p.listView, 1));
		assertEquals("李女士  13900000002", text(a, R.id.activity_confirmation_oforder_addressuser));

		a.findViewById(R.id.activity_confirmation_oforder_fapiao).performClick();
		pick(a, InvoiceActivity.class, p -> clickItem(p.activity_invoice_lv, 0));
		assertEquals("长春快乐科技有限公司", text(a, R.id.activity_confirmation_oforder_fapiao_yv));

		a.findViewById(R.id.activity_confirmation_oforder_beizhu).performClick();
		pick(a, RemarksActivity.class, p -> {
			((EditText) p.findViewById(R.id.activity_remarks_et)).setText("少放辣，多给米饭");
			p.findViewById(R.id.activity_remarks_btn).performClick();
		});
		assertEquals("少放辣，多给米饭", text(a, R.id.activity_confirmation_oforder_beizhu_tv));

		a.findViewById(R.id.activity_confirmation_oforder_canjushuliang).performClick();
		// The tableware count is chosen in place through PJOrderActivityTest.sheet, not through a
		// started screen.
		PJOrderActivityTest.sheet("2份");
		assertEquals("2份", text(a, R.id.activity_confirmation_oforder_canjushuliang_tv));

		a.findViewById(R.id.activity_confirmation_oforder_pay).performClick();
		// Placing the order takes a server round trip; peekNextStartedActivity waits for it
		// without consuming the intent read just below.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(OrdarDataActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("yes 2 92.0", pay.getStringExtra("gopay") + " " + pay.getIntExtra("paytype", 0) + " " + pay.getStringExtra("money")); // 微信 by default
		assertTrue(a.isFinishing());

		JSONObject o = call("order/find", "orderid", pay.getStringExtra("ORDER_ID")).getJSONObject("data");
		// The stored order keeps the second address picked, the remarks, the two sets of tableware
		// and the 92 shown.
		assertEquals("3 1 92 长春市朝阳区西安大路9号 少放辣，多给米饭 2", fields(o, "STATUS", "TYPE", "MONEY", "ADDRESS", "REMARKS", "TABLEWARE"));
		assertEquals(2, o.getJSONArray("DISHS").length());
		// The invoice details are read from the stored order row, not from the order/find answer.
		assertEquals("1 1 长春快乐科技有限公司 91220101MA0000001X", fields(stored("order", "ORDER_ID", o.getString("ORDER_ID")), "HASINVOICE", "INVOICETYPE", "LOOKUP", "TAXNUMBER"));
		assertEquals("500", call("shopcar/getlist", "memberid", id).getString("status")); // the cart is empty

		// the order screen starts WeChat Pay at once; the provider answers unpaid until its notice comes
		ActivityController<OrdarDataActivity> screen = Robolectric.buildActivity(OrdarDataActivity.class, pay).setup();
		OrdarDataActivity d = screen.get();
		// Waits until the paytype preference is "account" and the status shows unpaid, before the
		// server is told anything.
		await(() -> PreferenceUtil.getString("paytype", "").equals("account") && text(d, R.id.activity_ordar_data_status).equals("订单未支付"));
		// After SERVER.settle, pausing and resuming makes the screen read the order again; either
		// of two paid statuses is accepted.
		SERVER.settle(id);
		screen.pause().resume();
		await(() -> text(d, R.id.activity_ordar_data_status).matches("订单已支付,配餐中|已分配骑手,送餐中..."));
	}

	@Test
	public void vipAndTierDiscountsAndDiningTimeAsTheScreenComputesThem() throws Exception {
		String id = me.getString("MEMBER_ID");
		fund(id);
		call("pay/paybywallet", "memberid", id, "orderid", "5", "type", "3"); // 会员年卡 from the wallet
		// VIP is written to preferences by hand, since customer() stored the value given at
		// registration.
		PreferenceUtil.putString("VIP", "1");
		cart("1", "1", "4");
		ConfirmationOforderActivity a = open();
		assertEquals("¥ 81.9", text(a, R.id.activity_confirmation_oforder_paymoney)); // (88 + 3, no 运费) × 0.9
		// The old price is the undiscounted 88 + 3 = 91, and 运费 shows 0.00 for this VIP order.
		assertEquals("¥ 91.0", text(a, R.id.activity_confirmation_oforder_oldmoney));
		assertEquals("¥ 0.00", text(a, R.id.activity_confirmation_oforder_psfll_money));

		a.findViewById(R.id.activity_confirmation_oforder_tangshi).performClick();
		// 81.9 × 0.95 = 77.805, shown as 77.81.
		assertEquals("¥ 77.81", text(a, R.id.activity_confirmation_oforder_paymoney)); // then the 50-100 tier: × 9.5/10
		assertEquals("堂食、自提再9.5折", text(a, R.id.activity_confirmation_oforder_daze));
		a.findViewById(R.id.activity_confirmation_oforder_ziti).performClick();
		// Pickup gets the same tier discount as dine-in, so the total stays the same.
		assertEquals("¥ 77.81", text(a, R.id.activity_confirmation_oforder_paymoney));
		a.findViewById(R.id.activity_confirmation_oforder_shijian03).performClick(); // 20 分钟后
		((EditText) a.findViewById(R.id.activity_confirmation_oforder_storephone)).setText("13900000003");
		a.findViewById(R.id.activity_confirmation_oforder_pay).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		JSONObject o = call("order/find", "orderid", shadowOf(a).getNextStartedActivity().getStringExtra("ORDER_ID")).getJSONObject("data");
		assertEquals("3 77.81 0 13900000003", fields(o, "TYPE", "MONEY", "YF", "PHONE"));
		// DININGTIME has a space where ISO-8601 puts T; replacing it lets LocalDateTime.parse read
		// the value.
		long minutes = java.time.Duration.between(java.time.LocalDateTime.now(),
				java.time.LocalDateTime.parse(o.getString("DININGTIME").replace(' ', 'T'))).toMinutes();
		// The 18 to 20 minute range allows for the time between placing the order and reading it
		// back, and for toMinutes truncating.
		assertTrue(minutes >= 18 && minutes <= 20);
		assertEquals("13900000003", PreferenceUtil.getString("activity_confirmation_oforder_storephone", "")); // offered next time
	}

	@Test
	public void checkoutRefusesAClosedShopNoAddressTooLittleForDeliveryNoPhoneAndAnEmptyCart() throws Exception {
		// A single 2-yuan dish, below the 10-yuan delivery minimum checked further down.
		cart("6"); // 米饭 2 元
		ConfirmationOforderActivity a = open();
		View pay = a.findViewById(R.id.activity_confirmation_oforder_pay);
		// ISWORK is flipped after the screen opened, so only the check made at payment sees the
		// shop as closed.
		MyApplication.ISWORK = 0;
		pay.performClick();
		assertEquals("商家已休息！", ShadowToast.getTextOfLatestToast());
		MyApplication.ISWORK = 1;
		// With no stored address, the add-address prompt is visible and paying asks for an address
		// first.
		assertTrue(a.findViewById(R.id.activity_confirmation_oforder_addselectaddress).getVisibility() == View.VISIBLE);
		pay.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("前添加收货地址！", ((TextView) ask.findViewById(R.id.dialog_alert_message)).getText().toString());
		ask.findViewById(R.id.dialog_alert_right).performClick();
		assertEquals(AddressListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		call("address/creat", "memberid", me.getString("MEMBER_ID"), "name", "王先生", "phone", "13900000001", "addr", "长春市南关区自由大路1号", "shdz", "自由大路", "p", "125.33,43.86");
		// A new screen is opened so that it loads the address just created.
		ConfirmationOforderActivity b = open();
		await(() -> !text(b, R.id.activity_confirmation_oforder_address).isEmpty());
		b.findViewById(R.id.activity_confirmation_oforder_pay).performClick();
		assertEquals("当前菜品金额不足10元，无法配送！", ShadowToast.getTextOfLatestToast());
		// Switching to dine-in lifts the delivery minimum, which leaves the missing contact phone
		// as the next refusal.
		b.findViewById(R.id.activity_confirmation_oforder_tangshi).performClick();
		b.findViewById(R.id.activity_confirmation_oforder_pay).performClick();
		assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts on this screen started another screen.
		assertEquals(null, shadowOf(b).getNextStartedActivity());

		ListView dishes = b.findViewById(R.id.activity_confirmation_oforder_nslv); // the last dish taken off: nothing left to order
		// The row view is built straight from the adapter, and its delete button acts on that
		// dish.
		dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.choosevegetablesaadapter_item_del).performClick();
		// Removing the only dish finishes the screen with a toast and empties the server cart
		// (status 500).
		await(b::isFinishing);
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
		assertEquals("500", call("shopcar/getlist", "memberid", me.getString("MEMBER_ID")).getString("status"));
	}

	@Test
	public void dineInKeepsItsPriceWhenTheCartChangesAndChargesWhatItShows() throws Exception {
		cart("1", "4"); // 锅包肉 38, 拍黄瓜 12, 餐盒费 1 each
		ConfirmationOforderActivity a = open();
		a.findViewById(R.id.activity_confirmation_oforder_tangshi).performClick();
		assertEquals("¥ 49.4", text(a, R.id.activity_confirmation_oforder_paymoney)); // 52 in the 50-100 tier: × 9.5/10
		ListView dishes = a.findViewById(R.id.activity_confirmation_oforder_nslv);
		dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.choosevegetablesaadapter_item_add).performClick(); // one more 锅包肉
		// The 餐盒费 reaching 3.0 shows the cart was re-read with its three items.
		await(() -> text(a, R.id.activity_confirmation_oforder_chf).equals("¥ 3.0"));
		assertEquals("¥ 86.45", text(a, R.id.activity_confirmation_oforder_paymoney)); // 91, no 运费, × 9.5/10
		((EditText) a.findViewById(R.id.activity_confirmation_oforder_storephone)).setText("13900000003");
		a.findViewById(R.id.activity_confirmation_oforder_pay).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The money handed to payment is exactly the dine-in price on the screen.
		assertEquals("86.45", shadowOf(a).getNextStartedActivity().getStringExtra("money"));
	}

	@Test
	public void withoutTheWelfareRulesPickupCostsTheFullPrice() throws Exception {
		cart("1", "4");
		// The URL is a static field, so the old value is restored in finally and later tests still
		// fetch the rules.
		String rules = MouthpieceUrl.base_flgzgetlist;
		// A path the backend replacement refuses, so the rules never arrive.
		MouthpieceUrl.base_flgzgetlist = MouthpieceUrl.base_url + "/flgz/none"; // the rules request is refused
		try {
			ConfirmationOforderActivity a = Robolectric.buildActivity(ConfirmationOforderActivity.class).setup().get();
			// Only sjmoney is awaited here; the LV1 check in open() would wait for rules that
			// never come.
			await(() -> a.sjmoney > 0);
			a.findViewById(R.id.activity_confirmation_oforder_ziti).performClick();
			// With no rules, pickup keeps the full 38 + 12 + 2 = 52 with no tier discount.
			assertEquals("¥ 52.0", text(a, R.id.activity_confirmation_oforder_paymoney));
		} finally {
			MouthpieceUrl.base_flgzgetlist = rules;
		}
	}
}
