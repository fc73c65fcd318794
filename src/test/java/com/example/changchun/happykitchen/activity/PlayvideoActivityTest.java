/*
 * Robolectric tests of the video player screen. A video is opened from the video tab of the campus
 * pager, and the test checks which file the player starts, its title and the view count. The count
 * is read from the server feed before and after opening, so the opening is shown to add exactly
 * one view. A second test opens an article id and expects a toast, a closed dialog and no video.
 */
package com.example.changchun.happykitchen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.pager.CompusPager;
import com.example.changchun.happykitchen.pager.CompusPagerTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The 舌尖 video tab: a video opened from it is played through the app's Aliyun VOD request classes. */
public class PlayvideoActivityTest extends AppTestBase {

	/** A video's view count as the feed lists it (reading the feed counts nothing). */
	static int views(String tongueId) throws Exception {
		// Looks up one video's SUM in the feed of type "2", and fails when the id is absent. As
		// the comment above states, listing the feed does not change the count.
		JSONArray a = call("tongue/getlist", "type", "2", "zd", "0").getJSONArray("data");
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("TONGUE_ID").equals(tongueId)) return a.getJSONObject(i).getInt("SUM");
		throw new AssertionError("no video " + tongueId);
	}

	@Test
	public void aVideoFromTheFeedPlaysItsFirstQualityAndCountsOneView() throws Exception {
		CompusPager pager = CompusPagerTest.openCampus();
		pager.getView().findViewById(R.id.lostand_found_tab_02).performClick(); // the 视频 tab
		await(() -> CompusPagerTest.row(pager, 0).startsWith("三分钟学会手工饺子"));
		// The count is read before the player opens, because opening it adds one view.
		int views = views("5");
		assertEquals("三分钟学会手工饺子 " + views + "人看过", CompusPagerTest.row(pager, 0));
		Intent intent = CompusPagerTest.tap(pager, 0);
		assertEquals("5", intent.getStringExtra("TONGUE_ID"));

		PlayvideoActivity play = Robolectric.buildActivity(PlayvideoActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf(play.activity_playvideo_video);
		// Playback starts only after the request completes, so the test waits for both the video
		// URI and the view count text.
		await(() -> video.getVideoURIString() != null && play.activity_playvideo_sum.getText().length() > 0);
		// The played file is the SD version, served from the test server's base URL.
		assertEquals(SERVER.baseUrl() + "/vod/media/v0002jiaozi-sd.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals("三分钟学会手工饺子", play.activity_playvideo_title.getText().toString());
		assertEquals((views + 1) + "人看过", play.activity_playvideo_sum.getText().toString());
		// The screen's count and the server's count agree: one more than before opening.
		assertEquals(views + 1, views("5"));
		// The loading dialog is closed once the video starts.
		assertFalse(play.dia.isShowing());
	}

	@Test
	public void anArticleHasNoVideoToPlay() {
		// Id "1" is an article, which has no video.
		PlayvideoActivity play = Robolectric.buildActivity(PlayvideoActivity.class, new Intent().putExtra("TONGUE_ID", "1")).setup().get();
		// The test waits for both the toast and the closed dialog, since the dialog closes only
		// after the answer arrives.
		await(() -> "视频不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && !play.dia.isShowing());
		assertNull(shadowOf(play.activity_playvideo_video).getVideoURIString());
	}
}
