package cn.torbedor.spb.gzyd.weight;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * The lock screen's three built-in pages (pageview); they show as TestPageAdapter_0's one page does.
 */
public class TestPagerAdapter_1 extends TestPageAdapter_0 {

	public TestPagerAdapter_1(List<HashMap<String, Object>> list, Context context) {
		super(list, context);
	}
}
