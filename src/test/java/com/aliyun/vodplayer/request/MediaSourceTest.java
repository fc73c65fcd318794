/*
 * Tests the app's MediaSource factories and play-auth loading against the server that AppTestBase
 * provides. Heard records the text of the last listener callback and whether it arrived on the
 * main looper. load() attaches a Heard, starts loading and waits until something is heard. The
 * tests check readiness rules, a full load with its media info and qualities, a synchronous load
 * when the source is disabled, and the error codes for unusable play auths.
 */
package com.aliyun.vodplayer.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.request.playauth.PlayAuthSource;
import com.example.changchun.happykitchen.AppTestBase;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's MediaSource and PlayAuthSource against the VOD stand-in behind the backend replacement. */
public class MediaSourceTest extends AppTestBase {
	final Context context = RuntimeEnvironment.getApplication();

	/** What a source's listener heard: "ok <requestId>" or "<code> <msg> <requestId>", and on which thread. */
	static class Heard implements MediaSource.Listener {
		/**
		 * "ok <requestId>" on success or "<code> <msg> <requestId>" on error. The test waits until
		 * this is non-null, then reads it.
		 */
		String what;
		boolean onMain;

		public void onSuccess(String requestId) {
			hear("ok " + requestId);
		}

		public void onError(int code, String msg, String requestId) {
			hear(code + " " + msg + " " + requestId);
		}

		void hear(String s) {
			what = s;
			// Records whether the callback ran on the main looper, which several tests assert.
			onMain = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	static AliyunPlayAuth auth(String vid, String playAuth) {
		return new AliyunPlayAuth.AliyunPlayAuthBuilder().setVid(vid).setPlayAuth(playAuth).build();
	}

	/**
	 * Encodes a JSON object as single-line Base64 over UTF-8, the form the play-auth string is
	 * built from here.
	 */
	static String b64(JSONObject o) {
		return Base64.encodeToString(o.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	Heard load(MediaSource source) {
		Heard heard = new Heard();
		source.setListener(heard);
		source.load();
		// Waits on the AppTestBase await helper, since a background load reports later.
		await(() -> heard.what != null);
		return heard;
	}

	@Test
	public void factoriesGiveSourcesReadyOnlyWithSomethingToPlay() {
		MediaSource byAuth = MediaSource.createFromPlayAuth(context, auth("v1", "e30="));
		assertTrue(byAuth instanceof PlayAuthSource);
		assertTrue(MediaSource.isReady(byAuth));
		assertFalse(MediaSource.isReady(MediaSource.createFromPlayAuth(context, null)));
		assertFalse(MediaSource.isReady(null));
		AliyunLocalSource file = new AliyunLocalSource();
		assertFalse(MediaSource.isReady(MediaSource.createFromLocal(file)));
		file.setSource("/sdcard/a.mp4");
		assertTrue(MediaSource.isReady(MediaSource.createFromLocal(file)));
	}

	@Test
	public void theServersPlayAuthLoadsTheVideosStreams() throws Exception {
		// Gets a real play auth for video id 4 from the app server's getplayerauth call and feeds
		// its VideoId and PlayAuth to the factory.
		JSONObject v = call("player/getplayerauth", "tongueid", "4").getJSONObject("data");
		MediaSource source = MediaSource.createFromPlayAuth(context, auth(v.getString("VideoId"), v.getString("PlayAuth")));
		Heard heard = load(source);
		// The request id must be 36 characters of uppercase hex and hyphens, and the result must
		// be delivered on the main thread.
		assertTrue(heard.what, heard.what.matches("ok [0-9A-F-]{36}"));
		assertTrue(heard.onMain);
		AliyunMediaInfo info = source.getMediaInfo();
		assertEquals("后厨探秘：锅包肉的制作过程", info.getTitle());
		assertEquals("v0001guobaorou", info.getVideoId());
		assertEquals(95, info.getDuration());
		Map<String, String> q = info.getQualities();
		// The quality map keeps SD before HD, and the HD url points under the test server's base
		// url.
		assertEquals("[SD, HD]", q.keySet().toString());
		assertEquals(SERVER.baseUrl() + "/vod/media/v0001guobaorou-hd.mp4", q.get("HD"));
		assertNull(source.getQuality()); // none chosen: the caller plays the first

		// the same source, loading on the caller's thread when disabled
		source.setEnabled(false);
		Heard now = new Heard();
		source.setListener(now);
		source.load();
		assertTrue(now.what, now.what.startsWith("ok "));
	}

	@Test
	public void brokenPlayAuthsAreReportedNotPlayed() throws Exception {
		JSONObject v = call("player/getplayerauth", "tongueid", "4").getJSONObject("data");
		// Decodes the valid play auth into JSON so that altered copies can be built from it.
		JSONObject good = new JSONObject(new String(Base64.decode(v.getString("PlayAuth"), Base64.DEFAULT), StandardCharsets.UTF_8));

		// A play auth holding only a Region fails with 4003 and an empty request id, hence the
		// trailing space.
		assertEquals("4003 视频数据错误 ", load(MediaSource.createFromPlayAuth(context, auth("v0001guobaorou", b64(new JSONObject().put("Region", "cn-shanghai"))))).what);

		// Only the secret is replaced; the server rejects the request and the error arrives on the
		// main thread as 4002.
		JSONObject forged = new JSONObject(good.toString()).put("AccessKeySecret", "0123456789abcdef0123456789abcdef");
		Heard h = load(MediaSource.createFromPlayAuth(context, auth("v0001guobaorou", b64(forged))));
		assertTrue(h.what, h.what.startsWith("4002 请求视频信息失败 ") && h.onMain);

		JSONObject other = new JSONObject(good.toString());
		other.getJSONObject("VideoMeta").put("VideoId", "v0002jiaozi"); // the credentials were issued for video 4 only
		assertTrue(load(MediaSource.createFromPlayAuth(context, auth("v0002jiaozi", b64(other)))).what.startsWith("4002 "));

		// A PlayAuth that is not valid Base64 is reported as 4003, like incomplete data, rather
		// than being thrown.
		assertEquals("4003 视频数据错误 ", load(MediaSource.createFromPlayAuth(context, auth("v0001guobaorou", "not base64!"))).what);
	}
}
