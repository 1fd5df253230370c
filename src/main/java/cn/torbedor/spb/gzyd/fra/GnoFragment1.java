package cn.torbedor.spb.gzyd.fra;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The notices tab (通知). No endpoint serves notices, so the page says there are none. The pages
 * that are not served yet (Fragment1, MainFragment4, BusFragment1) show their word the same way.
 */
public class GnoFragment1 extends Fragment {

	protected String text() {
		return "暂无通知";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setText(text());
		view.setTextColor(Color.GRAY);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 64, 0, 64);
		return view;
	}
}
