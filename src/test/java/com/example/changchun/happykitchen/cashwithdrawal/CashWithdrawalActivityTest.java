/*
 * Checks withdrawals against the server's wallet. A member is funded by a paid top-up, and bank
 * cards are either added in the app or created on the server. Each withdrawal is verified both in
 * the screen's balance text and in the stored records. The card list is opened for a result from
 * the withdrawal screen, and its pick is passed back by hand. For the fee rule, the test spends
 * from the wallet through an order, then asks for sums the remaining balance can and cannot cover.
 */
package com.example.changchun.happykitchen.cashwithdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals: add a bank card, pick it, ask for money with the fee rule and the checks, see the record. */
public class CashWithdrawalActivityTest extends AppTestBase {

	/**
	 * The current test's member id, set by funded() or directly; wallet() reads it.
	 */
	String id;

	/** A customer with 110 in the wallet (the 充100送10 plan, paid). */
	void funded() throws Exception {
		id = customer().getString("MEMBER_ID");
		// A payment of 100 for the plan; settle follows before any screen reads the wallet, so the
		// tests start from 110.
		call("pay/wxToPay", "memberid", id, "orderid", "3", "type", "1", "price", "100");
		SERVER.settle(id);
	}

	double wallet() throws Exception {
		return call("member/find", "memberid", id).getJSONObject("data").getDouble("WALLET");
	}

	static void toast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The balance line arrives from the server after setup, so open() returns only once it is
	 * filled.
	 */
	CashWithdrawalActivity open() {
		CashWithdrawalActivity cash = Robolectric.buildActivity(CashWithdrawalActivity.class).setup().get();
		await(() -> cash.activity_cash_withdrawal_ye.getText().toString().startsWith("零钱余额"));
		return cash;
	}

