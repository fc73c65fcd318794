/*
 * Robolectric tests of the dish details screen, its comments screen and the picture viewer, run
 * against the test server through call. rated drives one order through server calls from cart line
 * to delivery, so a comment can be attached to that line. open starts the details screen for a
 * dish and waits for it to load, and comments taps a filter and reads back the rows it leaves.
 * Each test seeds ratings first and opens the screen afterwards, so the counts, the rating
 * percentage and the filters reflect those ratings.
 */
package com.example.changchun.happykitchen.activity;

import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.cart;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.img.ImagePagerActivity;
import com.jude.rollviewpager.RollPagerView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Dish details (FoodDataActivity, opened with a dishid), its comments screen (FoodPJActivity) and the picture viewer (ImagePagerActivity). */
public class FoodDataActivityTest extends AppTestBase {

	/** A customer orders the dish for delivery, pays, the rider delivers, and the customer rates it (type 1 good, 2 bad). */
	static void rated(String dish, String type, String text, String image) throws Exception {
		// Each rating needs its own order, so every call adds one sale to the dish. The cart
		// line's id ties the order, and later the comment, to this dish.
		String me = customer().getString("MEMBER_ID");
		call("shopcar/add", "memberid", me, "dishid", dish);
		// Only the first cart line is read, so the cart is expected to hold just the line added
		// above.
		String line = call("shopcar/getlist", "memberid", me).getJSONArray("data").getJSONObject(0).getString("SHOPCAR_ID");
		String order = call("order/creat", "memberid", me, "type", "1", "money", "9", "address", "长春市朝阳区西安大路500号", "p", "125.3120,43.8850",
				"phone", "13900000011", "name", "李女士", "belong", "1", "shopcars", line, "num", "1", "paytype", "2").getJSONObject("data").getString("ORDER_ID");
		// The rider's status is changed before payment. The delivery (stroke) is then looked up
		// after settle.
		call("rider/change", "status", "0", "phone", "13800000001");
		call("pay/wxToPay", "memberid", me, "orderid", order, "price", "9", "type", "2");
		SERVER.settle(me);
		// The order's stroke is found by matching ORDERID among the listed strokes. Setting that
		// stroke to status 2 marks it delivered, which precedes the comment call below.
		JSONArray strokes = call("stroke/getlist", "qs", "1", "status", "1").getJSONArray("data");
		for (int i = 0; i < strokes.length(); i++)
			if (strokes.getJSONObject(i).getString("ORDERID").equals(order))
				call("stroke/change", "strokeid", strokes.getJSONObject(i).getString("STROKE_ID"), "status", "2", "reason", "");
		// The comment belongs to the cart line, not the order. An empty image string makes a
		// comment without a picture.
		call("comment/creat", "shopcarid", line, "type", type, "text", text, "image", image);
	}

