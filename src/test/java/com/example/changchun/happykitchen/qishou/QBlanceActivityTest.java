/*
 * Checks the rider's wallet screen against the server. The balance must match member/find for
 * member 1 and today's income must match rider/jrsr. A delivery made while the screen is paused
 * must then appear in both after it resumes, and the withdrawal screen must show the new balance.
 * amount strips the income label, so both TextViews compare as doubles.
 */
package com.example.changchun.happykitchen.qishou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.cashwithdrawal.CashWithdrawalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The rider's wallet: balance and today's income (refreshed on return), withdrawal and income details. */
public class QBlanceActivityTest extends AppTestBase {

	static double amount(TextView v) {
		// For example, "今日收入：12.5" becomes 12.5; the balance text carries no label, so the replace
		// leaves it unchanged.
		return Double.parseDouble(v.getText().toString().replace("今日收入：", ""));
	}

	@Test
	public void walletShowsBalanceAndTodaysIncomeAndOpensWithdrawalAndDetails() throws Exception {
		rider();
		double balance = call("member/find", "memberid", "1").getJSONObject("data").getDouble("WALLET");
		double income = call("rider/jrsr", "phone", "13800000001").getJSONObject("data").getDouble("SJ");
		ActivityController<QBlanceActivity> screen = Robolectric.buildActivity(QBlanceActivity.class).setup();
		QBlanceActivity wallet = screen.get();
		await(() -> amount(wallet.activity_qblance_money) == balance && amount(wallet.activity_qblance_jrsr) == income);

		// a delivery while on another screen: back here, both have grown by the rider's fee
		String order = QiShouMainActivityTest.task("长春市朝阳区工农大路8号", "125.3000,43.8800");
		QiShouMainActivityTest.deliver(order);
		// Pausing and resuming runs onResume again, which is what reloads both figures.
		screen.pause().resume();
		// Each delivery adds the rider's ¥5 fee to both the balance and today's income.
		await(() -> amount(wallet.activity_qblance_money) == balance + 5 && amount(wallet.activity_qblance_jrsr) == income + 5);

		wallet.activity_qblance_mx.performClick();
		assertEquals(QMingXiActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		wallet.activity_qblance_tx.performClick();
		Intent tx = shadowOf(wallet).getNextStartedActivity();
		// The withdrawal screen is built from the exact Intent the 提现 button started.
		CashWithdrawalActivity cash = Robolectric.buildActivity(CashWithdrawalActivity.class, tx).setup().get();
		// The expected text concatenates a double. For example, a balance of 100.0 gives "零钱余额¥
		// 105.0元", so the screen must print the one-decimal form.
		await(() -> cash.activity_cash_withdrawal_ye.getText().toString().equals("零钱余额¥ " + (balance + 5) + "元"));
	}
}
