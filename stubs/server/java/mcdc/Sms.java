// Stand-in for the SMS gateway behind member/sendcode: no text message is sent, the code is printed on the server
// console and kept here, valid 10 minutes and once.
package mcdc;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Sms {
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> last = new HashMap<>();
	private final Map<String, Long> sent = new HashMap<>();

	synchronized void send(String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		last.put(phone, code);
		sent.put(phone, System.currentTimeMillis());
		System.out.println("[SMS " + phone + "] 【快乐厨房】您的" + purpose + "验证码为" + code + "，10分钟内有效。");
	}

	synchronized boolean check(String phone, String code) {
		Long at = sent.get(phone);
		if (at == null || at + 600000 < System.currentTimeMillis() || !last.get(phone).equals(code)) return false;
		sent.remove(phone);
		return true;
	}

	synchronized String last(String phone) {
		return last.get(phone);
	}
}