	/**
	 * AGENT_ID is set before the activity is built because the screen is created with it.
	 */
	static FoodDataActivity open(String dish) {
		MyApplication.AGENT_ID = "1";
		FoodDataActivity food = Robolectric.buildActivity(FoodDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FoodDataActivity.class).putExtra("dishid", dish)).setup().get();
		// bananer is non-null only once the dish's details have been loaded, so returning earlier
		// would let assertions read empty views.
		await(() -> food.bananer != null);
		return food;
	}

	/** The comments a list shows after tapping a filter. */
	static String comments(Activity screen, int filter, int list) {
		// Returns the comment texts left after tapping a filter, sorted and joined with commas, or
		// "" when the list is empty.
		ListView rows = screen.findViewById(list);
		// Pending answers are let in first, so a late reply cannot swap the adapter after before
		// is captured and fake the wait below.
		letAnswersArrive();
		Object before = rows.getAdapter();
		screen.findViewById(filter).performClick();
		// A new adapter alone is not enough. The wait also needs the layout pass finished, so that
		// the child rows exist when they are read.
		await(() -> rows.getAdapter() != before && !rows.isLayoutRequested());
		String[] s = new String[rows.getChildCount()];
		for (int i = 0; i < s.length; i++)
			s[i] = text(rows.getChildAt(i), R.id.comment_itme_content);
		// Sorting makes the result independent of the order in which the server returns comments.
		Arrays.sort(s);
		return String.join(",", s);
	}

	@Test
	public void aDishShowsItsPicturesSalesRatingAndFilteredCommentsAndGoesInTheCart() throws Exception {
		// Three comments: good with text, bad with text, and good with only a picture. That gives
		// 2 good of 3, shown as 66.67%.
		rated("18", "1", "蘸酱很香", "");
		rated("18", "2", "太咸了", "");
		rated("18", "1", "", "/img/pl-18.png");
		String me = customer().getString("MEMBER_ID");
		FoodDataActivity sauce = open("18");
		assertEquals("秘制蘸酱", text(sauce, R.id.activity_food_data_title));
		assertEquals("¥8", text(sauce, R.id.activity_food_data_money));
		assertEquals("月售22  好评66.67%", text(sauce, R.id.activity_food_data_xsl));
		assertEquals(2, ((RollPagerView) sauce.findViewById(R.id.activity_food_data_rpv)).getViewPager().getAdapter().getCount());
		assertEquals("全部3 好评2 差评1 有图1", text(sauce, R.id.activity_food_data_comments) + " " + text(sauce, R.id.activity_food_data_goodcom) + " "
				+ text(sauce, R.id.activity_food_data_badcom) + " " + text(sauce, R.id.activity_food_data_hasimage));
		// The picture-only comment has no text and shows as 默认评价.
		assertEquals("太咸了,蘸酱很香,默认评价", comments(sauce, R.id.activity_food_data_comments, R.id.activity_food_data_nsv));
		assertEquals("蘸酱很香,默认评价", comments(sauce, R.id.activity_food_data_goodcom, R.id.activity_food_data_nsv));
		assertEquals("太咸了", comments(sauce, R.id.activity_food_data_badcom, R.id.activity_food_data_nsv));
		assertEquals("默认评价", comments(sauce, R.id.activity_food_data_hasimage, R.id.activity_food_data_nsv));

		// the comment's picture opens in the viewer
		ViewGroup pictures = ((ViewGroup) sauce.findViewById(R.id.activity_food_data_nsv)).getChildAt(0).findViewById(R.id.planswer_item_nsgv);
		pictures.getChildAt(0).findViewById(R.id.tentative_more_img).performClick();
		Intent viewer = shadowOf(sauce).getNextStartedActivity();
		// The viewer receives an absolute URL: the server's base URL followed by the stored
		// relative path.
		assertEquals(Arrays.asList(SERVER.baseUrl() + "/img/pl-18.png"), viewer.getStringArrayListExtra("image_urls"));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getAdapter().getCount());
		assertEquals("1/1", text(pager, R.id.image_pager_indicator));

		sauce.findViewById(R.id.choosevegetablesaadapter_item_add).performClick();
		// Both the row's counter and the cart badge must reach 1 before the cart is read back from
		// the server.
		await(() -> text(sauce, R.id.choosevegetablesaadapter_item_num).equals("1") && text(sauce, R.id.activity_choose_vegetables_cbnum).equals("1"));
		assertEquals("秘制蘸酱×1", cart(me));
	}

	@Test
	public void aDishWithoutCommentsRatesFullAndTheCommentsScreenFiltersItsComments() throws Exception {
		// With no comments the rating shows as 100%. After one bad comment it shows 0.0%, and the
		// single order raises sales from 12 to 13.
		assertEquals("月售12  好评100%", text(open("17"), R.id.activity_food_data_xsl));
		rated("17", "2", "不够酸", "");
		FoodDataActivity sauerkraut = open("17");
		assertEquals("月售13  好评0.0%", text(sauerkraut, R.id.activity_food_data_xsl));
		sauerkraut.findViewById(R.id.activity_food_data_pj).performClick();
		// Tapping the comments entry starts FoodPJActivity. That activity is built from the
		// captured intent, since Robolectric does not start it.
		FoodPJActivity all = Robolectric.buildActivity(FoodPJActivity.class, shadowOf(sauerkraut).getNextStartedActivity()).setup().get();
		assertEquals("全部1 好评0 差评1 有图0", text(all, R.id.activity_food_data_comments) + " " + text(all, R.id.activity_food_data_goodcom) + " "
				+ text(all, R.id.activity_food_data_badcom) + " " + text(all, R.id.activity_food_data_hasimage));
		assertEquals("不够酸", comments(all, R.id.activity_food_data_comments, R.id.activity_food_pj_nsv));
		// A filter with no matching comments leaves an empty list, which comments returns as "".
		assertEquals("", comments(all, R.id.activity_food_data_goodcom, R.id.activity_food_pj_nsv));
		assertEquals("不够酸", comments(all, R.id.activity_food_data_badcom, R.id.activity_food_pj_nsv));
	}
}
