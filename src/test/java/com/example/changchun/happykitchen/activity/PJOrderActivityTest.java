/*
 * Robolectric tests of rating a delivered order. Album stands in for the phone's media store as a
 * content provider registered under MediaStore's authority, and photo writes real JPEG files for
 * it and for camera and crop outputs. The before-step logs a customer in and fills the album with
 * two photos. Each test then builds the rating screen for one order, rates the rider and the
 * dishes, and attaches photos through the action sheet. It reads the outcome back from the server,
 * the order details screen and 我的评价. Other tests check the refusals for undelivered or already
 * rated orders, and that a cancelled crop adds no photo.
 */
package com.example.changchun.happykitchen.activity;

import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.deliver;
import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.fields;
import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.order;
import static com.example.changchun.happykitchen.user.OrdarDataActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.img.SecondPicActivity;
import com.example.changchun.happykitchen.user.MyPJActivity;
import com.example.changchun.happykitchen.user.OrdarDataActivity;
import com.example.changchun.happykitchen.utils.Bimp;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rating a delivered order: the rider with tags, each dish with text and a photo from the album or the camera; then 我的评价. */
public class PJOrderActivityTest extends AppTestBase {

	/** The phone's media store (MediaStore.Images), holding the photos in PHOTOS. */
	public static class Album extends ContentProvider {
		/**
		 * The file paths returned as rows of every query. The before-step sets it.
		 */
		static String[] photos = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The uri, selection and order are ignored, and each photo path becomes a one-value row.
		 * MatrixCursor rejects a row whose width differs from the projection, so a query must ask
		 * for exactly one column.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String p : photos) c.addRow(new Object[] { p });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * The store cannot be written: nothing is inserted, and delete and update change no rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a 40×30 JPEG at quality 90, creating missing parent folders, and returns its path.
	 * The app then finds a real image wherever it expects one.
	 */
	static String photo(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	String id;

	@Before
	public void login() throws Exception {
		MyApplication.AGENT_ID = "1";
		id = customer().getString("MEMBER_ID");
		// The provider is registered before any screen queries the media store, so the album
		// picker lists the two photos below.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		Album.photos = new String[] { photo(new File(dcim, "a.jpg")), photo(new File(dcim, "b.jpg")) };
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the rating screen for one order and waits until its dish list has an adapter.
	 */
	static ActivityController<PJOrderActivity> rate(String orderId) {
		ActivityController<PJOrderActivity> c = Robolectric.buildActivity(PJOrderActivity.class, new Intent().putExtra("ORDER_ID", orderId)).setup();
		await(() -> c.get().activity_pjorder_lv.getAdapter() != null);
		return c;
	}

	/** The dish row as the list shows it now. */
	static View dish(PJOrderActivity a, int i) {
		ListView lv = a.activity_pjorder_lv;
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Taps the action sheet entry whose text equals item. If nothing matches, nothing is tapped.
	 */
	static void sheet(String item) {
		ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_sheet_content);
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof TextView && ((TextView) items.getChildAt(i)).getText().toString().equals(item)) items.getChildAt(i).performClick();
	}

	@Test
	public void riderAndDishesRatedWithTextAndPhotosShowAsMyRating() throws Exception {
		String o = order(id, "1", "", "1", "4");
		deliver(id, o);
		ActivityController<PJOrderActivity> c = rate(o);
		PJOrderActivity a = c.get();
		assertEquals("张师傅", text(a, R.id.activity_pjorder_username));
		a.findViewById(R.id.activity_pjorder_qspj_03).performClick();
		a.findViewById(R.id.activity_pjorder_qspj_01txt).performClick();
		a.findViewById(R.id.activity_pjorder_qspj_07txt).performClick();

		View first = dish(a, 0); // 锅包肉: 好评, text and a photo from the album
		assertEquals("锅包肉", ((TextView) first.findViewById(R.id.pjorderadapter_item_username)).getText().toString());
		first.findViewById(R.id.pjorderadapter_item_pjc03).performClick();
		((EditText) first.findViewById(R.id.activity_pjorder_et)).setText("外酥里嫩");
		first.findViewById(R.id.activity_pjorder_addimg).performClick();
		sheet("相册");
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondPicActivity.class.getName(), album.getComponent().getClassName());
		SecondPicActivity pics = Robolectric.buildActivity(SecondPicActivity.class, album).setup().get();
		GridView grid = pics.findViewById(R.id.activity_second_pic_gv);
		grid.performItemClick(null, 0, 0);
		// The second pick is refused with a toast because only one photo may be chosen. The button
		// keeps showing 1 of 1.
		grid.performItemClick(null, 1, 0); // MaxPhotoNum is 1
		assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(1/1)", text(pics, R.id.activity_second_pic_btn));
		pics.findViewById(R.id.activity_second_pic_btn).performClick();
		assertTrue(pics.isFinishing());
		// The picked photo is handed back to the rating screen through Bimp.drr.
		assertEquals(1, Bimp.drr.size());
		c.pause().resume(); // back on the rating screen: the picked photo is compressed and uploaded
		await(() -> ((ViewGroup) dish(a, 0).findViewById(R.id.activity_pjorder_addimg_LL)).getChildCount() == 1);

		View second = dish(a, 1); // 拍黄瓜: 差评, no text, a photo from the camera
		second.findViewById(R.id.pjorderadapter_item_pjc01).performClick();
		second.findViewById(R.id.activity_pjorder_addimg).performClick();
		sheet("相机");
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A JPEG is written at the path the camera intent names as its output, standing for the
		// photo taken. Without that file the app would have no image to crop.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// A successful shot makes the app start a crop whose output is again a file the test
		// writes.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		photo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		await(() -> ((ViewGroup) dish(a, 1).findViewById(R.id.activity_pjorder_addimg_LL)).getChildCount() == 1);

		a.findViewById(R.id.activity_pjorder_pjsubmit).performClick();
		await(() -> a.isFinishing());
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		// The rider's rating is sent first and the dishes' comments after it, so the test waits
		// for both dishes' comments on the server.
		await(() -> dishesRated(o));
		// The stored score is 1, and the rider comment is the two tapped tags joined with a comma.
		assertEquals("1 送餐快,服务态度好", fields(stored("order", "ORDER_ID", o), "SCORE", "QSPINGLUN"));

		OrdarDataActivity d = Robolectric.buildActivity(OrdarDataActivity.class, new Intent().putExtra("ORDER_ID", o)).setup().get();
		// Once the order is rated, the details screen shows 我的评价 and hides the rating button.
		await(() -> d.findViewById(R.id.activity_ordar_data_mypj).getVisibility() == View.VISIBLE);
		assertTrue(d.findViewById(R.id.activity_ordar_data_pj).getVisibility() != View.VISIBLE);
		d.findViewById(R.id.activity_ordar_data_mypj).performClick();
		Intent mine = shadowOf(d).getNextStartedActivity();
		assertEquals(MyPJActivity.class.getName(), mine.getComponent().getClassName());
		MyPJActivity m = Robolectric.buildActivity(MyPJActivity.class, mine).setup().get();
		ListView lv = m.findViewById(R.id.activity_my_pj_lv);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// The second dish was rated without text and shows 下次再评价！. Each dish shows one photo.
		String[] expected = { "锅包肉 外酥里嫩 1 张图", "拍黄瓜 下次再评价！ 1 张图" };
		for (int i = 0; i < 2; i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			ViewGroup shown = r.findViewById(R.id.activity_pjorder_addimg_LL);
			// A hidden photo strip counts as 0 photos.
			assertEquals(expected[i], ((TextView) r.findViewById(R.id.look_item_username)).getText() + " " + ((TextView) r.findViewById(R.id.mypjadapter_item_content)).getText()
					+ " " + (shown.getVisibility() == View.VISIBLE ? shown.getChildCount() : 0) + " 张图");
		}
		JSONArray lines = call("comment/find", "orderid", o).getJSONObject("data").getJSONArray("shopcar");
		// The good rating (pjc03) is stored as 1 and the bad one (pjc01) as 2.
		assertEquals("1 2", lines.getJSONObject(0).getString("COMTYPE") + " " + lines.getJSONObject(1).getString("COMTYPE"));
		assertTrue(lines.getJSONObject(1).getString("PLIMAGE").matches("http://.*/mcdc/pic/\\d+\\.jpg")); // the uploaded photo
	}

