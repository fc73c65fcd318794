/*
 * Drives the family-meal and daily-special screens of XindeConfimationActivity through helpers
 * shared with ChooseVegetablesActivityTest. It checks each dish's remaining-stock label, the row
 * count after adding and removing, and the member's cart text. It also covers a screen that must
 * find its branch itself, and a banner timer that has to stop with the screen.
 */
package com.example.changchun.happykitchen.activity;

import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.cart;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.noBranchYet;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.open;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.row;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.screen;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.tab;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.tap;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.text;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.ticking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 家庭套餐 / 今日特色 (XindeConfimationActivity): tabs, dishes with their stock, the cart. */
public class XindeConfimationActivityTest extends AppTestBase {

	@Test
	public void familyMealsShowTheirStockAndGoInAndOutOfTheCart() throws Exception {
		// AGENT_ID is a static shared across tests, so each test sets the branch before opening
		// the screen; the third test instead starts with none.
		MyApplication.AGENT_ID = "1";
		String me = customer().getString("MEMBER_ID");
		XindeConfimationActivity meals = open(XindeConfimationActivity.class, "家庭套餐");
		// The three-person set on the first tab shows 20 left.
		assertEquals("剩余：20", text(row(meals, R.id.activity_choose_vegetables_gv, "三人家常套餐"), R.id.huiyuanfuliaadapter_item_num));
		((ViewGroup) meals.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick(); // 四人餐
		// Taken after the tab switch, so the grid holds the four-person menu.
		View four = row(meals, R.id.activity_choose_vegetables_gv, "四人团圆套餐");
		assertEquals("¥128", text(four, R.id.huiyuanfuliaadapter_item_money));
		// The trailing strings are the values expected after each press: two adds then one remove
		// go 1, 2, 1.
		tap(meals, four, R.id.choosevegetablesaadapter_item_add, "1", "1");
		tap(meals, four, R.id.choosevegetablesaadapter_item_add, "2", "2");
		tap(meals, four, R.id.choosevegetablesaadapter_item_del, "1", "1");
		assertEquals("四人团圆套餐×1", cart(me));
		// Taking out the last one leaves both expected values empty and the cart empty.
		tap(meals, four, R.id.choosevegetablesaadapter_item_del, "", "");
		assertEquals("购物车为空", cart(me));
	}

	@Test
	public void theCartStopsAtTheDishesStock() throws Exception {
		MyApplication.AGENT_ID = "1";
		String me = customer().getString("MEMBER_ID");
		// Nine units of dish 29 go into the cart straight through the server, bypassing the
		// screen.
		for (int i = 0; i < 9; i++)
			call("shopcar/add", "memberid", me, "dishid", "29");
		// The cart total is reloaded as login would, and the wait makes the screen open with a
		// badge of 9 already known.
		MyApplication.base_shopcargetlist(); // as LoginActivity does
		await(() -> MyApplication.SHOPCAR == 9);
		XindeConfimationActivity special = open(XindeConfimationActivity.class, "今日特色");
		View goose = row(special, R.id.activity_choose_vegetables_gv, "铁锅炖大鹅");
		// Joins the stock label, the row count and the screen's cart badge with spaces, so one
		// assertion checks 10, 9 and 9 together.
		assertEquals("剩余：10 9 9", text(goose, R.id.huiyuanfuliaadapter_item_num) + " " + text(goose, R.id.choosevegetablesaadapter_item_num)
				+ " " + text(special, R.id.activity_choose_vegetables_cbnum));
		// The tenth unit reaches the stock of 10.
		tap(special, goose, R.id.choosevegetablesaadapter_item_add, "10", "10");
		// An eleventh press is clicked bare instead of through tap, because no count change is
		// expected, only the low-stock toast.
		goose.findViewById(R.id.choosevegetablesaadapter_item_add).performClick();
		await(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		// Refused presses leave both the row and the cart at the stock limit.
		assertEquals("10", text(goose, R.id.choosevegetablesaadapter_item_num));
		assertEquals("铁锅炖大鹅×10", cart(me));
	}

	@Test
	public void aScreenOpenedBeforeTheBranchIsKnownListsTheBranchFoundForIt() {
		// Starts without a chosen branch.
		noBranchYet();
		XindeConfimationActivity meals = open(XindeConfimationActivity.class, "家庭套餐");
		// Waiting for a row makes sure the branch lookup and menu load are done before AGENT_ID is
		// read.
		row(meals, R.id.activity_choose_vegetables_gv, "三人家常套餐");
		assertEquals("1 三人餐", MyApplication.AGENT_ID + " " + tab(meals, 0));
	}

	@Test
	public void leavingTheScreenStopsItsBannerTimer() {
		MyApplication.AGENT_ID = "1";
		// Returns the controller, not the activity, so the test can drive the lifecycle.
		ActivityController<XindeConfimationActivity> meals = screen(XindeConfimationActivity.class, "家庭套餐");
		// The timer must be seen running first, or the final check would pass without proving
		// anything.
		await(() -> ticking(meals.get()));
		// Goes through pause and stop before destroy, in the order Android uses when leaving a
		// screen.
		meals.pause().stop().destroy();
		assertFalse(ticking(meals.get()));
	}
}
