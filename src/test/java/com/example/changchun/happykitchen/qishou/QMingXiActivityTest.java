/*
 * Checks the rider's income details screen, QMingXiActivity, month by month. The test first
 * delivers a task, then reads that delivery's ENDCREATED from rider/mx for the current month so it
 * can compare it with the first row. It then drives the two-list year/month pop-up to pick the
 * seed's November 2026 with five deliveries, then October 2026 with none.
 */
package com.example.changchun.happykitchen.qishou;

import static com.example.changchun.happykitchen.qishou.QiShouMainActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Income details by month: this month's deliveries first, another month picked in the year/month pop-up, an empty month. */
public class QMingXiActivityTest extends AppTestBase {

	@Test
	public void incomeDetailsByMonth() throws Exception {
		String order = QiShouMainActivityTest.task("长春市朝阳区工农大路9号", "125.3000,43.8800");
		QiShouMainActivityTest.deliver(order);
		// The keyword is the yyyy-MM prefix of today's ISO date, the first seven characters of
		// LocalDate.toString().
		String end = call("rider/mx", "phone", "13800000001", "keyword", LocalDate.now().toString().substring(0, 7)).getJSONArray("data").getJSONObject(0).getString("ENDCREATED");

		QMingXiActivity details = Robolectric.buildActivity(QMingXiActivity.class).setup().get();
		LocalDate today = LocalDate.now();
		// The month is zero-padded to two digits, so March shows as 03月.
		assertEquals(today.getYear() + "年" + String.format("%02d", today.getMonthValue()) + "月", details.activity_qming_xi_yymm.getText().toString());
		await(() -> details.jsondata.length() > 0);
		View first = details.qmingxiadapter.getView(0, null, null);
		assertEquals("+5", text(first, R.id.qmingxiadapter_item_money));
		// ENDCREATED has the form yyyy-MM-dd HH:mm:ss. Characters 8 to 10 are the day, and 10 to
		// 16 are a space plus HH:mm, so the time cell keeps the leading space.
		assertEquals(end.substring(8, 10), text(first, R.id.qmingxiadapter_item_ri));
		assertEquals(end.substring(10, 16), text(first, R.id.qmingxiadapter_item_time));

		// the seed's deliveries of 2026-11
		details.findViewById(R.id.activity_qming_xi_selectyymm).performClick();
		// In the year list, the current year minus 2026 is the index that selects 2026.
		details.select_goods_type_summary.performItemClick(null, today.getYear() - 2026, 0);
		// Month positions are zero-based, so position 10 picks 11月; position 9 below picks 10月.
		details.select_goods_type_describe.performItemClick(null, 10, 0);
		assertEquals("2026年11月", details.activity_qming_xi_yymm.getText().toString());
		// The loading dialog closing marks the end of the month's request.
		await(() -> !details.dia.isShowing());
		assertEquals(5, details.jsondata.length());
		List<String> days = new ArrayList<>();
		for (int i = 0; i < 5; i++) days.add(text(details.qmingxiadapter.getView(i, null, null), R.id.qmingxiadapter_item_ri));
		// Rows run newest day first.
		assertEquals(Arrays.asList("29", "22", "15", "08", "03"), days);
		assertEquals(View.GONE, details.curriculum_zanwuzhibo.getVisibility());

		details.findViewById(R.id.activity_qming_xi_selectyymm).performClick();
		// Only the month list is clicked, so the year stays at the 2026 picked before.
		details.select_goods_type_describe.performItemClick(null, 9, 0);
		await(() -> !details.dia.isShowing());
		assertEquals(0, details.jsondata.length());
		assertEquals("2026年10月", details.activity_qming_xi_yymm.getText().toString());
		// An empty month shows the 暂无 view, which stays GONE while rows exist.
		assertEquals(View.VISIBLE, details.curriculum_zanwuzhibo.getVisibility());
	}
}
