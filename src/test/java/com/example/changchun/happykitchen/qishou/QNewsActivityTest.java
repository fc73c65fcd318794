/*
 * Checks the rider's messages screen: creating a task produces a notice that is listed with its
 * unread mark, and tapping it marks it read on the server. notice finds a row by content, so the
 * checks hold wherever the new notice sits in the list.
 */
package com.example.changchun.happykitchen.qishou;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Messages: a new task's notice listed unread, marked read by a tap. */
public class QNewsActivityTest extends AppTestBase {

	static int notice(JSONArray rows, String text) {
		// Returns the first row whose CONTENT contains the text, or -1 if none does.
		for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optString("CONTENT").contains(text)) return i;
		return -1;
	}

	@Test
	public void messagesListAndMarkRead() throws Exception {
		QiShouMainActivityTest.task("长春市朝阳区工农大路10号", "125.3000,43.8800");
		// Takes the server's unread count before the tap, to compare with the count after.
		int unread = call("xxtz/getlist", "qs", "1").getInt("nums");
		QNewsActivity news = Robolectric.buildActivity(QNewsActivity.class).setup().get();
		await(() -> notice(news.jsondata, "工农大路10号") >= 0);
		View row = news.qnewsadapter.getView(notice(news.jsondata, "工农大路10号"), null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.qnewsadapter_item_islook).getVisibility());

		row.performClick();
		// The index is looked up again because the list is reloaded after the tap.
		await(() -> news.jsondata.optJSONObject(notice(news.jsondata, "工农大路10号")).optString("ISREAD").equals("1"));
		row = news.qnewsadapter.getView(notice(news.jsondata, "工农大路10号"), null, null);
		assertEquals(View.GONE, row.findViewById(R.id.qnewsadapter_item_islook).getVisibility());
		// The server's unread count falls by exactly one.
		assertEquals(unread - 1, call("xxtz/getlist", "qs", "1").getInt("nums"));
	}
}
