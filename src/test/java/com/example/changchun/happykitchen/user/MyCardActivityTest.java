/*
 * Opens the card screen with type 1. Once loaded, it shows 1 as the day count for a member who
 * joined today, and a share sheet is showing with the member's nickname and invite code. The
 * sheet's WeChat button hands that same line to OnekeyShare. The share button then opens the sheet
 * again, and its download entry copies the download page address to the clipboard with a toast.
 */
package com.example.changchun.happykitchen.user;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** My card: invite code, days since joining, sharing through ShareSDK, the download link. */
public class MyCardActivityTest extends AppTestBase {

	@Test
	public void cardShowsTheInviteCodeAndShares() throws Exception {
		JSONObject me = customer();
		MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class, new Intent().putExtra("type", 1)).setup().get();
		// The day count is filled in once the member data arrives, and the share sheet is read
		// only after this wait.
		await(() -> !card.activity_my_card_tv.getText().toString().isEmpty());
		assertEquals("1", card.activity_my_card_tv.getText().toString()); // joined today counts as day 1
		Dialog sheet = ShadowDialog.getLatestDialog();
		String line = "我是 " + me.getString("NICK") + " 邀请码 " + me.getString("YQM");
		assertEquals(line, ((TextView) sheet.findViewById(R.id.activity_my_card_dialog_name)).getText().toString());
		sheet.findViewById(R.id.share_wx).performClick();
		// The last share request must target the Wechat platform and carry exactly the sheet's
		// line.
		assertEquals("Wechat", OnekeyShare.getLast().getPlatform());
		assertEquals(line, OnekeyShare.getLast().getText());

		card.findViewById(R.id.about_we_share).performClick();
		// The share button opens a fresh sheet, taken as the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_downapk).performClick();
		assertEquals("已复制到剪贴板！", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.kitchen-app.example/download.html", clip.getText().toString());
	}
}
