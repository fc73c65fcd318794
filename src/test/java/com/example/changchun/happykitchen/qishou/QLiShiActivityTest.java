/*
 * Checks the rider's history screen, QLiShiActivity, using QiShouMainActivityTest's row and text
 * helpers. Rows are found by order id in the screen's jsonData, so the assertions don't depend on
 * list order. Seed order S7 is a past-day task still open in the first tab and is delivered from
 * there. The completed tab then holds S1 and S7, but not the task delivered today. The other tab
 * holds cancelled S6, whose details screen shows its reason in place of the map.
 */
package com.example.changchun.happykitchen.qishou;

import static com.example.changchun.happykitchen.qishou.QiShouMainActivityTest.row;
import static com.example.changchun.happykitchen.qishou.QiShouMainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** History: the rider's tasks of past days by tab (the seed's), today's stay on the home screen; a cancelled one shows its reason; a past task still open is delivered from here. */
public class QLiShiActivityTest extends AppTestBase {

	@Test
	public void historyListsPastTasksByTabAndOpensTheirDetails() throws Exception {
		String today = QiShouMainActivityTest.task("长春市朝阳区工农大路7号", "125.3000,43.8800");
		QiShouMainActivityTest.deliver(today);
		QLiShiActivity history = Robolectric.buildActivity(QLiShiActivity.class).setup().get();
		ListView list = history.activity_qi_shou_main_data.getRefreshableView();
		// The loading dialog closing marks the end of the first list load.
		await(() -> !history.dia.isShowing());

		View pending = history.qiShouMainAdapter.getView(row(history.jsonData, "S7"), null, list);
		assertEquals("确认送达", text(pending, R.id.qishoumainadapter_item_submit));
		pending.findViewById(R.id.qishoumainadapter_item_submit).performClick();
		// After 确认送达, S7 drops out of the open tab's list.
		await(() -> row(history.jsonData, "S7") < 0);

		history.findViewById(R.id.activity_qi_shou_main_yiwancheng).performClick();
		// The completed tab now holds both the seed's finished S1 and the just-delivered S7.
		await(() -> row(history.jsonData, "S1") >= 0 && row(history.jsonData, "S7") >= 0);
		// The task delivered today is absent here, because history only lists past days.
		assertEquals(-1, row(history.jsonData, today));
		View done = history.qiShouMainAdapter.getView(row(history.jsonData, "S1"), null, list);
		assertEquals("李女士", text(done, R.id.qishoumainadapter_item_kefuname));
		assertEquals(" 11:50前送达", text(done, R.id.qishoumainadapter_item_time));
		assertEquals("订单已完成", text(done, R.id.qishoumainadapter_item_submit));
		// The can't-deliver button is INVISIBLE rather than GONE for a finished task.
		assertEquals(View.INVISIBLE, done.findViewById(R.id.qishoumainadapter_item_cx).getVisibility());

		history.findViewById(R.id.activity_qi_shou_main_qita).performClick();
		await(() -> row(history.jsonData, "S6") >= 0);
		assertEquals("订单已取消", text(history.qiShouMainAdapter.getView(row(history.jsonData, "S6"), null, list), R.id.qishoumainadapter_item_submit));
		// Adapter rows sit below the list's header views, so the header count is added to the
		// click position.
		list.performItemClick(null, row(history.jsonData, "S6") + list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(history).getNextStartedActivity();
		QOrderDataActivity data = Robolectric.buildActivity(QOrderDataActivity.class, open).setup().get();
		assertEquals("顾客电话无人接听", data.activity_qorder_data_rem_txt.getText().toString());
		assertEquals(View.VISIBLE, data.activity_qorder_data_rem.getVisibility());
		// For a cancelled task, the details screen hides the map and shows the reason block
		// instead.
		assertEquals(View.GONE, data.bmapView.getVisibility());
	}
}
