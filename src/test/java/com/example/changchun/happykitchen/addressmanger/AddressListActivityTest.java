/*
 * Exercises the address screens end to end. The list opens the add form, the form opens the map
 * picker, and the picked place comes back as an activity result and is saved. The stored record is
 * then read back from the server. Robolectric shadows stand in for the system: started intents are
 * read off the launching activity, and results are delivered by hand with receiveResult. Each test
 * sets the member id first, and stored() uses it to see what the server holds.
 */
package com.example.changchun.happykitchen.addressmanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses: add one picked on the map, edit it, set the default, delete, and pick one for checkout. */
public class AddressListActivityTest extends AppTestBase {

	/**
	 * Null until a test sets it, so stored() is only called after that.
	 */
	String memberId;

	JSONArray stored() throws Exception {
		return call("address/getlist", "memberid", memberId).getJSONArray("data");
	}

	/**
	 * Builds row i fresh from the adapter instead of reading a laid-out child, so it works whether
	 * or not the list has been drawn.
	 */
	static View row(AddressListActivity list, int i) {
		return list.listView.getAdapter().getView(i, null, list.listView);
	}

	/**
	 * Waits instead of asserting at once, because these toasts appear only after a server answer
	 * arrives.
	 */
	static void toast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addAPlacePickedOnTheMapThenEditIt() throws Exception {
		memberId = customer().getString("MEMBER_ID");
		// Type 1 opens the list for managing; the second test opens it with type 0 to pick an
		// address for checkout.
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, new Intent().putExtra("type", 1)).setup().get();
		list.address_list_addaddress.performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivity();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, toAdd).setup().get();
		// Submitting the empty form first must be refused with the fill-in warning.
		add.findViewById(R.id.address_add_assign).performClick();
		assertEquals("请安要求填写信息！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.address_Add_area).performClick();
		// The intent is kept so the map's result can be returned against the same request.
		Intent toMap = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectAddressActivity map = Robolectric.buildActivity(SelectAddressActivity.class, toMap).setup().get();
		await(() -> map.lv_location_nearby.getAdapter() != null);
		// Remembers the first nearby place's name, to compare with what the form shows and what
		// the server stores.
		String place = ((TextView) map.lv_location_nearby.getAdapter().getView(0, null, map.lv_location_nearby).findViewById(R.id.poiadapter_item_name)).getText().toString();
		map.lv_location_nearby.performItemClick(null, 0, 0);
		Intent picked = shadowOf(map).getResultIntent();
		// Robolectric does not pass results between activities by itself, so the map's result code
		// and intent are handed to the form here.
		shadowOf(add).receiveResult(toMap, shadowOf(map).getResultCode(), picked);
		assertEquals(place, ((TextView) add.findViewById(R.id.address_Add_area)).getText().toString());
		((EditText) add.findViewById(R.id.address_add_name)).setText("王女士");
		((EditText) add.findViewById(R.id.address_add_phone)).setText("13912345678");
		add.findViewById(R.id.address_add_assign).performClick();
		// The form finishes only once the save has succeeded.
		await(add::isFinishing);
		assertEquals("地址添加成功！", ShadowToast.getTextOfLatestToast());
		// The list reloads when the form closes and shows the one new address.
		await(() -> list.listView.getAdapter().getCount() == 1);
		JSONObject a = stored().getJSONObject(0);
		// SHDZ holds the place name, ADDR the address extra, and P the longitude and latitude
		// joined by a comma; the member's only address is stored with MOREN 1.
		assertEquals(place, a.getString("SHDZ"));
		assertEquals(picked.getStringExtra("address"), a.getString("ADDR"));
		assertEquals(picked.getStringExtra("longitude") + "," + picked.getStringExtra("latitude"), a.getString("P"));
		assertEquals("1", a.getString("MOREN"));

		// The row's edit button opens the same form, filled from this address.
		row(list, 0).findViewById(R.id.item_address_list_updata).performClick();
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.address_add_name)).setText("王先生");
		edit.findViewById(R.id.address_add_assign).performClick();
		await(edit::isFinishing);
		assertEquals("地址编制成功！", ShadowToast.getTextOfLatestToast());
		await(() -> "王先生".equals(((TextView) row(list, 0).findViewById(R.id.item_address_name)).getText().toString()));
		// Changing only the name keeps the coordinates picked on the map.
		assertEquals(a.getString("P"), stored().getJSONObject(0).getString("P"));
	}

	@Test
	public void defaultDeleteAndPickForCheckout() throws Exception {
		memberId = customer().getString("MEMBER_ID");
		// Two addresses are created directly on the server, 甲 as the default and 乙 not.
		call("address/creat", "memberid", memberId, "name", "甲", "phone", "13911111111", "addr", "人民大街1号", "shdz", "人民广场", "p", "125.3245,43.8868", "moren", "1");
		call("address/creat", "memberid", memberId, "name", "乙", "phone", "13922222222", "addr", "西安大路2号", "shdz", "香格里拉", "p", "125.3120,43.8885", "moren", "0");
		// address/find answers with the default address.
		assertEquals("甲", call("address/find", "memberid", memberId).getJSONObject("data").getString("NAME"));

		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, new Intent().putExtra("type", 1)).setup().get();
		await(() -> list.listView.getAdapter().getCount() == 2);
		assertEquals("甲", ((TextView) row(list, 0).findViewById(R.id.item_address_name)).getText().toString());
		// Marking row 1 as default moves 乙 to the top, and the server then reports it as the
		// default.
		row(list, 1).findViewById(R.id.setdefault).performClick();
		await(() -> "乙".equals(((TextView) row(list, 0).findViewById(R.id.item_address_name)).getText().toString()));
		assertEquals("乙", call("address/find", "memberid", memberId).getJSONObject("data").getString("NAME"));
		// The other stored record has lost its default mark.
		assertEquals("0", stored().getJSONObject(1).getString("MOREN"));

		// Row 1 is now 甲; deleting opens a confirmation dialog, and its right button confirms.
		row(list, 1).findViewById(R.id.item_address_list_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		toast("删除地址成功！");
		await(() -> list.listView.getAdapter().getCount() == 1);
		assertEquals("乙", stored().getJSONObject(0).getString("NAME"));

		// opened from checkout (type 0): a tap hands the address back
		AddressListActivity pick = Robolectric.buildActivity(AddressListActivity.class, new Intent().putExtra("type", 0)).setup().get();
		await(() -> pick.listView.getAdapter().getCount() == 1);
		pick.listView.performItemClick(null, 0, 0);
		// Result code 3 marks a picked address; the extras carry the name, street, coordinates and
		// a non-empty id.
		assertEquals(3, shadowOf(pick).getResultCode());
		Intent back = shadowOf(pick).getResultIntent();
		assertEquals("乙", back.getStringExtra("name"));
		assertEquals("西安大路2号", back.getStringExtra("address"));
		assertEquals("125.3120,43.8885", back.getStringExtra("p"));
		assertFalse(back.getStringExtra("addressId").isEmpty());
	}

	@Test
	public void theMapListsNoStaleSuggestionsAndStopsLocatingWhenClosed() {
		// Keeps the controller so the screen can be closed at the end.
		ActivityController<SelectAddressActivity> opened = Robolectric.buildActivity(SelectAddressActivity.class).setup();
		SelectAddressActivity map = opened.get();
		await(() -> map.lv_location_nearby.getAdapter() != null);
		// The search button opens the dialog that holds the query field and the suggestion list.
		map.activity_add_address_sousuo.performClick();
		EditText search = map.bottomInterPasswordDialog.findViewById(R.id.work_dialg_tj_search);
		search.setText("人民");
		await(() -> map.e_work_dialog_lv.getCount() > 0);
		search.setText("人民无此地"); // no suggestion: the list empties
		// Gives pending answers time to land, so a late answer to the earlier query would show
		// here as a non-zero count.
		letAnswersArrive();
		assertEquals(0, map.e_work_dialog_lv.getCount());
		opened.pause().stop().destroy();
		// Destroying the screen must also stop the location client.
		assertFalse(map.locationClient.isStarted());
	}
}
