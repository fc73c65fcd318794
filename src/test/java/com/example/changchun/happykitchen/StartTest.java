package com.example.changchun.happykitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: MyApplication and MainActivity as Android creates them, the splash played out, the home screen printed. */
public class StartTest extends AppTestBase {

	@Test
	public void startShowsTheNearestBranchAndTheHomeScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] names = { R.id.home_header_zhanshi01_name, R.id.home_header_zhanshi02_name, R.id.home_header_zhanshi03_name, R.id.home_header_zhanshi04_name };
		int[] texts = { R.id.home_header_zhanshi01_txt, R.id.home_header_zhanshi02_txt, R.id.home_header_zhanshi03_txt, R.id.home_header_zhanshi04_txt };
		await(() -> main.findViewById(R.id.pager_home_zscp) != null && main.findViewById(R.id.pager_home_zscp).getVisibility() == View.VISIBLE
				&& ((RollPagerView) main.findViewById(R.id.home_title_mv)).getViewPager().getAdapter() != null);
		RollPagerView banners = main.findViewById(R.id.home_title_mv);
		System.out.println("分店: " + MyApplication.HOTELNAME + " (" + MyApplication.ADDRESS + ")  城市: " + ((TextView) main.findViewById(R.id.home_address)).getText());
		System.out.println("轮播图: " + banners.getViewPager().getAdapter().getCount() + " 张");
		for (int i = 0; i < 4; i++)
			System.out.println("展示菜品" + (i + 1) + ": " + ((TextView) main.findViewById(names[i])).getText() + " — " + ((TextView) main.findViewById(texts[i])).getText());
		assertEquals("快乐厨房(人民大街店)", MyApplication.HOTELNAME);
		assertFalse(((TextView) main.findViewById(names[3])).getText().toString().isEmpty());
	}
}
