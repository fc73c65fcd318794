/*
 * Robolectric tests of dish search with AGENT_ID "1". A keyword is typed and the keyboard's search
 * action sent, and the grid then holds only this branch's matching dishes. The first test also
 * changes a result's quantity against the server's cart and runs a search with no match. The
 * second shows that members' dishes are left out for a customer who is not a VIP.
 */
package com.example.changchun.happykitchen.activity;

import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.cart;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.row;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search (SearchActivity, from the home's search box): the branch's dishes matching a keyword, with the cart. */
public class SearchActivityTest extends AppTestBase {

	@Test
	public void aKeywordListsTheBranchesMatchesToPutInTheCart() throws Exception {
		MyApplication.AGENT_ID = "1";
		String me = customer().getString("MEMBER_ID");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = search.findViewById(R.id.homepager_search);
		GridView found = search.findViewById(R.id.activity_search_gv);
		box.setText("饺子");
		// Sending the keyboard's search action runs the search. Setting the text alone does not.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View dumplings = row(search, R.id.activity_search_gv, "三鲜饺子");
		row(search, R.id.activity_search_gv, "酸菜猪肉饺子");
		// Three results: the dishes with 饺子 from branch 1 only.
		assertEquals(3, found.getAdapter().getCount()); // and 冻饺子(50个), but not 红旗街店's 酸菜饺子
		// The trailing strings are the counts expected after each tap: 1, then 2, then 1, then
		// empty, matched against the server's cart.
		tap(search, dumplings, R.id.choosevegetablesaadapter_item_add, "1", "1");
		tap(search, dumplings, R.id.choosevegetablesaadapter_item_add, "2", "2");
		tap(search, dumplings, R.id.choosevegetablesaadapter_item_del, "1", "1");
		assertEquals("三鲜饺子×1", cart(me));
		tap(search, dumplings, R.id.choosevegetablesaadapter_item_del, "", "");
		assertEquals("购物车为空", cart(me));

		box.setText("披萨");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword without matches empties both the adapter and the grid, so the old results
		// leave the screen.
		await(() -> found.getAdapter().getCount() == 0 && found.getChildCount() == 0);
	}

	@Test
	public void membersDishesAreLeftOutOfTheResults() throws Exception {
		MyApplication.AGENT_ID = "1";
		// VIP is not set, so member-priced dishes must be left out.
		customer(); // without VIP
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = search.findViewById(R.id.homepager_search);
		GridView found = search.findViewById(R.id.activity_search_gv);
		box.setText("肉");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The results arrive after the search action, so the test waits for the adapter before
		// counting.
		await(() -> found.getAdapter() != null);
		assertEquals(4, found.getAdapter().getCount()); // 锅包肉, 酸菜猪肉饺子, 红烧肉便当, 论剑·溜肉段, but not 会员价·京酱肉丝
	}
}
