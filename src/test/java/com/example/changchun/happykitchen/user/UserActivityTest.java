/*
 * Drives the profile screen (UserActivity) under Robolectric and checks the account that
 * customer() sets up. Each test acts on the screen's views, then checks that the labels, the
 * values kept by PreferenceUtil and the server's member/find record agree. Clicks only record the
 * started Intent in the activity's shadow. So each test builds the next screen from that Intent
 * and passes its result back itself. The steps must therefore run in the written order.
 */
package com.example.changchun.happykitchen.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.img.SecondPicActivity;
import com.example.changchun.happykitchen.utils.Bimp;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile: nickname through UpdataTextActivity, avatar through the picture picker and pic/upload, log out. */
public class UserActivityTest extends AppTestBase {

	/**
	 * Changes the nickname through the text screen: a name that is too long is refused and the
	 * screen stays open, and a short one is saved locally and on the server.
	 */
	@Test
	public void nicknameIsChangedThroughTheTextScreen() throws Exception {
		JSONObject me = customer();
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertEquals(me.getString("NICK"), user.activity_user_nick.getText().toString());
		assertEquals(me.getString("PHONE"), user.activity_user_phone.getText().toString());
		// Clicking the row starts nothing by itself. The text screen is built from the recorded
		// Intent, so it gets whatever extras the profile put in, which is how it can show the
		// current nickname.
		user.activity_user_nick_rl.performClick();
		Intent asked = shadowOf(user).getNextStartedActivity();
		UpdataTextActivity text = Robolectric.buildActivity(UpdataTextActivity.class, asked).setup().get();
		TextView et = text.findViewById(R.id.updata_nick_et);
		assertEquals(me.getString("NICK"), et.getText().toString());
		// Nine characters: the asserts below show the screen refuses the name with a toast and
		// does not finish.
		et.setText("九个字的名字太长了");
		text.findViewById(R.id.updata_nick_submit).performClick();
		assertEquals("姓名长度不能8位！", ShadowToast.getTextOfLatestToast());
		assertFalse(text.isFinishing());
		et.setText("小明");
		text.findViewById(R.id.updata_nick_submit).performClick();
		assertTrue(text.isFinishing());
		// Robolectric does not pass results between activities built separately, so the text
		// screen's result code and data are handed to the profile here by hand.
		shadowOf(user).receiveResult(asked, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
		// The save answers asynchronously. The label, the stored USERNAME and the server record
		// are checked only after the success toast appears.
		await(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明", user.activity_user_nick.getText().toString());
		assertEquals("小明", PreferenceUtil.getString("USERNAME", ""));
		// The member record is read straight from the server, so this proves the new name was sent
		// and not just shown.
		assertEquals("小明", call("member/find", "memberid", me.getString("MEMBER_ID")).getJSONObject("data").getString("NICK"));
	}

	@Test
	public void avatarPickedIsUploadedAndSaved() throws Exception {
		JSONObject me = customer();
		// The controller is kept so that pause and resume can be driven later, after the photo has
		// been chosen.
		ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class).setup();
		UserActivity user = c.get();
		user.activity_user_headpic_rl.performClick();
		Intent picker = shadowOf(user).getNextStartedActivity();
		assertEquals(SecondPicActivity.class.getName(), picker.getComponent().getClassName());
		// The picker is asked for one photo at most.
		assertEquals(1, picker.getIntExtra("MaxPhotoNum", 0));
		// the picker leaves the chosen photo's path in Bimp.drr, then the profile comes back to the front
		File photo = new File(user.getCacheDir(), "photo.png");
		// A real 40x30 PNG is written so the profile has an image it can decode and compress.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bimp.drr.add(photo.getPath());
		// Pausing and resuming is the only thing that happens between adding the path and waiting
		// for the toast, so this is what starts the upload.
		c.pause().resume();
		await(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		// AVATAR in the preferences must be the same URL the server keeps in the member's record.
		String avatar = PreferenceUtil.getString("AVATAR", "");
		assertEquals(avatar, call("member/find", "memberid", me.getString("MEMBER_ID")).getJSONObject("data").getString("AVATAR"));
		try (InputStream in = new URL(avatar).openStream()) { // the server keeps the compressed photo the profile sent
			// The bytes are compared one for one with head.jpg in the cache directory, so any
			// re-encoding on either side fails the test.
			assertArrayEquals(Files.readAllBytes(new File(user.getCacheDir(), "head.jpg").toPath()), in.readAllBytes());
		}
	}

	@Test
	public void logOutClearsTheAccount() throws Exception {
		customer();
		// VIP is set to "1" first so the test can see log out reset it.
		PreferenceUtil.putString("VIP", "1");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.activity_user_exit.performClick();
		// The left button of the alert cancels, and the screen stays open. The right button on the
		// second try confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_left).performClick();
		assertFalse(user.isFinishing());
		user.activity_user_exit.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_right).performClick();
		assertTrue(user.isFinishing());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		// The default "x" is returned only for a missing key, so getting "" proves the key was
		// cleared, not removed.
		assertEquals("", PreferenceUtil.getString("USER_ID", "x"));
		assertEquals("", PreferenceUtil.getString("PHONE", "x"));
		// VIP is reset to "0", not emptied.
		assertEquals("0", PreferenceUtil.getString("VIP", ""));
	}
}
