/*
 * Drives app start-up end to end under Robolectric: each test builds MainActivity through its
 * lifecycle against the backend replacement, then checks the static state MyApplication is left
 * with, what the home pager shows, and which screen or dialog comes next. The tests share
 * process-wide statics such as HomePager.homepager, MyApplication.ISWORK and AGENT_ID, the default
 * time zone and system properties. So each test first sets what it depends on, and restores
 * anything that would leak into the next test, as the time-zone test does in its finally block.
 */
package com.example.changchun.happykitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.example.changchun.happykitchen.activity.SearchActivity;
import com.example.changchun.happykitchen.pager.HomePager;
import com.example.changchun.happykitchen.pager.HomePagerTest;
import com.example.changchun.happykitchen.qishou.QiShouMainActivity;
import com.jude.rollviewpager.RollPagerView;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: MyApplication and MainActivity as Android creates them, the splash played out, the home screen printed. */
public class StartTest extends AppTestBase {

	@Test
	public void startShowsTheNearestBranchAndTheHomeScreen() {
		HomePager.homepager = null; // a new process: no home yet, and the branch's open state not known
		MyApplication.ISWORK = 0;
		// setup() takes the activity through create, start and resume, so the splash and its
		// requests begin here; the checks below wait for the answers instead of reading the views
		// at once.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] names = { R.id.home_header_zhanshi01_name, R.id.home_header_zhanshi02_name, R.id.home_header_zhanshi03_name, R.id.home_header_zhanshi04_name };
		int[] texts = { R.id.home_header_zhanshi01_txt, R.id.home_header_zhanshi02_txt, R.id.home_header_zhanshi03_txt, R.id.home_header_zhanshi04_txt };
		// Both the dish section and the banner pager's adapter are filled by separate answers, so
		// the wait needs both before either is read.
		await(() -> main.findViewById(R.id.pager_home_zscp) != null && main.findViewById(R.id.pager_home_zscp).getVisibility() == View.VISIBLE
				&& ((RollPagerView) main.findViewById(R.id.home_title_mv)).getViewPager().getAdapter() != null);
		RollPagerView banners = main.findViewById(R.id.home_title_mv);
		// The printed lines are only for someone reading the test log; the asserts below alone
		// decide pass or fail.
		System.out.println("分店: " + MyApplication.HOTELNAME + " (" + MyApplication.ADDRESS + ")  城市: " + ((TextView) main.findViewById(R.id.home_address)).getText());
		System.out.println("轮播图: " + banners.getViewPager().getAdapter().getCount() + " 张");
		for (int i = 0; i < 4; i++)
			System.out.println("展示菜品" + (i + 1) + ": " + ((TextView) main.findViewById(names[i])).getText() + " — " + ((TextView) main.findViewById(texts[i])).getText());
		assertEquals("快乐厨房(人民大街店)", MyApplication.HOTELNAME);
		assertFalse(((TextView) main.findViewById(names[3])).getText().toString().isEmpty());
		assertEquals(1, MyApplication.ISWORK); // open round the clock, as agent/find answered during the splash
		main.findViewById(R.id.home_zb).performClick(); // the 直播 button armed: a customer without VIP is offered it
		assertEquals("您还不是会员！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message)).getText().toString());
	}

	@Test
	public void aBranchOpensOnChangchunsClockWhateverTheMachinesZone() {
		// The open window is judged on Asia/Shanghai time, the branch's own clock, so the expected
		// result does not depend on where the test runs.
		LocalTime changchun = LocalTime.now(ZoneId.of("Asia/Shanghai"));
		boolean open = !changchun.isBefore(LocalTime.of(9, 0)) && changchun.isBefore(LocalTime.of(21, 30)); // 红旗街店: 09:00-21:30
		// The saved zone is put back in finally. The offset is the wanted hour minus the Changchun
		// hour plus 8, that city's UTC offset, folded into -12..+11 by floorMod. For example, at
		// 14:xx in Changchun with the branch open, 3 - 14 + 8 + 12 = 9, floorMod gives 9, and
		// minus 12 gives UTC-3, whose clock shows 03:xx.
		TimeZone machine = TimeZone.getDefault();
		// a machine zone whose clock shows 03:xx while the branch is open, 12:xx while it is closed
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod((open ? 3 : 12) - changchun.getHour() + 8 + 12, 24) - 12)));
		try {
			// Branch 2 is fixed here instead of the nearest one, so the hours that decide ISWORK
			// are that branch's.
			MyApplication.AGENT_ID = "2";
			Robolectric.buildActivity(MainActivity.class).setup();
			// Without this wait, the assertion could read ISWORK before agent/find has answered.
			letAnswersArrive();
			assertEquals(open ? 1 : 0, MyApplication.ISWORK);
		} finally {
			TimeZone.setDefault(machine);
			MyApplication.AGENT_ID = ""; // the next start picks the nearest branch again
		}
	}

	@Test
	public void aStoredLoginStartsWithItsCartCountAndANewerVersionIsOffered() throws Exception {
		// A freshly registered customer puts three items in the cart over HTTP, two of dish 1 and
		// one of dish 4, so the stored login has a count of 3 to show.
		String me = customer().getString("MEMBER_ID");
		for (String dish : new String[] { "1", "1", "4" })
			call("shopcar/add", "memberid", me, "dishid", dish);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0; // the server has 1
		app.onCreate(); // the process starts again, now with the login stored
		MainActivity main = HomePagerTest.home();
		// The cart count and the update dialog come from separate requests, so the later
		// search-screen and dialog checks wait for both.
		await(() -> MyApplication.SHOPCAR == 3 && ShadowDialog.getLatestDialog() != null);
		main.findViewById(R.id.home_search).performClick();
		// The search screen is built from the very intent MainActivity started, so it opens as the
		// app would open it.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("3", ((TextView) search.findViewById(R.id.activity_choose_vegetables_cbnum)).getText().toString());

		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("检测到最新版本  1.0", ((TextView) update.findViewById(R.id.content_version_code)).getText().toString());
		update.findViewById(R.id.content_version_btn).performClick();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(SERVER.baseUrl() + "/download/happykitchen-1.0.apk", download.getDataString());
	}

	@Test
	public void aRiderGoesStraightToTheRiderHome() throws Exception {
		// rider() stores the rider login in preferences before MainActivity exists; with it
		// stored, the start hands over to QiShouMainActivity and MainActivity finishes.
		rider();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(QiShouMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aFixWithoutAnAddressLocatesAgainAndLeavingStopsTheLocating() {
		// The property is cleared right after setup, so only the first fix lacks an address and
		// the later re-location finds one.
		System.setProperty("happykitchen.location.address", ""); // the device finds no address at first
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		System.clearProperty("happykitchen.location.address");
		// The client is kept before destroy so that its state can still be checked after the
		// activity is gone.
		LocationClient client = start.get().locationClient;
		await(() -> start.get().city != null); // located again 3 s later, now with the address
		// Pausing, stopping and destroying through the controller is what must stop the locating,
		// which isStarted then confirms.
		start.pause().stop().destroy();
		assertFalse(client.isStarted());
	}
}
