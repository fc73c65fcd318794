/*
 * Drives the launcher's MainActivity under Robolectric to its home pager and checks two things:
 * what HomePager shows for the branch, and which activity each tap starts. home() builds the
 * activity and holds until the showcase block is visible. The two opened helpers click a view and
 * reduce the next started Intent to a short class name, plus one string extra if asked. This makes
 * each destination check a single string comparison. The test reads the pager through the static
 * HomePager.homepager field, so home() must run first to create it.
 */
package com.example.changchun.happykitchen.pager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ChooseVegetablesActivity;
import com.example.changchun.happykitchen.activity.HuaShanLunJianActivity;
import com.example.changchun.happykitchen.activity.HuiYuanFuLiActivity;
import com.example.changchun.happykitchen.activity.SearchActivity;
import com.example.changchun.happykitchen.select.SelecttyActivity;
import com.example.changchun.happykitchen.user.VipCenterActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Home (HomePager in MainActivity): the branch's banners, cover tiles and showcase dishes, pull to refresh, and where each button leads. */
public class HomePagerTest extends AppTestBase {

	/** MainActivity started as the launcher does, played out until the home screen shows its showcase dishes. */
	public static MainActivity home() {
		// setup() takes the activity through create, start and resume, but the showcase fills in
		// later, hence the await that follows.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The null check comes first because the showcase view may not exist yet; calling
		// getVisibility on it then would throw.
		await(() -> main.findViewById(R.id.pager_home_zscp) != null && main.findViewById(R.id.pager_home_zscp).getVisibility() == View.VISIBLE);
		return main;
	}

	static String opened(MainActivity main, int button, String extra) {
		return opened(main, main.findViewById(button), extra);
	}

	static String opened(MainActivity main, View button, String extra) {
		button.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The greedy pattern strips everything up to the last dot. For example, a component named
		// com.example.changchun.happykitchen.activity.FoodDataActivity with extra dishid "1"
		// yields "FoodDataActivity 1". getNextStartedActivity also consumes the Intent, so every
		// click is checked against its own start. A click that starts nothing leaves next null,
		// and the assertion fails with a NullPointerException.
		return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + (extra == null ? "" : " " + next.getStringExtra(extra));
	}

	@Test
	public void homeShowsTheBranchesContentAndEachButtonOpensItsScreen() throws Exception {
		MainActivity main = home();
		// The static field is only read after home(), by which time MainActivity has created the
		// pager.
		HomePager home = HomePager.homepager;
		// The banner count and the tiles below are only meaningful once the banner adapter is set
		// and both header images have loaded.
		await(() -> home.home_title_mv.getViewPager().getAdapter() != null && home.home_header_huashanlunjian.getDrawable() != null
				&& home.home_header_pindanxiaochai.getDrawable() != null);
		assertEquals(2, home.home_title_mv.getViewPager().getAdapter().getCount());
		assertEquals("长春", home.home_address.getText().toString());
		TextView[] names = { home.home_header_zhanshi01_name, home.home_header_zhanshi02_name, home.home_header_zhanshi03_name, home.home_header_zhanshi04_name };
		int[] tiles = { R.id.home_jingpin_01, R.id.home_jingpin_02, R.id.home_jingpin_03, R.id.home_jingpin_04 };
		// Each entry is "name dishid", split on its one space. For example, "酸菜猪肉饺子 12" expects
		// that name on the fourth showcase and FoodDataActivity opened with dishid 12.
		String[] dishes = { "锅包肉 1", "小鸡炖蘑菇 2", "杀猪菜 3", "酸菜猪肉饺子 12" };
		// names, tiles and dishes are paired by index, so their order must match.
		for (int i = 0; i < 4; i++) {
			assertEquals(dishes[i].split(" ")[0], names[i].getText().toString());
			assertEquals("FoodDataActivity " + dishes[i].split(" ")[1], opened(main, tiles[i], "dishid"));
		}
		int[] buttons = { R.id.homepager_Thesecondary_btn, R.id.homepager_Bridalchambe_btn, R.id.homepager_Biandang_btn, R.id.homepager_foundhouse_btn,
				R.id.homepager_fixture_btn, R.id.homepager_housekeeping_btn, R.id.homepager_broker_btn, R.id.homepager_Bank_btn, R.id.home_xiaocai };
		// types[i] is the type extra expected from buttons[i]; both arrays hold nine entries.
		String[] types = { "菜单", "小吃", "便当", "粥饺面", "饮品", "生包", "水果捞", "小美到家", "凑单小菜" };
		for (int i = 0; i < buttons.length; i++)
			assertEquals(ChooseVegetablesActivity.class.getSimpleName() + " " + types[i], opened(main, buttons[i], "type"));
		assertEquals("XindeConfimationActivity 家庭套餐", opened(main, R.id.home_jiatingtaocang, "type"));
		assertEquals("XindeConfimationActivity 今日特色", opened(main, R.id.home_jinritese, "type"));
		assertEquals(HuaShanLunJianActivity.class.getSimpleName(), opened(main, R.id.home_header_huashanlunjian, null));
		assertEquals(SearchActivity.class.getSimpleName(), opened(main, R.id.home_search, null));
		assertEquals(SelecttyActivity.class.getSimpleName(), opened(main, R.id.home_address, null));

		// 会员福利 is for VIPs: others are offered the VIP centre
		main.findViewById(R.id.home_huiyuanfuli).performClick();
		// The latest dialog is the one the 会员福利 click just showed, because no other dialog opens
		// in between.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("您还不是会员！", ((TextView) offer.findViewById(R.id.dialog_alert_message)).getText().toString());
		assertEquals(VipCenterActivity.class.getSimpleName(), opened(main, offer.findViewById(R.id.dialog_alert_right), null));
		// With the VIP preference at "1", the same button skips the dialog and opens the welfare
		// screen directly.
		PreferenceUtil.putString("VIP", "1");
		assertEquals(HuiYuanFuLiActivity.class.getSimpleName(), opened(main, R.id.home_huiyuanfuli, null));

		// pulling down reloads the showcase
		home.home_header_zhanshi04_name.setText("");
		// mListener is a private field of SwipeRefreshLayout. Reading it by reflection lets the
		// test call the pager's own refresh listener the way a finished pull-down gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Refreshing is switched on first, so the await can observe the pager switching it off
		// when the reload ends.
		home.pager_home_sra.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(home.pager_home_sra)).onRefresh();
		await(() -> !home.pager_home_sra.isRefreshing() && home.home_header_zhanshi04_name.getText().toString().equals("酸菜猪肉饺子"));
	}
}
