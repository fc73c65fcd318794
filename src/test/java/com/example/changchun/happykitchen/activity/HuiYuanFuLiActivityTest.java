/*
 * Robolectric tests of the members' dish screen for a VIP customer with AGENT_ID "1". The first
 * test changes a dish's quantity and goes on to checkout. The second opens the dish's details from
 * its picture and adds it there. It then resumes the list screen, where the badge and the row's
 * count must already include that item. The shared cart count MyApplication.SHOPCAR is awaited
 * before resuming, because the list screen reads it on return.
 */
package com.example.changchun.happykitchen.activity;

import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.cart;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.opened;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.row;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.tap;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 会员福利 (HuiYuanFuLiActivity, opened from the home for VIPs): the members' dishes, the cart, on to checkout. */
public class HuiYuanFuLiActivityTest extends AppTestBase {

	@Test
	public void aVipPutsAMembersDishInTheCartAndGoesToCheckout() throws Exception {
		MyApplication.AGENT_ID = "1";
		String me = customer().getString("MEMBER_ID");
		// The VIP flag is stored before the activity is built, so the screen opens as it does for
		// a member.
		PreferenceUtil.putString("VIP", "1");
		HuiYuanFuLiActivity welfare = Robolectric.buildActivity(HuiYuanFuLiActivity.class).setup().get();
		View pork = row(welfare, R.id.activity_hui_yuan_fu_li_lv, "会员价·京酱肉丝");
		assertEquals("剩余：20", text(pork, R.id.huiyuanfuliaadapter_item_num));
		tap(welfare, pork, R.id.choosevegetablesaadapter_item_add, "1", "1");
		tap(welfare, pork, R.id.choosevegetablesaadapter_item_add, "2", "2");
		tap(welfare, pork, R.id.choosevegetablesaadapter_item_del, "1", "1");
		assertEquals("会员价·京酱肉丝×1", cart(me));
		// Buying with a non-empty cart opens the order confirmation screen.
		welfare.findViewById(R.id.activity_choose_vegetables_buy).performClick();
		assertEquals("ConfirmationOforderActivity", opened(welfare));
	}

	/** The same badge check on return is in 华山论剑, 搜索 and the dish's details (FoodDataActivity). */
	@Test
	public void aDishAddedOnItsDetailsShowsInTheBadgeOnReturn() throws Exception {
		MyApplication.AGENT_ID = "1";
		customer();
		PreferenceUtil.putString("VIP", "1");
		ActivityController<HuiYuanFuLiActivity> c = Robolectric.buildActivity(HuiYuanFuLiActivity.class).setup();
		HuiYuanFuLiActivity welfare = c.get();
		// Tapping the dish's picture starts FoodDataActivity. The list screen is paused to stand
		// for leaving it.
		row(welfare, R.id.activity_hui_yuan_fu_li_lv, "会员价·京酱肉丝").findViewById(R.id.huiyuanfuliaadapter_item_img).performClick();
		c.pause();
		FoodDataActivity food = Robolectric.buildActivity(FoodDataActivity.class, shadowOf(welfare).getNextStartedActivity()).setup().get();
		food.findViewById(R.id.choosevegetablesaadapter_item_add).performClick();
		// The details screen's badge and the app-wide cart count must both be 1 before returning,
		// or the resume below could read a stale count.
		await(() -> text(food, R.id.activity_choose_vegetables_cbnum).equals("1") && MyApplication.SHOPCAR == 1);
		// On resume the badge shows the item added on the details screen.
		c.resume();
		assertEquals("1", text(welfare, R.id.activity_choose_vegetables_cbnum));
		// The row starts from the cart's existing count, so one more tap makes 2 and not 1.
		tap(welfare, row(welfare, R.id.activity_hui_yuan_fu_li_lv, "会员价·京酱肉丝"), R.id.choosevegetablesaadapter_item_add, "2", "2");
		welfare.findViewById(R.id.activity_choose_vegetables_buy).performClick();
		assertEquals("ConfirmationOforderActivity", opened(welfare));
	}
}
