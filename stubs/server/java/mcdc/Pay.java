// Stand-in for the WeChat Pay and Alipay merchant services behind pay/wxToPay and pay/payforali: it makes the provider
// order the app hands to the SDKs (WeChat prepay parameters signed MD5 the WeChat way, an Alipay app-pay order string
// signed with a local key instead of the merchant's RSA key). Neither provider ever reports a payment here, so these
// orders stay unpaid: only the wallet (pay/paybywallet) completes a payment.
package mcdc;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

final class Pay {
	static final String WX_APPID = "WX_PAY_APP_ID_PLACEHOLDER", WX_PARTNER = "WX_PARTNER_ID_PLACEHOLDER", KEY = "mcdc-stand-in-key";

	/** WeChat unified order (APP): the parameters PayReq needs, signed. */
	static JSONObject wechat(String tradeNo) throws Exception {
		Map<String, String> m = new TreeMap<>();
		m.put("appid", WX_APPID);
		m.put("partnerid", WX_PARTNER);
		m.put("prepayid", "wx" + tradeNo + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
		m.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("package", "Sign=WXPay");
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
		m.put("sign", hex(MessageDigest.getInstance("MD5").digest((s + "key=" + KEY).getBytes(StandardCharsets.UTF_8))).toUpperCase());
		return new JSONObject(m);
	}

	/** Alipay alipay.trade.app.pay order string for PayTask.payV2. */
	static String alipay(String tradeNo, String amount, String subject) throws Exception {
		JSONObject biz = new JSONObject().put("out_trade_no", tradeNo).put("total_amount", amount).put("subject", subject)
				.put("product_code", "QUICK_MSECURITY_PAY").put("timeout_express", "30m");
		Map<String, String> m = new TreeMap<>();
		m.put("app_id", "ALIPAY_APP_ID_PLACEHOLDER");
		m.put("biz_content", biz.toString());
		m.put("charset", "utf-8");
		m.put("method", "alipay.trade.app.pay");
		m.put("sign_type", "RSA2");
		m.put("timestamp", LocalDateTime.now().format(Store.F));
		m.put("version", "1.0");
		StringBuilder plain = new StringBuilder(), enc = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			enc.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
		}
		byte[] sign = MessageDigest.getInstance("SHA-256").digest((plain + KEY).getBytes(StandardCharsets.UTF_8));
		return enc + "sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(sign), StandardCharsets.UTF_8);
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}
}
