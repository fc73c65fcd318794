/*
 * Walks the invoice list and its add/edit form for a fresh member. A company invoice is refused
 * until it has a tax number. An edit turns it personal and clears that number. A row pick and the
 * no-invoice button each return their choice as an activity result, and a confirmed delete empties
 * the list. Each state change is also checked through invoice/getlist.
 */
package com.example.changchun.happykitchen.invoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invoices: add a company one, edit it into a personal one, pick it for checkout, pick none, delete. */
public class InvoiceActivityTest extends AppTestBase {

	/**
	 * Builds row i from the adapter, so it works before the list is laid out.
	 */
	static View row(InvoiceActivity list, int i) {
		return list.activity_invoice_lv.getAdapter().getView(i, null, list.activity_invoice_lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void addEditPickAndDelete() throws Exception {
		String memberId = customer().getString("MEMBER_ID");
		InvoiceActivity list = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
		await(() -> list.activity_invoice_lv.getAdapter() != null);
		// A new member starts with no invoices.
		assertEquals(0, list.activity_invoice_lv.getAdapter().getCount());

		list.activity_invoice_add.performClick();
		AddInvoiceActivity add = Robolectric.buildActivity(AddInvoiceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		add.activity_add_invoice_uame.setText("长春快乐科技有限公司");
		// The form starts as a company invoice, so saving with only a name is refused.
		add.activity_add_invoice_btn.performClick();
		assertEquals("请填写税号!", ShadowToast.getTextOfLatestToast());
		add.activity_add_invoice_shuihao.setText("91220101MA0000000X");
		add.activity_add_invoice_btn.performClick();
		await(add::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		await(() -> list.activity_invoice_lv.getAdapter().getCount() == 1);
		// The saved invoice is listed as a company one.
		assertEquals("单位", text(row(list, 0), R.id.invoiceadapter_item_type));
		assertEquals("长春快乐科技有限公司", text(row(list, 0), R.id.invoiceadapter_item_name));

		row(list, 0).findViewById(R.id.invoiceadapter_item_updata).performClick();
		AddInvoiceActivity edit = Robolectric.buildActivity(AddInvoiceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The edit form is filled from the stored invoice, including its tax number.
		assertEquals("91220101MA0000000X", edit.activity_add_invoice_shuihao.getText().toString());
		// Switching to personal hides the tax-number row.
		edit.activity_add_invoice_geren.performClick();
		assertEquals(View.GONE, edit.activity_add_invoice_shuihao_ll.getVisibility());
		edit.activity_add_invoice_uame.setText("张三");
		edit.activity_add_invoice_btn.performClick();
		await(edit::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		await(() -> "个人".equals(text(row(list, 0), R.id.invoiceadapter_item_type)));
		JSONArray stored = call("invoice/getlist", "memberid", memberId).getJSONArray("data");
		assertEquals(1, stored.length());
		// A personal invoice is stored with INVOICETYPE 0 and an empty tax number, and the edit
		// replaces the record instead of adding one.
		assertEquals("0", stored.getJSONObject(0).getString("INVOICETYPE"));
		assertEquals("张三", stored.getJSONObject(0).getString("LOOKUP"));
		assertEquals("", stored.getJSONObject(0).getString("TAXNUMBER"));

		// checkout's pick: a row hands the invoice back, 不开发票 hands back none
		list.activity_invoice_lv.performItemClick(null, 0, 0);
		// Result code 5 marks an invoice pick, and hasinvoice 1 means one is attached.
		assertEquals(5, shadowOf(list).getResultCode());
		Intent back = shadowOf(list).getResultIntent();
		assertEquals(1, back.getIntExtra("hasinvoice", -1));
		assertEquals("0", back.getStringExtra("invoicetype"));
		assertEquals("张三", back.getStringExtra("lookup"));
		// A second list screen is used so its result is set only by the no-invoice button.
		InvoiceActivity none = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
		none.activity_invoice_no.performClick();
		assertEquals(0, shadowOf(none).getResultIntent().getIntExtra("hasinvoice", -1));

		// Its rows must finish loading before row 0 can be taken for the delete.
		await(() -> none.activity_invoice_lv.getAdapter() != null);
		row(none, 0).findViewById(R.id.invoiceadapter_item_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		await(() -> none.activity_invoice_lv.getAdapter().getCount() == 0);
		// The confirmed delete also removes the invoice on the server.
		assertEquals(0, call("invoice/getlist", "memberid", memberId).getJSONArray("data").length());
	}
}
