// Stand-in for the Aliyun VOD service (the protocol the VOD player stand-in speaks): player/getplayerauth
// issues a PlayAuth (Base64 JSON with temporary credentials and PlayDomain = this server's /mcdc/vod/), and
// GET /mcdc/vod/?Action=GetPlayInfo..., signed HMAC-SHA1 the Aliyun way, answers the media info of the videos held
// (tongue rows with a VIDEOID). Play URLs point at /mcdc/vod/media/, where no media is served.
package mcdc;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Issues PlayAuth tokens whose temporary credentials live only in memory, then verifies
 * GetPlayInfo requests signed with them and answers from the credential's tongue row.
 */
final class Vod {
	private final Map<String, String[]> creds = new HashMap<>(); // AccessKeyId -> {secret, token, videoId, expiry ms}

	static String hex() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String abs(String image, String base) {
		return image.startsWith("/") ? base + image : image;
	}

	String playAuth(JSONObject v, String base) throws Exception {
		String id = "STS." + hex().substring(0, 16), secret = hex(), token = hex() + hex();
		creds.put(id, new String[] { secret, token, v.getString("VIDEOID"), String.valueOf(System.currentTimeMillis() + 3000000) });
		JSONObject a = new JSONObject().put("AccessKeyId", id).put("AccessKeySecret", secret).put("SecurityToken", token).put("Region", "cn-shanghai")
				.put("PlayDomain", base + "/vod/").put("AuthTimestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("VideoMeta", meta(v, base));
		return Base64.getEncoder().encodeToString(a.toString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject meta(JSONObject v, String base) throws Exception {
		return new JSONObject().put("VideoId", v.getString("VIDEOID")).put("Title", v.optString("TITLE")).put("Status", "Normal")
				.put("CoverURL", abs(v.optString("IMAGE"), base));
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** GetPlayInfo: {HTTP status, JSON body}. */
	Object[] playInfo(String query, Store store, String base) throws Exception {
		Map<String, String> q = new HashMap<>();
		String signed = "";
		for (String kv : (query == null ? "" : query).split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) continue;
			q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			// Signs the pairs in the order received, whereas Aliyun sorts parameters by name
			// first; Timestamp and SignatureNonce go unchecked here, while Aliyun rejects stale or
			// reused ones.
			if (!kv.startsWith("Signature=")) signed += (signed.isEmpty() ? "" : "&") + kv;
		}
		String[] c = creds.get(q.getOrDefault("AccessKeyId", ""));
		String requestId = UUID.randomUUID().toString().toUpperCase();
		JSONObject e = new JSONObject().put("RequestId", requestId);
		if (c == null) return new Object[] { 403, e.put("Code", "InvalidAccessKeyId.NotFound").put("Message", "Specified access key is not found.") };
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((c[0] + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String sign = Base64.getEncoder().encodeToString(mac.doFinal(("GET&%2F&" + enc(signed)).getBytes(StandardCharsets.UTF_8)));
		if (!sign.equals(q.get("Signature"))) return new Object[] { 403, e.put("Code", "SignatureDoesNotMatch").put("Message", "Specified signature is not matched with our calculation.") };
		if (!c[1].equals(q.get("SecurityToken")) || Long.parseLong(c[3]) < System.currentTimeMillis())
			return new Object[] { 403, e.put("Code", "InvalidSecurityToken.Expired").put("Message", "Specified SecurityToken is expired.") };
		if (!"GetPlayInfo".equals(q.get("Action"))) return new Object[] { 400, e.put("Code", "InvalidParameter").put("Message", "Action is not supported.") };
		JSONObject v;
		synchronized (store) {
			v = store.row("tongue", "VIDEOID", q.getOrDefault("VideoId", ""));
		}
		if (v == null || !c[2].equals(v.getString("VIDEOID"))) return new Object[] { 404, e.put("Code", "InvalidVideo.NotFound").put("Message", "The video does not exist.") };
		JSONArray list = new JSONArray();
		// Always gives exactly an SD and an HD entry, unlike Aliyun, which lists the streams
		// actually transcoded.
		for (String d : new String[] { "SD", "HD" })
			list.put(new JSONObject().put("Definition", d).put("Duration", v.optString("DURATION", "0"))
					.put("PlayURL", base + "/vod/media/" + v.getString("VIDEOID") + "-" + d.toLowerCase() + ".mp4"));
		return new Object[] { 200, e.put("VideoBase", meta(v, base)).put("PlayInfoList", new JSONObject().put("PlayInfo", list)) };
	}
}
