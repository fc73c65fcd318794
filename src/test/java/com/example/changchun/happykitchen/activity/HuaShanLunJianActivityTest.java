/*
 * Robolectric tests of the ranked-dish screen with AGENT_ID "1". The first test finds a dish's row
 * and checks its stock, its price and the banner's single page. It then adds and removes that
 * dish, checking the row and badge counts on screen against the cart the server holds. The second
 * test checks that the banner's timer stops once the activity is destroyed.
 */
package com.example.changchun.happykitchen.activity;

import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.cart;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.row;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.tap;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.text;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.ticking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 华山论剑 (HuaShanLunJianActivity, from the home's cover tile): its banner, the ranked dishes with their stock, the cart. */
public class HuaShanLunJianActivityTest extends AppTestBase {

	@Test
	public void theRankedDishesShowTheirStockAndGoInAndOutOfTheCart() throws Exception {
		MyApplication.AGENT_ID = "1";
		String me = customer().getString("MEMBER_ID");
		// AGENT_ID must be set before the activity is built.
		HuaShanLunJianActivity contest = Robolectric.buildActivity(HuaShanLunJianActivity.class).setup().get();
		View ribs = row(contest, R.id.activity_hui_yuan_fu_li_lv, "论剑·酱骨架");
		assertEquals("剩余：30", text(ribs, R.id.huashanlunjianaadapter_num));
		assertEquals("¥29.9", text(ribs, R.id.huashanlunjianaadapter_item_money));
		ViewPager banner = contest.findViewById(R.id.curriculum_title_mv);
		// The banner's adapter arrives after setup, so the test waits for it before counting
		// pages.
		await(() -> banner.getAdapter() != null);
		assertEquals(1, banner.getAdapter().getCount());
		// Each tap is followed by the counts expected to follow it: 1, then 2, then back to 1. The
		// cart is then checked to hold one of the dish.
		tap(contest, ribs, R.id.choosevegetablesaadapter_item_add, "1", "1");
		tap(contest, ribs, R.id.choosevegetablesaadapter_item_add, "2", "2");
		tap(contest, ribs, R.id.choosevegetablesaadapter_item_del, "1", "1");
		assertEquals("论剑·酱骨架×1", cart(me));
		// Removing the last item shows empty counts rather than 0, and leaves the server's cart
		// empty.
		tap(contest, ribs, R.id.choosevegetablesaadapter_item_del, "", "");
		assertEquals("购物车为空", cart(me));
	}

	@Test
	public void leavingTheScreenStopsTheBannersTimer() throws Exception {
		MyApplication.AGENT_ID = "1";
		ActivityController<HuaShanLunJianActivity> c = Robolectric.buildActivity(HuaShanLunJianActivity.class).setup();
		// The test waits until the timer runs, so the assertFalse after destroy shows that
		// destroying the activity stopped it.
		await(() -> ticking(c.get()));
		c.pause().stop().destroy();
		assertFalse(ticking(c.get()));
	}
}
