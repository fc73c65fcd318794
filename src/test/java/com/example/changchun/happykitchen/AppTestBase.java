package com.example.changchun.happykitchen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.changchun.happykitchen.utils.PreferenceUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mcdc.McdcServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Tests run the app in Robolectric against the backend replacement, started once on a free loopback port. */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/** Starts the server before any app class loads, so that MouthpieceUrl.base_url points at it. */
	public static class Runner extends RobolectricTestRunner {
		/**
		 * Kept as a static of the runner, so the server starts once for the whole run, on a port
		 * the system picks (0).
		 */
		public static final McdcServer SERVER = McdcServer.start(0);

		static {
			// Set in the same static block as the start, so the property exists before any test
			// sandbox loads the app classes that read it.
			System.setProperty("happykitchen.base_url", SERVER.baseUrl());
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Robolectric reloads classes inside each sandbox. Keeping Runner and mcdc out means
			// tests share this SERVER, not a reloaded copy that would start a second server. mcdc
			// also keeps its own org.json, which is why seed loads JSONObject through the store's
			// class loader.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass(Runner.class).doNotAcquirePackage("mcdc").build();
		}
	}

	public static final McdcServer SERVER = Runner.SERVER;

	/** Lets the answers under way arrive, then runs the main looper (its clock too) until the condition holds. */
	public static void await(BooleanSupplier condition) {
		letAnswersArrive();
		// A wall-clock limit of 15 s, counted after the first drain.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Each round advances the looper clock by 50 ms, so delayed posts come due. The sleep
			// gives network threads time to post their answers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** After each test, the answers still under way arrive in the test that asked for them, not in the next one. */
	@After
	public void answersArriveInTheirTest() {
		letAnswersArrive();
	}

	/** Runs the main looper until the answers under way have arrived. */
	public static void letAnswersArrive() {
		// Ends only after 10 checks in a row find the looper idle, each after a 30 ms sleep, so at
		// least 300 ms pass with nothing posted. Any busy check starts the count again.
		for (int quiet = 0; quiet < 10; quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A GET to the backend replacement, as set-up for a test: name, value, name, value... */
	public static JSONObject call(String path, String... params) throws Exception {
		// Only values are URL-encoded; names go in as written. Params must come in pairs, or an
		// odd count runs past the array end.
		StringBuilder url = new StringBuilder(SERVER.baseUrl()).append('/').append(path).append('?');
		for (int i = 0; i < params.length; i += 2)
			url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8)).append('&');
		try (InputStream in = new URL(url.toString()).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Logs in as the seed's rider (13800000001), as LoginActivity does for a rider account. */
	public static JSONObject rider() throws Exception {
		JSONObject m = call("member/loginbyPwd", "phone", "13800000001", "password", "qishou123").getJSONObject("data");
		PreferenceUtil.putString("USER_ID", m.getString("MEMBER_ID"));
		PreferenceUtil.putString("PHONE", m.getString("PHONE"));
		PreferenceUtil.putString("USERNAME", m.getString("NICK"));
		PreferenceUtil.putString("qishou", "1");
		PreferenceUtil.putString("QS", m.getString("QS"));
		PreferenceUtil.putInt("iswork", m.getInt("ISWORK"));
		return m;
	}

	private static int phones;

	/** Registers a new customer with the SMS code the gateway stand-in sent, and logs in as LoginActivity does. */
	public static JSONObject customer() throws Exception {
		// "139" plus eight digits: microseconds plus a running count, modulo 10^8, zero-padded.
		// For example, 5123456789 µs with count 0 gives 13923456789. The count keeps two calls
		// within one microsecond apart.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
		// Must come before register, since lastCode reads the code the server recorded for this
		// phone.
		call("member/sendcode", "phone", phone);
		JSONObject m = call("member/register", "phone", phone, "password", "123456", "code", SERVER.lastCode(phone)).getJSONObject("data");
		PreferenceUtil.putString("USER_ID", m.getString("MEMBER_ID"));
		PreferenceUtil.putString("PHONE", m.getString("PHONE"));
		PreferenceUtil.putString("USERNAME", m.getString("NICK"));
		PreferenceUtil.putString("AVATAR", m.getString("AVATAR"));
		PreferenceUtil.putString("VIP", m.getString("VIP"));
		PreferenceUtil.putString("YQM", m.getString("YQM"));
		return m;
	}
}
