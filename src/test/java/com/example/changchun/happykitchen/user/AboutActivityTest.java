/*
 * Runs the about screen's version check twice. With the installed versionCode, version/getlist
 * reports nothing newer and a toast says so. With versionCode set to 0, the same tap shows an
 * offer dialog whose button starts a view intent for the APK on the server.
 */
package com.example.changchun.happykitchen.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About: the version shown, and the check against version/getlist: latest, or a newer one offered for download. */
public class AboutActivityTest extends AppTestBase {

	@Test
	public void versionCheck() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.activity_setteing_versioncode)).getText().toString());
		about.findViewById(R.id.about_we_call).performClick();
		// The answer arrives asynchronously, so the toast is awaited rather than read at once.
		await(() -> "当前为最新版本！".equals(ShadowToast.getTextOfLatestToast()));

		// an older install (versionCode 0) is offered the server's version 1
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		// Changing the package info in place is enough, because this check again compares the
		// installed versionCode, now 0, with the server's 1.
		about.findViewById(R.id.about_we_call).performClick();
		// Waiting for a dialog that holds the version view tells the offer apart from any other
		// dialog.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content_version_code) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("检测到最新版本  1.0", ((TextView) offer.findViewById(R.id.content_version_code)).getText().toString());
		offer.findViewById(R.id.content_version_btn).performClick();
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download address is built on the server's base URL, so the APK comes from the same
		// backend.
		assertEquals(SERVER.baseUrl() + "/download/happykitchen-1.0.apk", download.getDataString());
	}
}
