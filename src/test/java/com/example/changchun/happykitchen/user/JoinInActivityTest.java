/*
 * Fills in the join-in form step by step. Each missing field stops the send with its own toast,
 * and a phone that is not a mobile number is refused and keeps the screen open. A complete form
 * closes the screen with a success toast.
 */
package com.example.changchun.happykitchen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.changchun.happykitchen.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The join-in application: name and phone required, sent with the address. */
public class JoinInActivityTest extends AppTestBase {

	@Test
	public void applicationIsSent() {
		JoinInActivity join = Robolectric.buildActivity(JoinInActivity.class).setup().get();
		join.activity_join_in_btn.performClick();
		// The empty name is caught before anything is sent, so the toast can be read without
		// waiting.
		assertEquals("请填写姓名！", ShadowToast.getTextOfLatestToast());
		join.activity_join_in_name.setText("赵六");
		join.activity_join_in_btn.performClick();
		assertEquals("请填写电话！", ShadowToast.getTextOfLatestToast());
		join.activity_join_in_phone.setText("0431-8888");
		join.activity_join_in_btn.performClick();
		// A landline passes the local empty checks but is refused after the request, hence the
		// wait.
		await(() -> "请填写姓名和正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(join.isFinishing());
		join.activity_join_in_phone.setText("13812345678");
		join.activity_join_in_address.setText("吉林市船营区");
		join.activity_join_in_btn.performClick();
		await(join::isFinishing);
		assertEquals("加盟申请成功！", ShadowToast.getTextOfLatestToast());
	}
}
