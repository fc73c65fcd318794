/*
 * Checks the rider's task details screen, QOrderDataActivity, opened from the home list. The
 * screen must show the customer, destination, time, order number, the distance to the destination,
 * and two map markers; its call button must dial the customer. markers reads the Baidu map's drawn
 * overlays by reflection through get. A second test puts the rider exactly at the destination and
 * checks that destroying the screen stops the location client.
 */
package com.example.changchun.happykitchen.qishou;

import static com.example.changchun.happykitchen.qishou.QiShouMainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Task details: customer, destination, time, order number, the map with both markers, the distance, a call to the customer. */
public class QOrderDataActivityTest extends AppTestBase {

	/** The markers drawn on the map, as "lat,lng icon", read from the map's own state. */
	static List<String> markers(BaiduMap map) throws Exception {
		// Lists overlays in drawing order, each as "latitude,longitude resourceId" of its icon.
		List<String> l = new ArrayList<>();
		for (Object m : (List<?>) get(map, "overlays")) {
			LatLng at = (LatLng) get(m, "position");
			l.add(at.latitude + "," + at.longitude + " " + get(get(m, "icon"), "resourceId"));
		}
		return l;
	}

	/**
	 * getDeclaredField only searches the object's own class, not its superclasses, so a name that
	 * doesn't match throws NoSuchFieldException.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void detailsShowTheTaskOnTheMapWithTheDistanceAndCallTheCustomer() throws Exception {
		String order = QiShouMainActivityTest.task("长春市朝阳区人民大街1200号", "125.3345,43.8958");
		QiShouMainActivity main = Robolectric.buildActivity(QiShouMainActivity.class).setup().get();
		await(() -> row(main.jsondata, order) >= 0);
		JSONObject task = main.jsondata.getJSONObject(row(main.jsondata, order));
		ListView list = main.activity_qi_shou_main_data.getRefreshableView();
		// The header count is added because the list's header rows come before the adapter's rows.
		list.performItemClick(null, row(main.jsondata, order) + list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(QOrderDataActivity.class.getName(), open.getComponent().getClassName());

		QOrderDataActivity data = Robolectric.buildActivity(QOrderDataActivity.class, open).setup().get();
		assertEquals(task.getString("NAME"), data.activity_qorder_data_name.getText().toString());
		assertEquals(task.getString("PHONE"), data.activity_qorder_data_phone.getText().toString());
		assertEquals("长春市朝阳区人民大街1200号", data.activity_qorder_data_mdd.getText().toString());
		assertEquals(task.getString("TIMES"), data.activity_qorder_data_time.getText().toString());
		assertEquals(order, data.activity_qorder_data_orderno.getText().toString());
		// the rider's fix (the location stand-in's default point, 43.8868,125.3245) is 1.28 km from the destination
		await(() -> data.activity_qorder_data_dicn.getText().length() > 0);
		assertEquals("距离目的地1.28km", data.activity_qorder_data_dicn.getText().toString());
		// The task's p is "longitude,latitude", so "125.3345,43.8958" becomes the destination
		// marker 43.8958,125.3345 with the ditu icon, drawn first. The rider's marker with the
		// dianlv icon is drawn second.
		assertEquals(Arrays.asList("43.8958,125.3345 " + R.mipmap.ditu, "43.8868,125.3245 " + R.mipmap.dianlv), markers(data.bmapView.getMap()));

		data.activity_qorder_data_call.performClick();
		Intent dial = shadowOf(data).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial Intent carries the customer's PHONE as a tel: URI.
		assertEquals("tel:" + task.getString("PHONE"), dial.getDataString());
	}

	@Test
	public void atTheDestinationTheDistanceIsNoneAndLeavingStopsTheLocation() {
		System.setProperty("happykitchen.location.latitude", "43.8038"); // rounding puts this point's cosine a hair above one
		try {
			// Opened directly with an Intent rather than from the list. The longitude matches the
			// rider's default and the property sets the same latitude, so the two points coincide.
			Intent open = new Intent().putExtra("STATUS", "1").putExtra("P", "125.3245,43.8038");
			ActivityController<QOrderDataActivity> c = Robolectric.buildActivity(QOrderDataActivity.class, open).setup();
			await(() -> c.get().activity_qorder_data_dicn.getText().length() > 0);
			// Two identical points give a distance of 0m.
			assertEquals("距离目的地0m", c.get().activity_qorder_data_dicn.getText().toString());
			c.pause().stop().destroy();
			// Destroying the screen must leave the location client stopped.
			assertFalse(c.get().locationClient.isStarted());
		} finally {
			// Cleared in finally so later tests get the default rider position even when an
			// assertion fails.
			System.clearProperty("happykitchen.location.latitude");
		}
	}
}
