package com.example.changchun.happykitchen.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MainActivity;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.activity.ArticleActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import mcdc.McdcServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The 舌尖 tab: the article feed with its pinned banner, pull-down refresh and pull-up load-more, and an article opened from it. */
public class CompusPagerTest extends AppTestBase {

	/** The app started as Android does, the splash played out, the bottom 舌尖 tab tapped; its feed loaded. */
	public static CompusPager openCampus() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> main.vp_content_fragment.getAdapter() != null);
		main.findViewById(R.id.rb_bottom_news).performClick();
		CompusPager pager = (CompusPager) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CompusPager).findFirst().get();
		// The test waits until the feed rows and the banner have arrived and the loading dialog
		// has closed.
		await(() -> pager.jsondata.length() > 0 && pager.jsonbanner != null && !pager.dia.isShowing());
		return pager;
	}

	/** What row i of the feed shows: title and count line. */
	public static String row(CompusPager pager, int i) {
		View v = pager.informationadapter.getView(i, null, pager.lostand_found_viewpager.getRefreshableView());
		return ((TextView) v.findViewById(R.id.curriculumlvadapter_item_nick)).getText() + " " + ((TextView) v.findViewById(R.id.curriculumlvadapter_money)).getText();
	}

	/** Taps feed row i (the list's position 0 is the pull-to-refresh header) and returns what the app starts. */
	public static Intent tap(CompusPager pager, int i) {
		ListView list = pager.lostand_found_viewpager.getRefreshableView();
		// Position 0 is the header, so feed row i is list position i + 1. getChildAt only finds
		// rows that are on screen.
		list.performItemClick(list.getChildAt(i + 1), i + 1, 0);
		return shadowOf(pager.getActivity()).getNextStartedActivity();
	}

	@Test
	public void anArticleOpensFromTheFeedWithItsTitleCountAndBody() {
		CompusPager pager = openCampus();
		assertEquals("包饺子的十个小窍门 97人阅读", row(pager, 0));
		Intent intent = tap(pager, 0);
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		TextView title = article.findViewById(R.id.activity_article_title);
		await(() -> title.getText().length() > 0);
		assertEquals("包饺子的十个小窍门", title.getText().toString());
		// Opening the article counts one more read: 97 becomes 98.
		assertEquals("98", ((TextView) article.findViewById(R.id.activity_shi_pin_zantext)).getText().toString());
		String body = ((TextView) article.findViewById(R.id.notice_text)).getText().toString();
		// The body is HTML shown as styled text, so no tags may remain in it.
		assertTrue(body, body.contains("和面要软硬适中") && body.contains("煮饺子点三次凉水") && !body.contains("<li>"));
	}

	@Test
	public void theFeedPullsUpTwentyMoreAndPullsDownBackToTheFirstTwenty() throws Exception {
		// There are 23 unpinned articles in total: one page of 20 and then 3 more.
		addArticles(23);
		CompusPager pager = openCampus();
		PullToRefreshListView feed = pager.lostand_found_viewpager;
		assertEquals(20, pager.jsondata.length());
		// Mode.BOTH turns on both the pull-down refresh and the pull-up load-more.
		assertEquals(PullToRefreshBase.Mode.BOTH, feed.getMode());
		assertEquals(1, pager.jsonbanner.length()); // the banner holds the pinned article only
		assertEquals("舌尖上的长春：一盘锅包肉的百年传奇", pager.jsonbanner.getJSONObject(0).getString("TITLE"));

		ListView list = feed.getRefreshableView();
		// Pull-up only starts at the end of the list, so the list is scrolled in steps until the
		// last row is visible.
		await(() -> { list.scrollListBy(150); return list.getLastVisiblePosition() == list.getCount() - 1; }); // a fling to the end
		pull(feed, -400);
		await(() -> pager.jsondata.length() > 20 && !feed.isRefreshing());
		assertEquals(23, pager.jsondata.length());
		// COUNT goes up by 20 per page even when fewer rows came back: 23 rows give a COUNT of 40.
		assertEquals(40, pager.COUNT);

		// Pull-down only starts with the first row at the very top, so the list is scrolled back
		// until row 0 sits at top 0.
		await(() -> { list.scrollListBy(-150); return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0; });
		pull(feed, 400);
		await(() -> pager.jsondata.length() == 20 && !feed.isRefreshing());
		// The refresh goes back to the first page, so COUNT returns to 20.
		assertEquals(20, pager.COUNT);
		assertEquals("包饺子的十个小窍门", pager.jsondata.getJSONObject(0).getString("TITLE")); // newest first
	}

	/** A finger drag over the feed: dy > 0 pulls down from the top, dy < 0 pulls up at the end. */
	static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px inside the edge it moves away from: the top for a pull down, the
		// bottom for a pull up.
		float y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves 20 ms apart, each a tenth of dy, so the gesture reads as a drag and not a tap.
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** Articles are written in the back office, which has no endpoint here: older, unpinned ones go straight into the store. */
	@SuppressWarnings("unchecked")
	static void addArticles(int total) throws Exception {
		Field f = McdcServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(SERVER);
		// The store's method t returns the list of rows for the table whose name it is given.
		Method t = store.getClass().getDeclaredMethod("t", String.class);
		t.setAccessible(true);
		// The JSONObject class is loaded through the store's own class loader, so the added rows
		// are of the class the store already holds.
		Class<?> json = store.getClass().getClassLoader().loadClass("org.json.JSONObject");
		// The row list is changed only while holding the store's lock.
		synchronized (store) {
			List<Object> rows = (List<Object>) t.invoke(store, "tongue");
			// Unpinned articles already in the table count toward the total, so the table ends
			// with exactly `total` of them.
			for (int i = (int) rows.stream().filter(r -> r.toString().contains("\"TYPE\":\"1\"")).count(); i < total; i++)
				rows.add(json.getConstructor(String.class).newInstance("{\"TONGUE_ID\":\"a" + i + "\",\"TYPE\":\"1\",\"ZD\":\"0\",\"TITLE\":\"长春美食札记" + i
						+ "\",\"IMAGE\":\"/img/tongue-a.png\",\"SUM\":0,\"CREATED\":\"2026-10-" + (10 + i) + " 08:00:00\",\"CONTENT\":\"<p>札记</p>\"}"));
		}
	}
}
