/*
 * Checks the city picker reached from the home's city label. The list has three cities, and
 * picking one that has a branch makes that branch current, so the home header and the menu screen
 * load its data. The located city leads back to the nearest branch, and a city without a branch
 * only raises an alert. open and pick drive the screen as a tap would, and the @After hook clears
 * the static AGENT_ID so the next test locates its branch again.
 */
package com.example.changchun.happykitchen.select;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ChooseVegetablesActivity;
import com.example.changchun.happykitchen.pager.HomePager;
import com.example.changchun.happykitchen.pager.HomePagerTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Choose city (SelecttyActivity, opened from the home's city): the city list, and picking a city re-picks the branch. */
public class SelecttyActivityTest extends AppTestBase {

	/**
	 * Taps the home's city label and builds the picker from the intent the home started. It then
	 * waits for the list adapter, so callers can read the cities at once.
	 */
	static SelecttyActivity open(MainActivity main) {
		main.findViewById(R.id.home_address).performClick();
		SelecttyActivity select = Robolectric.buildActivity(SelecttyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		await(() -> select.select_school_nsl.getAdapter() != null);
		return select;
	}

	/**
	 * The row view comes from the adapter and is passed to performItemClick, so the listener
	 * receives a real row even if the list has not laid it out; the id argument is 0.
	 */
	static void pick(SelecttyActivity select, int position) {
		ListAdapter cities = select.select_school_nsl.getAdapter();
		select.select_school_nsl.performItemClick(cities.getView(position, null, select.select_school_nsl), position, 0);
	}

	@After
	public void forgetTheBranch() {
		MyApplication.AGENT_ID = ""; // the next start picks it again from the device's position
	}

	@Test
	public void pickingACityPicksItsBranchForTheHomeAndTheMenus() {
		MainActivity main = HomePagerTest.home();
		SelecttyActivity select = open(main);
		ListAdapter cities = select.select_school_nsl.getAdapter();
		assertEquals(3, cities.getCount());
		assertEquals("吉林", ((TextView) cities.getView(1, null, select.select_school_nsl).findViewById(R.id.selectschool_item_name)).getText().toString());
		pick(select, 1);
		// Picking a city closes the picker at once, and the branch change then happens on the
		// home.
		assertEquals(true, select.isFinishing());
		HomePager home = HomePager.homepager;
		// The hotel name, the home's city label and the fourth showcase dish must all have
		// switched to the 吉林 branch. Waiting on all three avoids reading a half-updated home.
		await(() -> "快乐厨房(江城店)".equals(MyApplication.HOTELNAME) && home.home_address.getText().toString().equals("吉林")
				&& ((TextView) main.findViewById(R.id.home_header_zhanshi04_name)).getText().toString().equals("吉林冷面"));
		main.findViewById(R.id.homepager_Thesecondary_btn).performClick();
		// The menu is opened after the switch, so its dishes must come from the new branch.
		ChooseVegetablesActivity menu = Robolectric.buildActivity(ChooseVegetablesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView dishes = menu.findViewById(R.id.activity_choose_vegetables_gv);
		await(() -> dishes.getAdapter() != null);
		assertEquals(4, dishes.getAdapter().getCount()); // 江城店's own dishes

		// the located city (定位城市) takes the customer back to the nearest branch
		select = open(main);
		// The located-city label shows the device's city, not the city just picked.
		assertEquals("长春", select.now_city.getText().toString());
		select.now_city.performClick();
		await(() -> "快乐厨房(人民大街店)".equals(MyApplication.HOTELNAME) && ((TextView) main.findViewById(R.id.home_header_zhanshi04_name)).getText().toString().equals("酸菜猪肉饺子"));
	}

	@Test
	public void aCityWithoutABranchKeepsTheBranch() {
		MainActivity main = HomePagerTest.home();
		// The branch chosen at start is kept to show that the failed pick leaves it unchanged.
		String branch = MyApplication.AGENT_ID;
		pick(open(main), 2); // 九台
		// The alert comes after a server answer, so the wait also requires the dialog to hold the
		// alert's message view, not just be any earlier dialog.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message) != null);
		assertEquals("该地区暂未开放！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message)).getText().toString());
		assertEquals(branch, MyApplication.AGENT_ID);
	}
}