	/** Both dishes' comments arrived (the app sends them one by one after the rider's rating). */
	static boolean dishesRated(String o) {
		// Reads comment types at positions 0 and 1, so it expects a two-dish order. A failed call
		// becomes an AssertionError, an unchecked error, so this check can be used inside an await
		// condition.
		try {
			JSONArray l = call("comment/find", "orderid", o).getJSONObject("data").getJSONArray("shopcar");
			return !l.getJSONObject(0).getString("COMTYPE").isEmpty() && !l.getJSONObject(1).getString("COMTYPE").isEmpty();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void onlyADeliveredOrderIsRatedAndOnlyOnce() throws Exception {
		// This order is not delivered, so submitting is refused and the screen stays open.
		String o = order(id, "1", "", "2");
		PJOrderActivity a = rate(o).get();
		a.findViewById(R.id.activity_pjorder_pjsubmit).performClick();
		await(() -> "订单未完成，不能评价".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		deliver(id, o);
		// The order is rated directly on the server, so the second submit meets an order that is
		// already rated.
		call("comment/creatorder", "orderid", o, "score", "1", "pinglun", "送餐快"); // rated already, from another screen
		PJOrderActivity again = rate(o).get();
		again.findViewById(R.id.activity_pjorder_pjsubmit).performClick();
		await(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		// The refused submit leaves the stored rider comment unchanged.
		assertEquals("送餐快", stored("order", "ORDER_ID", o).getString("QSPINGLUN"));
	}

	/** Takes a photo for the row with the camera, and ends the crop screen with cropResult. */
	static void shoot(PJOrderActivity a, View row, int cropResult) throws Exception {
		// Uses the row's add-photo button and the action sheet's camera entry, and writes the
		// camera output file. The crop screen is then ended with the given result.
		row.findViewById(R.id.activity_pjorder_addimg).performClick();
		sheet("相机");
		Intent camera = shadowOf(a).getNextStartedActivity();
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop intent is ended without writing its output file, so only the result code
		// decides what the app does.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), cropResult, null);
		letAnswersArrive();
	}

	@Test
	public void aCancelledCropUploadsNothingAndAnUploadKeepsTheTextAndRating() throws Exception {
		String o = order(id, "1", "", "1");
		deliver(id, o);
		PJOrderActivity a = rate(o).get();
		View first = dish(a, 0);
		first.findViewById(R.id.pjorderadapter_item_pjc01).performClick();
		((EditText) first.findViewById(R.id.activity_pjorder_et)).setText("太咸了");
		shoot(a, first, Activity.RESULT_CANCELED);
		// A cancelled crop leaves the row with no photo.
		assertEquals(0, ((ViewGroup) dish(a, 0).findViewById(R.id.activity_pjorder_addimg_LL)).getChildCount());
		shoot(a, first, Activity.RESULT_OK);
		await(() -> ((ViewGroup) dish(a, 0).findViewById(R.id.activity_pjorder_addimg_LL)).getChildCount() == 1);
		// A fresh row is taken because the upload changes the list's data. It shows that the typed
		// text and the chosen rating survive that change.
		View shown = dish(a, 0); // rebuilt after the upload
		assertEquals("太咸了", ((TextView) shown.findViewById(R.id.activity_pjorder_et)).getText().toString());
		// The bad rating button keeps the text colour it has when selected.
		assertEquals(0xffff9900, ((TextView) shown.findViewById(R.id.pjorderadapter_item_pjc01)).getCurrentTextColor());
	}
}
