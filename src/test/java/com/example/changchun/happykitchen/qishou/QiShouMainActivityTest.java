/*
 * Checks the rider's home screen, QiShouMainActivity: task tabs, delivered and can't-deliver,
 * on-duty and on-leave, income, message polling with its sound, the drawer, and log-out. Its
 * static helpers are shared by the other rider tests. task creates a paid order that the server
 * gives to seed rider 1, deliver completes it through stroke/change, and row, item, text, income
 * and order read lists, rows and server records. Because task logs in as a new customer and then
 * calls rider() again, the rider is the logged-in user after every call.
 */
package com.example.changchun.happykitchen.qishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.dialog.PLAlertView;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The rider's home: tasks by tab, delivered / can't deliver, work or leave, today's income, new-message polling, drawer, log out. */
public class QiShouMainActivityTest extends AppTestBase {

	/** A new customer's paid delivery order at 人民大街店, which the server hands to the on-duty seed rider; the rider stays logged in. */
	static String task(String address, String p) throws Exception {
		// Each call creates a new customer, so earlier tests' carts and orders don't interfere.
		JSONObject c = customer();
		String id = c.getString("MEMBER_ID");
		// Adds dish 6 to the new customer's cart.
		call("shopcar/add", "memberid", id, "dishid", "6");
		// A new customer's cart holds only the row just added, so index 0 is its id.
		String car = call("shopcar/getlist", "memberid", id).getJSONArray("data").getJSONObject(0).getString("SHOPCAR_ID");
		// Creates a delivery order (type 1) at branch 1 to the given address, with p in
		// "longitude,latitude" form, from that single cart row.
		String order = call("order/creat", "memberid", id, "belong", "1", "type", "1", "address", address, "p", p, "name", c.getString("NICK"),
				"phone", c.getString("PHONE"), "shopcars", car, "num", "1", "money", "2").getJSONObject("data").getString("ORDER_ID");
		call("pay/payforali", "memberid", id, "orderid", order, "type", "2");
		// SERVER.settle runs on the customer's id after the payment request.
		SERVER.settle(id);
		// Logs back in as the rider, so callers can open rider screens straight away.
		rider();
		return order;
	}

	/** The rider delivers the order's task (as the home screen's 确认送达 does). */
	static void deliver(String order) throws Exception {
		// Status 1 is the rider's open tasks.
		JSONArray now = call("stroke/getlist", "qs", "1", "status", "1").getJSONArray("data");
		// Status 2 with an empty reason marks the task delivered, as 确认送达 does. An order not among
		// the open tasks gives row -1 and getJSONObject throws.
		call("stroke/change", "strokeid", now.getJSONObject(row(now, order)).getString("STROKE_ID"), "status", "2", "reason", "");
	}

