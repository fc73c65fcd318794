/*
 * Exercises the dish-browsing screen against the backend replacement. A test opens
 * ChooseVegetablesActivity with a category in the "type" extra, waits for grid rows to appear,
 * taps tabs and row +/- buttons, and checks both the screen and the server's cart. The static
 * helpers, which other screen tests reuse, wait out each server round trip before anything is
 * read, so clicks never race their answers. seed writes rows straight into the server's tables
 * through reflection, for data the standard seed lacks.
 */
package com.example.changchun.happykitchen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.login.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mcdc.McdcServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browse and cart (ChooseVegetablesActivity, opened from the home with a category type): tabs, dishes, sold-out marks, the cart. */
public class ChooseVegetablesActivityTest extends AppTestBase {

	/**
	 * MyApplication.AGENT_ID is a static that earlier tests may have changed, so each test starts
	 * again from branch 1.
	 */
	@Before
	public void branch() {
		MyApplication.AGENT_ID = "1"; // as MainActivity picked it
	}

	/**
	 * Returns only the activity; screen keeps the controller for tests that later pause, resume or
	 * destroy it.
	 */
	static <T extends Activity> T open(Class<T> screen, String type) {
		return screen(screen, type).get();
	}

	static <T extends Activity> ActivityController<T> screen(Class<T> screen, String type) {
		// The category travels in the intent under the "type" extra, and setup() takes the screen
		// through create, start and resume.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type)).setup();
	}

	/** No branch picked yet; the device stands where the location stand-in reports (长春市朝阳区, by 人民大街店). */
	static void noBranchYet() {
		// An empty AGENT_ID plus these coordinates leave the screen to find a branch itself; the
		// test that calls this expects branch 1 to be found.
		MyApplication.AGENT_ID = "";
		MyApplication.nowcity = "长春";
		MyApplication.nowlatitude = 43.8868;
		MyApplication.nowlongitude = 125.3245;
	}

	static String tab(Activity screen, int i) {
		// Reads the i-th child of the tab strip as text; a child that is not a TextView throws
		// ClassCastException.
		return ((TextView) ((ViewGroup) screen.findViewById(R.id.mRadioGroup_content)).getChildAt(i)).getText().toString();
	}

