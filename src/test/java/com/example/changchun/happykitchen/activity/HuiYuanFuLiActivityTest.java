package com.example.changchun.happykitchen.activity;

import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.cart;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.opened;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.row;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.tap;
import static com.example.changchun.happykitchen.activity.ChooseVegetablesActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.changchun.happykitchen.AppTestBase;
import com.example.changchun.happykitchen.MyApplication;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 会员福利 (HuiYuanFuLiActivity, opened from the home for VIPs): the members' dishes, the cart, on to checkout. */
public class HuiYuanFuLiActivityTest extends AppTestBase {

	@Test
	public void aVipPutsAMembersDishInTheCartAndGoesToCheckout() throws Exception {
		MyApplication.AGENT_ID = "1";
		String me = customer().getString("MEMBER_ID");
		PreferenceUtil.putString("VIP", "1");
		HuiYuanFuLiActivity welfare = Robolectric.buildActivity(HuiYuanFuLiActivity.class).setup().get();
		View pork = row(welfare, R.id.activity_hui_yuan_fu_li_lv, "会员价·京酱肉丝");
		assertEquals("剩余：20", text(pork, R.id.huiyuanfuliaadapter_item_num));
		tap(welfare, pork, R.id.choosevegetablesaadapter_item_add, "1", "1");
		tap(welfare, pork, R.id.choosevegetablesaadapter_item_add, "2", "2");
		tap(welfare, pork, R.id.choosevegetablesaadapter_item_del, "1", "1");
		assertEquals("会员价·京酱肉丝×1", cart(me));
		welfare.findViewById(R.id.activity_choose_vegetables_buy).performClick();
		assertEquals("ConfirmationOforderActivity", opened(welfare));
	}
}
