/*
 * Covers login by password and by SMS code, registration, and password reset as a member moves
 * between those screens. Codes come from the test server's record of the last code sent to each
 * phone, so tests can type a correct code or derive a wrong one. After a login, the saved
 * preferences and the cart badge are compared with what the server returns for that member. The
 * last test checks that, for the register, change-password and login routes, the last recorded
 * query holds no password.
 */
package com.example.changchun.happykitchen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.qishou.QiShouMainActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in by password and by SMS code, register and reset the password from the login screen. */
public class LoginActivityTest extends AppTestBase {

	static String newPhone() {
		// Microseconds mod 10^8, zero-padded to eight digits: 1234567 becomes 01234567, giving
		// 13701234567. Each test so gets a number unlikely to be registered already.
		return "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	static JSONObject register(String phone, String password) throws Exception {
		// Sends a code first, since register needs the code the server just issued for this phone.
		call("member/sendcode", "phone", phone);
		return call("member/register", "phone", phone, "password", password, "code", SERVER.lastCode(phone)).getJSONObject("data");
	}

	static void toast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerFromLoginThenLogInByPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.login_register.performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// The register link opens RegisterActivity.
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		String phone = newPhone();
		reg.activity_register_phone.setText(phone);
		reg.register_getcode.performClick();
		toast("验证码获取成功！");
		reg.activity_register_code.setText(SERVER.lastCode(phone));
		reg.activity_register_password.setText("abc123");
		reg.activity_register2_cb.setChecked(true);
		// The agreement box is ticked before submitting.
		reg.activity_register_btn.performClick();
		await(reg::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		// After registering, the login screen holds the new phone and password, ready to submit.
		assertEquals(phone, login.login_username.getText().toString());
		assertEquals("abc123", login.login_password.getText().toString());

		login.login_btn.performClick();
		await(login::isFinishing);
		JSONObject m = call("member/loginbyPwd", "phone", phone, "password", "abc123").getJSONObject("data");
		assertEquals(m.getString("MEMBER_ID"), PreferenceUtil.getString("USER_ID", ""));
		// The default name is 用户 plus the last four digits: substring(7) of an 11-digit phone such
		// as 13701234567 gives 4567.
		assertEquals("用户" + phone.substring(7), PreferenceUtil.getString("USERNAME", ""));
		assertEquals("0", PreferenceUtil.getString("VIP", ""));
		assertEquals(m.getString("YQM"), PreferenceUtil.getString("YQM", ""));
		// An ordinary member stores no rider flag.
		assertEquals("", PreferenceUtil.getString("qishou", ""));
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void foundPasswordReplacesTheOldOne() throws Exception {
		String phone = newPhone();
		register(phone, "123456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.login_foundpassword.performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		FoundPasswordActivity found = Robolectric.buildActivity(FoundPasswordActivity.class, next).setup().get();
		found.foundpaseeword_username.setText(phone);
		found.register_getcode.performClick();
		toast("验证码获取成功");
		found.foundpaseeword_password.setText("newpass1");
		// A wrong code: the real one plus one, kept to six digits, so 999999 becomes 000000 and
		// still cannot match.
		found.foundpaseeword_code.setText(String.format("%06d", (Integer.parseInt(SERVER.lastCode(phone)) + 1) % 1000000));
		found.foundpaseeword_btn.performClick();
		toast("验证码错误");
		found.foundpaseeword_code.setText(SERVER.lastCode(phone));
		found.foundpaseeword_btn.performClick();
		await(found::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The reset hands the phone back to the login screen.
		assertEquals(phone, login.login_username.getText().toString());

		login.login_password.setText("123456");
		login.login_btn.performClick();
		toast("手机号或密码错误");
		// A rejected login saves no user id.
		assertEquals("", PreferenceUtil.getString("USER_ID", ""));
		login.login_password.setText("newpass1");
		login.login_btn.performClick();
		await(login::isFinishing);
		assertFalse(PreferenceUtil.getString("USER_ID", "").isEmpty());
	}

	@Test
	public void riderLandsOnTheRiderHome() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This rider account logs in by password like any member.
		login.login_username.setText("13800000001");
		login.login_password.setText("qishou123");
		login.login_btn.performClick();
		await(login::isFinishing);
		assertEquals(QiShouMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A rider login stores 1 under both qishou and QS and starts the rider home.
		assertEquals("1", PreferenceUtil.getString("qishou", ""));
		assertEquals("1", PreferenceUtil.getString("QS", ""));
	}

	@Test
	public void logInBySmsCodeWithAFreshCode() throws Exception {
		String phone = newPhone();
		String id = register(phone, "123456").getString("MEMBER_ID");
		call("shopcar/add", "memberid", id, "dishid", "1");
		call("shopcar/add", "memberid", id, "dishid", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Switches to SMS login; the label then offers switching back to password.
		login.login_type.performClick();
		assertEquals("密码登录", login.login_type.getText().toString());
		login.login_username.setText(phone);
		// A code already used to register is refused.
		login.login_code.setText(SERVER.lastCode(phone)); // the code the phone registered with is spent
		login.login_btn.performClick();
		toast("验证码错误");
		assertTrue(PreferenceUtil.getString("USER_ID", "").isEmpty());
		login.login_getcode.performClick();
		toast("验证码获取成功！");
		login.login_code.setText(SERVER.lastCode(phone));
		login.login_btn.performClick();
		await(login::isFinishing);
		assertEquals(id, PreferenceUtil.getString("USER_ID", ""));
		assertEquals(phone, PreferenceUtil.getString("PHONE", ""));
		// The badge is loaded after login with the two items put in the cart before it.
		await(() -> MyApplication.SHOPCAR == 2); // the cart badge counts what the member left in the cart
		call("member/sendcode", "phone", phone);
		// Registering again with a fresh code is refused because the phone exists.
		assertEquals("该手机号已注册", call("member/register", "phone", phone, "password", "123456", "code", SERVER.lastCode(phone)).getString("msg"));
	}

	@Test
	public void passwordsGoInTheRequestBodyNotInTheUrl() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both screens are built directly, without the links, because only the requests they send
		// matter here.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = newPhone();
		// The code is fetched through the server so register can be submitted without pressing the
		// button.
		call("member/sendcode", "phone", phone);
		reg.activity_register_phone.setText(phone);
		reg.activity_register_code.setText(SERVER.lastCode(phone));
		reg.activity_register_password.setText("abc123");
		reg.activity_register2_cb.setChecked(true);
		reg.activity_register_btn.performClick();
		await(reg::isFinishing);
		FoundPasswordActivity found = Robolectric.buildActivity(FoundPasswordActivity.class).setup().get();
		call("member/sendcode", "phone", phone);
		found.foundpaseeword_username.setText(phone);
		found.foundpaseeword_password.setText("newpass1");
		found.foundpaseeword_code.setText(SERVER.lastCode(phone));
		found.foundpaseeword_btn.performClick();
		await(found::isFinishing);
		login.login_password.setText("newpass1");
		login.login_btn.performClick();
		await(login::isFinishing);
		// Checks the last recorded query of each of these three routes.
		for (String route : new String[]{"member/register", "member/changePwd2", "member/loginbyPwd"})
			assertFalse(route, SERVER.lastQuery(route).contains("password"));
	}
}