	static int row(JSONArray rows, String order) {
		// Returns the index of the first row whose ORDERID equals order, or -1; callers test
		// presence with >= 0 and < 0.
		for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optString("ORDERID").equals(order)) return i;
		return -1;
	}

	/** The order's row as the home list draws it. */
	static View item(QiShouMainActivity main, String order) {
		// A null convertView makes the adapter build a fresh row for the order.
		return main.qishoumainadapter.getView(row(main.jsondata, order), null, main.activity_qi_shou_main_data.getRefreshableView());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static double income(QiShouMainActivity main) {
		// Strips the 今日收入： label, so "今日收入：5.0" reads as 5.0.
		return Double.parseDouble(main.activity_qi_shou_main_sj.getText().toString().replace("今日收入：", ""));
	}

	static JSONObject order(String id) throws Exception {
		return call("order/find", "orderid", id).getJSONObject("data");
	}

	@Test
	public void tasksByTabConfirmDeliveredAndCannotDeliver() throws Exception {
		String a = task("长春市朝阳区工农大路1号", "125.3000,43.8800"), b = task("长春市朝阳区工农大路2号", "125.3000,43.8800");
		QiShouMainActivity main = Robolectric.buildActivity(QiShouMainActivity.class).setup().get();
		await(() -> row(main.jsondata, a) >= 0 && row(main.jsondata, b) >= 0 && main.activity_qi_shou_main_sj.getText().length() > 0);
		View ra = item(main, a);
		assertEquals("快乐厨房(人民大街店)", text(ra, R.id.qishoumainadapter_item_storename));
		assertEquals("长春市朝阳区工农大路1号", text(ra, R.id.qishoumainadapter_item_kefuaddress));
		// The rider's fee per task is ¥5.
		assertEquals("¥5", text(ra, R.id.qishoumainadapter_item_sj));
		double before = income(main);

		ra.findViewById(R.id.qishoumainadapter_item_submit).performClick();
		// Waiting on both the row leaving and the income changing makes sure the income read below
		// is the refreshed value.
		await(() -> row(main.jsondata, a) < 0 && income(main) != before);
		assertEquals(before + 5, income(main), 0.001);
		// Order STATUS 2 is delivered on the server as well as on screen.
		assertEquals("2", order(a).getString("STATUS"));

		// Opens the can't-deliver reason dialog for the second task.
		item(main, b).findViewById(R.id.qishoumainadapter_item_cx).performClick();
		PLAlertView reason = (PLAlertView) ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.dialog_alert_edit)).setText("小区不让进");
		reason.findViewById(R.id.dialog_alert_right).performClick();
		// The list reload after the reason is sent removes task b from the open tab.
		await(() -> row(main.jsondata, b) < 0);
		// back to the branch, paid and waiting for another rider, not handed to this one again
		assertEquals("0", order(b).getString("STATUS"));
		assertEquals("", order(b).getString("QSNAME"));

		// The tab that lists cancelled tasks, where b shows with its reason.
		main.findViewById(R.id.activity_qi_shou_main_qita).performClick();
		await(() -> row(main.jsondata, b) >= 0);
		assertEquals("订单已取消", text(item(main, b), R.id.qishoumainadapter_item_submit));
		assertEquals("小区不让进", main.jsondata.getJSONObject(row(main.jsondata, b)).getString("REASON"));
		main.findViewById(R.id.activity_qi_shou_main_yiwancheng).performClick();
		await(() -> row(main.jsondata, a) >= 0);
		assertEquals("订单已完成", text(item(main, a), R.id.qishoumainadapter_item_submit));
		assertEquals(-1, row(main.jsondata, "S1")); // past days are history
	}

	@Test
	public void aTaskIsHandledOnceAndCannotDeliverNeedsAReason() throws Exception {
		String a = task("长春市朝阳区工农大路3号", "125.3000,43.8800");
		QiShouMainActivity main = Robolectric.buildActivity(QiShouMainActivity.class).setup().get();
		await(() -> row(main.jsondata, a) >= 0);
		item(main, a).findViewById(R.id.qishoumainadapter_item_cx).performClick();
		PLAlertView reason = (PLAlertView) ShadowDialog.getLatestDialog();
		// Confirming with an empty reason is refused with a toast, and the dialog stays open until
		// the left button closes it.
		reason.findViewById(R.id.dialog_alert_right).performClick();
		assertEquals("写点东西吧!", ShadowToast.getTextOfLatestToast());
		assertTrue(reason.isShowing());
		reason.findViewById(R.id.dialog_alert_left).performClick();

		String stroke = main.jsondata.getJSONObject(row(main.jsondata, a)).getString("STROKE_ID");
		double wallet = call("member/find", "memberid", "1").getJSONObject("data").getDouble("WALLET");
		// Status 3 needs a reason. Once a task is handled, any further change, delivered or not,
		// is answered 该任务已处理.
		assertEquals("请输入无法配送的原因", call("stroke/change", "strokeid", stroke, "status", "3", "reason", "").getString("msg"));
		assertEquals("200", call("stroke/change", "strokeid", stroke, "status", "2", "reason", "").getString("status"));
		assertEquals("该任务已处理", call("stroke/change", "strokeid", stroke, "status", "2", "reason", "").getString("msg"));
		assertEquals("该任务已处理", call("stroke/change", "strokeid", stroke, "status", "3", "reason", "晚了").getString("msg"));
		// Two delivered requests, yet the wallet gains one fee of 5, so the fee is paid only once.
		assertEquals(wallet + 5, call("member/find", "memberid", "1").getJSONObject("data").getDouble("WALLET"), 0.001);
		assertEquals("2", order(a).getString("STATUS"));
	}

	@Test
	public void onLeaveTheRiderGetsNoTasksUntilBackAtWork() throws Exception {
		rider();
		QiShouMainActivity main = Robolectric.buildActivity(QiShouMainActivity.class).setup().get();
		TextView status = main.findViewById(R.id.activity_qi_shou_main_workstatus);
		assertEquals("工作中", status.getText().toString());
		try {
			// The 上班 button toggles duty; iswork 1 means on leave.
			main.activity_qi_shou_main_shangban.performClick();
			await(() -> status.getText().toString().equals("休息中"));
			assertEquals("休息中", main.activity_qi_shou_main_title.getText().toString());
			assertEquals(1, PreferenceUtil.getInt("iswork", 0));
			String c = task("长春市朝阳区工农大路4号", "125.3000,43.8800");
			// An order paid while the only rider is on leave stays at STATUS 0, waiting.
			assertEquals("0", order(c).getString("STATUS"));

			main.activity_qi_shou_main_shangban.performClick();
			await(() -> status.getText().toString().equals("工作中"));
			assertEquals(0, PreferenceUtil.getInt("iswork", 1));
			// Back at work, the waiting order is given to this rider: STATUS 1, rider 张师傅.
			assertEquals("1", order(c).getString("STATUS"));
			assertEquals("张师傅", order(c).getString("QSNAME"));
		} finally {
			// Sets the rider back to server status 0 whatever happens, so later tests find the
			// rider as this test first found them.
			call("rider/change", "phone", "13800000001", "status", "0");
		}
	}

	@Test
	public void aNewTaskRingsAndIsListedAtTheNextPoll() throws Exception {
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// the bundled sound as the device's decoder would report it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.order_new_msg),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every player the app creates is recorded, so its source and state can be checked later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		task("长春市朝阳区工农大路5号", "125.3000,43.8800"); // at least one unread message when the screen opens
		QiShouMainActivity main = Robolectric.buildActivity(QiShouMainActivity.class).setup().get();
		// weidu above zero and a loaded list show the first poll has finished.
		await(() -> main.weidu > 0 && main.jsondata.length() > 0);
		assertEquals(View.VISIBLE, main.main_news_num.getVisibility());
		// Messages already unread when the screen opens don't ring.
		assertEquals(0, played(sounds).size());
		String url = MouthpieceUrl.base_xxtzgetlist;
		MouthpieceUrl.base_xxtzgetlist = url + "x"; // a poll answered 500 接口不存在: the next one follows all the same
		try {
			// Moving the main looper's clock 10 seconds ahead lets the next poll fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			letAnswersArrive();
		} finally {
			MouthpieceUrl.base_xxtzgetlist = url;
		}

		String c = task("长春市朝阳区工农大路6号", "125.3000,43.8800");
		// Another 10 seconds brings the poll that finds the new task.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> row(main.jsondata, c) >= 0);
		// Only the task created after opening rings, once, and the player is left started.
		assertEquals(1, played(sounds).size());
		assertEquals(ShadowMediaPlayer.State.STARTED, played(sounds).get(0).getState());
	}

	static List<ShadowMediaPlayer> played(List<ShadowMediaPlayer> players) {
		List<ShadowMediaPlayer> l = new ArrayList<>();
		// Keeps only players whose source is the new-order sound.
		for (ShadowMediaPlayer p : players) if (p.getSourceResId() == R.raw.order_new_msg) l.add(p);
		return l;
	}

	@Test
	public void drawerOpensHistoryAndWalletAndLogOutGoesBackToLogin() throws Exception {
		rider();
		QiShouMainActivity main = Robolectric.buildActivity(QiShouMainActivity.class).setup().get();
		assertEquals("张师傅", main.main_user_name.getText().toString());
		DrawerLayout drawer = main.findViewById(R.id.main_left);
		main.findViewById(R.id.main_user_btn).performClick();
		await(() -> {
			drawer.computeScroll(); // the slide advances frame by frame as the device draws
			return drawer.isDrawerOpen(Gravity.LEFT);
		});
		ListView menu = main.findViewById(R.id.main_userlv);
		// Menu item 0 opens history, item 1 the wallet.
		menu.performItemClick(null, 0, 0);
		assertEquals(QLiShiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 1, 0);
		assertEquals(QBlanceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_new_btn).performClick();
		assertEquals(QNewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.exit_login).performClick();
		assertTrue(main.isFinishing());
		// A default of "1" makes the empty result prove the value was stored as "" rather than
		// absent.
		assertEquals("", PreferenceUtil.getString("qishou", "1"));
		assertEquals("", PreferenceUtil.getString("USER_ID", "1"));
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Relaunching MainActivity from the log-out Intent, with no user stored, sends it on to
		// LoginActivity.
		MainActivity start = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