	@Test
	public void addACardAndWithdrawToIt() throws Exception {
		funded();
		CashWithdrawalActivity cash = open();
		// With no card yet, the selector invites adding one.
		await(() -> "添加银行卡".equals(cash.activity_cash_withdrawal_select.getText().toString()));
		assertEquals("零钱余额¥ 110.0元", cash.activity_cash_withdrawal_ye.getText().toString());

		cash.activity_cash_withdrawal_select.performClick();
		// The card list is started for a result, and its intent is kept to deliver the pick back.
		Intent toCards = shadowOf(cash).getNextStartedActivityForResult().intent;
		MyBankcardActivity cards = Robolectric.buildActivity(MyBankcardActivity.class, toCards).setup().get();
		toast("暂无银行卡");
		cards.findViewById(R.id.activity_my_bankcard_add).performClick();
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
		add.activity_add_bank_card_type.setText("中国工商银行长春分行");
		add.activity_add_bank_carder.setText("王五");
		// Typed with spaces; the list row below still shows only the last four digits, 0123.
		add.activity_add_bank_cardnum.setText("6222 0212 3456 7890 123");
		add.activity_add_bank_btn.performClick();
		// The agreement box has to be ticked before the card is saved.
		assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
		add.activity_add_bank_card_cb.setChecked(true);
		add.activity_add_bank_btn.performClick();
		await(add::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		await(() -> cards.activity_my_bankcard_lv.getAdapter() != null && cards.activity_my_bankcard_lv.getAdapter().getCount() == 1);
		assertEquals("尾号：0123 储蓄卡", text(cards.activity_my_bankcard_lv.getAdapter().getView(0, null, null), R.id.mybankcardadapter_item_num));
		cards.activity_my_bankcard_lv.performItemClick(null, 0, 0);
		// The chosen card is handed back by hand, because Robolectric does not route results
		// between activities.
		shadowOf(cash).receiveResult(toCards, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
		assertEquals("中国工商银行长春分行", cash.activity_cash_withdrawal_select.getText().toString());
		// Here the tail and the card type are joined by two spaces, unlike the single space in the
		// list row.
		assertEquals("尾号：0123  储蓄卡", cash.activity_cash_withdrawal_select_content.getText().toString());

		cash.activity_cash_withdrawal_select_txmoney.setText("50");
		cash.activity_cash_withdrawal_btn.performClick();
		toast("提现申请提交成功！");
		// Taking 50 from 110 leaves 60.
		await(() -> "零钱余额¥ 60.0元".equals(cash.activity_cash_withdrawal_ye.getText().toString()));

		cash.activity_cash_withdrawal_jilu.performClick();
		CashWithdrawalRecordActivity records = Robolectric.buildActivity(CashWithdrawalRecordActivity.class, shadowOf(cash).getNextStartedActivity()).setup().get();
		await(() -> records.activity_cash_withdrawal_record_lv.getAdapter() != null);
		View row = records.activity_cash_withdrawal_record_lv.getAdapter().getView(0, null, null);
		assertEquals("50", text(row, R.id.cashwithdrawalrecordaadapter_item_money));
		assertEquals("中国工商银行长春分行", text(row, R.id.cashwithdrawalrecordaadapter_item_bank));
		assertEquals("提现中", text(row, R.id.cashwithdrawalrecordaadapter_item_stust));
		// The new record is pending, shown as 提现中 and stored with STATUS 0.
		assertEquals("0", call("tx/getlist", "memberid", id).getJSONArray("data").getJSONObject(0).getString("STATUS"));
	}

	@Test
	public void amountsAreCheckedAndTheFirstWithdrawalPaysTheFee() throws Exception {
		funded();
		// An empty cartype still shows the card by bank name on the withdrawal screen.
		call("bankcard/creat", "memberid", id, "bankname", "建设银行", "name", "王五", "idcard", "6217000012345678", "cartype", "");
		CashWithdrawalActivity cash = open();
		await(() -> "建设银行".equals(cash.activity_cash_withdrawal_select.getText().toString()));
		// Nothing has been spent yet, so no fee notice shows.
		assertEquals("", cash.activity_cash_withdrawal_rem.getText().toString());
		// 110.5 is just above the 110 balance.
		cash.activity_cash_withdrawal_select_txmoney.setText("110.5"); // more than the balance
		cash.activity_cash_withdrawal_btn.performClick();
		assertEquals("请按要求输入金额!", ShadowToast.getTextOfLatestToast());

		// after 50 spent the fee is a tenth of the spending (5.0), taken from the sum asked
		call("shopcar/add", "memberid", id, "dishid", "1");
		// The cart row id is read back because the order refers to cart rows by id.
		String car = call("shopcar/getlist", "memberid", id).getJSONArray("data").getJSONObject(0).getString("SHOPCAR_ID");
		String order = call("order/creat", "memberid", id, "belong", "1", "type", "2", "phone", "13900000000", "shopcars", car, "num", "1", "money", "50")
				.getJSONObject("data").getString("ORDER_ID");
		// Paying 50 from the wallet leaves 60 and counts as spending.
		call("pay/paybywallet", "memberid", id, "orderid", order, "type", "2");
		CashWithdrawalActivity again = open();
		// A new screen is opened so the notice is computed from the spending just made.
		assertEquals("提现，扣除5.0手续费", again.activity_cash_withdrawal_rem.getText().toString());
		await(() -> "建设银行".equals(again.activity_cash_withdrawal_select.getText().toString()));
		// Asking for exactly the 5.0 fee is refused with the low-balance toast.
		again.activity_cash_withdrawal_select_txmoney.setText("5");
		again.activity_cash_withdrawal_btn.performClick();
		assertEquals("余额不足!", ShadowToast.getTextOfLatestToast());
		again.activity_cash_withdrawal_select_txmoney.setText("61");
		// The toast is cleared first, so the same text has to come again from this press.
		ShadowToast.reset();
		again.activity_cash_withdrawal_btn.performClick();
		assertEquals("余额不足!", ShadowToast.getTextOfLatestToast());
		again.activity_cash_withdrawal_select_txmoney.setText("20");
		again.activity_cash_withdrawal_btn.performClick();
		toast("提现申请提交成功！");
		assertEquals("20", call("tx/getlist", "memberid", id).getJSONArray("data").getJSONObject(0).getString("MONEY"));
		// The wallet falls by exactly 20, from 60 to 40, so the fee is taken out of the sum and
		// not added on top.
		assertEquals(40, wallet(), 0);
	}

	@Test
	public void aCardIsDeletedByALongPress() throws Exception {
		funded();
		call("bankcard/creat", "memberid", id, "bankname", "农业银行", "name", "王五", "idcard", "6228480012345678901", "cartype", "");
		MyBankcardActivity cards = Robolectric.buildActivity(MyBankcardActivity.class).setup().get();
		await(() -> cards.activity_my_bankcard_lv.getAdapter() != null && cards.activity_my_bankcard_lv.getAdapter().getCount() == 1);
		// The long-press listener is called directly for position 0, which opens the delete
		// confirmation.
		cards.activity_my_bankcard_lv.getOnItemLongClickListener().onItemLongClick(cards.activity_my_bankcard_lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		toast("暂无银行卡");
		assertEquals(0, cards.activity_my_bankcard_lv.getAdapter().getCount());
		// With no cards left, the list route answers status 500.
		assertEquals("500", call("bankcard/getlist", "memberid", id).getString("status"));
	}

	@Test
	public void theCardListsDoNotWriteTheCardNumberToTheLog() throws Exception {
		// No funding is needed; only a card has to exist for both screens to load it.
		id = customer().getString("MEMBER_ID");
		call("bankcard/creat", "memberid", id, "bankname", "农业银行", "name", "王五", "idcard", "6228480012345678901", "cartype", "");
		MyBankcardActivity cards = Robolectric.buildActivity(MyBankcardActivity.class).setup().get();
		await(() -> cards.activity_my_bankcard_lv.getAdapter() != null);
		CashWithdrawalActivity cash = open();
		await(() -> "农业银行".equals(cash.activity_cash_withdrawal_select.getText().toString()));
		// Scans every log line written while both screens loaded the card, looking for the full
		// card number, and fails naming the tag that held it.
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.tag, String.valueOf(l.msg).contains("6228480012345678901"));
	}
}