	/** Whether the screen's banner timer runs. */
	static boolean ticking(Activity screen) {
		try {
			// The field is reached by reflection; a missing field fails the test as an
			// AssertionError instead of reading as false.
			Field f = screen.getClass().getDeclaredField("time");
			f.setAccessible(true);
			// A null field counts as not ticking, so a screen that never made its timer also
			// passes an after-destroy check.
			return f.get(screen) != null && shadowOf((CountDownTimer) f.get(screen)).hasStarted();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The list's row showing this dish, once it shows. */
	static View row(Activity screen, int list, String dish) {
		// A one-element array lets the lambda passed to await store the row it finds, since a
		// captured local must be effectively final.
		View[] found = new View[1];
		await(() -> {
			ViewGroup rows = screen.findViewById(list);
			// The rows are searched again on every poll until a child holds a view whose text
			// contains the dish name; the loop stops at the first hit, so if two rows match, the
			// earlier one is returned.
			for (int i = 0; i < rows.getChildCount() && found[0] == null; i++) {
				ArrayList<View> hits = new ArrayList<>();
				rows.getChildAt(i).findViewsWithText(hits, dish, View.FIND_VIEWS_WITH_TEXT);
				if (!hits.isEmpty()) found[0] = rows.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	static String text(Activity in, int id) {
		return text(in.getWindow().getDecorView(), id);
	}

	static String text(View in, int id) {
		View v = in.findViewById(id);
		// A hidden view reads as the empty string, which is how an unset count or badge is
		// expected, for instance the badge once the cart is empty.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/** Taps a row's +/- and waits until its count and the cart badge show what is expected, and the app has re-read the cart. */
	static void tap(Activity screen, View row, int button, String count, String badge) {
		row.findViewById(button).performClick();
		// The last condition also waits for the app's own cart count, so the next tap or cart()
		// call sees the settled cart; an empty badge is taken as 0.
		await(() -> text(row, R.id.choosevegetablesaadapter_item_num).equals(count) && text(screen, R.id.activity_choose_vegetables_cbnum).equals(badge)
				&& MyApplication.SHOPCAR == (badge.isEmpty() ? 0 : Integer.parseInt(badge)));
	}

	static String cart(String member) throws Exception {
		JSONObject r = call("shopcar/getlist", "memberid", member);
		// Any status other than "200" returns the server's message instead, which is how an empty
		// cart reads as "购物车为空".
		if (!r.getString("status").equals("200")) return r.getString("msg");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < r.getJSONArray("data").length(); i++)
			s.append(r.getJSONArray("data").getJSONObject(i).getString("TITLE")).append('×').append(r.getJSONArray("data").getJSONObject(i).getInt("YL1")).append(' ');
		return s.toString().trim();
	}

	static String opened(Activity from) {
		// Strips everything up to the last dot of the short class name, so a package-relative name
		// yields just the simple class name; with nothing started this throws
		// NullPointerException.
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void aCustomerBrowsesATabAndFillsTheCart() throws Exception {
		String me = customer().getString("MEMBER_ID");
		ChooseVegetablesActivity menu = open(ChooseVegetablesActivity.class, "菜单");
		row(menu, R.id.activity_choose_vegetables_gv, "锅包肉");
		ViewGroup tabs = menu.findViewById(R.id.mRadioGroup_content);
		// The first three tabs are joined into one string so a single assertion checks both their
		// names and their order.
		assertEquals("热菜 凉菜 主食", ((TextView) tabs.getChildAt(0)).getText() + " " + ((TextView) tabs.getChildAt(1)).getText() + " " + ((TextView) tabs.getChildAt(2)).getText());
		tabs.getChildAt(1).performClick();
		View cucumber = row(menu, R.id.activity_choose_vegetables_gv, "拍黄瓜");
		assertEquals("¥12", text(cucumber, R.id.choosevegetablesaadapter_item_money));
		// The cold-dish tab of branch 1 lists exactly two dishes.
		assertEquals(2, ((ViewGroup) menu.findViewById(R.id.activity_choose_vegetables_gv)).getChildCount());

		// Each tap waits for its round trip, so add, add, delete, delete walks the count through
		// 1, 2, 1 and hidden, with the server cart checked along the way.
		tap(menu, cucumber, R.id.choosevegetablesaadapter_item_add, "1", "1");
		tap(menu, cucumber, R.id.choosevegetablesaadapter_item_add, "2", "2");
		assertEquals("拍黄瓜×2", cart(me));
		tap(menu, cucumber, R.id.choosevegetablesaadapter_item_del, "1", "1");
		assertEquals("拍黄瓜×1", cart(me));
		tap(menu, cucumber, R.id.choosevegetablesaadapter_item_del, "", "");
		assertEquals("购物车为空", cart(me));

		tap(menu, cucumber, R.id.choosevegetablesaadapter_item_add, "1", "1");
		menu.findViewById(R.id.activity_choose_vegetables_buy).performClick();
		assertEquals("ConfirmationOforderActivity", opened(menu));
	}

	@Test
	public void soldOutDishesAndCustomersNotLoggedInAreStopped() throws Exception {
		// Nobody is logged in yet, so tapping add shows the login dialog instead of reaching the
		// server.
		ChooseVegetablesActivity drinks = open(ChooseVegetablesActivity.class, "饮品");
		row(drinks, R.id.activity_choose_vegetables_gv, "鲜榨橙汁");
		((ViewGroup) drinks.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick(); // 奶茶
		View tea = row(drinks, R.id.activity_choose_vegetables_gv, "珍珠奶茶");
		// The sold-out mark is already visible on the row before any tap.
		assertEquals(View.VISIBLE, tea.findViewById(R.id.choosevegetablesaadapter_shoukong_img).getVisibility());

		// With an empty cart, the buy button only shows a toast.
		drinks.findViewById(R.id.activity_choose_vegetables_buy).performClick();
		assertEquals("您还什么都没点！", ShadowToast.getTextOfLatestToast());
		tea.findViewById(R.id.choosevegetablesaadapter_item_add).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("请登录！", ((TextView) login.findViewById(R.id.dialog_alert_message)).getText().toString());
		login.findViewById(R.id.dialog_alert_right).performClick();
		assertEquals(LoginActivity.class.getSimpleName(), opened(drinks));

		// The login is now stored, so the same row's add button reaches the server, which refuses
		// the sold-out dish: no badge and an empty cart.
		String me = customer().getString("MEMBER_ID");
		tea.findViewById(R.id.choosevegetablesaadapter_item_add).performClick();
		await(() -> "已售空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(drinks, R.id.activity_choose_vegetables_cbnum));
		assertEquals("购物车为空", cart(me));
	}

	@Test
	public void categoriesWithoutTabsListTheirDishesDirectly() {
		ChooseVegetablesActivity lunch = open(ChooseVegetablesActivity.class, "便当"); // no tabs asked for
		row(lunch, R.id.activity_choose_vegetables_gv, "鸡腿便当");
		assertEquals(View.GONE, lunch.findViewById(R.id.home_tab_rl).getVisibility());
		ChooseVegetablesActivity sides = open(ChooseVegetablesActivity.class, "凑单小菜"); // the home's 凑单小菜 tile: no tabs either
		row(sides, R.id.activity_choose_vegetables_gv, "咸鸭蛋");
		// Branch 1 has two side dishes, and the tab container stays GONE for this category too.
		assertEquals(2, ((ViewGroup) sides.findViewById(R.id.activity_choose_vegetables_gv)).getChildCount());
		assertEquals(View.GONE, sides.findViewById(R.id.home_tab_rl).getVisibility());
	}

	@Test
	public void theBadgeShowsWhatWasAddedOnAnotherScreen() throws Exception {
		String me = customer().getString("MEMBER_ID");
		ActivityController<ChooseVegetablesActivity> menu = screen(ChooseVegetablesActivity.class, "菜单");
		row(menu.get(), R.id.activity_choose_vegetables_gv, "锅包肉");
		// The add goes straight to the server, so the screen can learn of it only through
		// MyApplication's cart count.
		call("shopcar/add", "memberid", me, "dishid", "4"); // 拍黄瓜, added on its own page, which then re-reads the cart
		// The cart is re-read into MyApplication.SHOPCAR asynchronously, hence the wait that
		// follows.
		MyApplication.base_shopcargetlist();
		await(() -> MyApplication.SHOPCAR == 1);
		// The screen is not rebuilt; pausing and resuming it must be enough to redraw the badge
		// from the new count.
		menu.pause().resume();
		assertEquals("1", text(menu.get(), R.id.activity_choose_vegetables_cbnum));
		menu.get().findViewById(R.id.activity_choose_vegetables_buy).performClick();
		assertEquals("ConfirmationOforderActivity", opened(menu.get()));
	}

	@Test
	public void leavingTheScreenStopsItsBannerTimer() {
		ActivityController<ChooseVegetablesActivity> menu = screen(ChooseVegetablesActivity.class, "菜单");
		// The timer only starts once the screen has loaded, so the test waits for it before
		// leaving.
		await(() -> ticking(menu.get()));
		menu.pause().stop().destroy();
		assertFalse(ticking(menu.get()));
	}

	@Test
	public void aScreenOpenedBeforeTheBranchIsKnownListsTheBranchFoundForIt() {
		noBranchYet();
		ChooseVegetablesActivity menu = open(ChooseVegetablesActivity.class, "菜单");
		row(menu, R.id.activity_choose_vegetables_gv, "锅包肉");
		assertEquals("1 热菜", MyApplication.AGENT_ID + " " + tab(menu, 0));
	}

	@Test
	public void aTabTappedAgainStillListsAllItsDishes() throws Exception {
		MyApplication.AGENT_ID = "9"; // a branch of its own with 21 dishes in one tab
		String[] rows = new String[21];
		for (int i = 0; i < 21; i++)
			rows[i] = "{DISH_ID: '9" + i + "', BELONG: '9', TYPE: '菜单', DISHSORT_ID: '90', TITLE: '菜" + i + "', MONEY: '9', CHF: '0', NUM: 9, IMAGE: '/img/d9.png'}";
		seed("dish", rows);
		seed("dishsort", "{DISHSORT_ID: '90', BELONG: '9', TYPE: '菜单', TITLE: '全部'}");
		ChooseVegetablesActivity menu = open(ChooseVegetablesActivity.class, "菜单");
		GridView grid = menu.findViewById(R.id.activity_choose_vegetables_gv);
		// All 21 dishes must be listed before the tab is tapped, so the later count compares like
		// with like.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 21);
		// The adapter object is kept to detect the re-list: the wait below ends only once the grid
		// holds a different adapter.
		Object before = grid.getAdapter();
		((ViewGroup) menu.findViewById(R.id.mRadioGroup_content)).getChildAt(0).performClick();
		await(() -> grid.getAdapter() != before);
		assertEquals(21, grid.getAdapter().getCount());
	}

	/** Adds rows to a table of the backend replacement (its JSON classes are its own). */
	@SuppressWarnings("unchecked")
	static void seed(String table, String... rows) throws Exception {
		// store is a private field of McdcServer; t(table) returns that table's List, and the rows
		// are appended to it directly.
		Field f = McdcServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(SERVER);
		Method t = store.getClass().getDeclaredMethod("t", String.class);
		t.setAccessible(true);
		// The runner keeps the mcdc package out of Robolectric's class loader, so the server's
		// JSONObject is a different class from the one this test sees; the row is built through
		// the server's loader to match the list's elements.
		Class<?> json = store.getClass().getClassLoader().loadClass("org.json.JSONObject");
		// All appends run under the store's monitor, so server code that synchronizes on the store
		// sees either none of these rows or all of them.
		synchronized (store) {
			for (String r : rows) ((List<Object>) t.invoke(store, table)).add(json.getConstructor(String.class).newInstance(r));
		}
	}
}
