/*
 * Builds wallet history on the server through call() and SERVER.settle, then checks
 * WalletActivity's balance and its first page of rows. It also checks the rows added on each
 * pull-up and the button that leads to withdrawals. YEAccountActivityTest reuses the static
 * helpers rows and cell.
 */
package com.example.changchun.happykitchen.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.cashwithdrawal.CashWithdrawalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The wallet: balance, history pages (20 a page, appended on pull-up), and the way to withdrawals. */
public class WalletActivityTest extends AppTestBase {

	/**
	 * The list may wrap its adapter in a HeaderViewListAdapter when it has headers or footers.
	 * Unwrapping it leaves only the data rows, so the counts 20 and 22 are the history entries.
	 */
	public static ListAdapter rows(WalletActivity w) {
		ListAdapter a = w.activity_wallet_lv.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static String cell(WalletActivity w, int row, int id) {
		// Builds a fresh row view, with no view to reuse and no parent, then reads one TextView
		// from it by id.
		return ((TextView) rows(w).getView(row, null, null).findViewById(id)).getText().toString();
	}

	/** What the list does when the user pulls it up past its end. */
	@SuppressWarnings("unchecked")
	static void pullUp(WalletActivity w) throws Exception {
		// Each pull waits for the previous load to end first.
		await(() -> !w.activity_wallet_lv.isRefreshing());
		// The listener sits in a private field of PullToRefreshBase, so it is read by reflection.
		// If the activity has not set an OnRefreshListener2, the call fails on null.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<?>) f.get(w.activity_wallet_lv)).onPullUpToRefresh((PullToRefreshBase) w.activity_wallet_lv);
	}

	@Test
	public void historyPagesAreAppendedUntilNoMore() throws Exception {
		String id = customer().getString("MEMBER_ID");
		// Each settled recharge of price 100 adds 110 to the balance. This gives 21 recharges and
		// 21 history rows.
		for (int i = 0; i < 21; i++) {
			call("pay/wxToPay", "memberid", id, "orderid", "3", "type", "1", "price", "100");
			SERVER.settle(id);
		}
		call("pay/paybywallet", "memberid", id, "orderid", "5", "type", "3"); // 会员年卡 paid from the balance
		WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
		// The balance is 21 × 110 − 99 = 2211. The first page holds 20 of the 22 rows.
		await(() -> "2211".equals(w.activity_wallet_monty.getText().toString()) && rows(w).getCount() == 20);
		// The newest entry comes first: the purchase shows as −99, and the recharges follow it.
		assertEquals("-99", cell(w, 0, R.id.wallet_item_money));
		assertEquals("购买商品", cell(w, 0, R.id.look_item_username));
		assertEquals("充值", cell(w, 1, R.id.look_item_username));
		pullUp(w);
		// The second page brings the last 2 rows: 20 + 2 = 22.
		await(() -> rows(w).getCount() == 22);
		pullUp(w);
		// A third pull finds nothing more, shows a toast and adds no rows.
		await(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(22, rows(w).getCount());

		w.wallet_putforward.performClick();
		assertEquals(CashWithdrawalActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}
}
