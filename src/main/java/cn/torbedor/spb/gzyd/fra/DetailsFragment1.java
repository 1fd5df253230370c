/*
 * Shows the details_search layout and makes its image button close the screen.
 */
package cn.torbedor.spb.gzyd.fra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.torbedor.spb.gzyd.adwardlock.R;

/*
 * 搜索列表下面的显示搜索的界面
 * 
 * */
public class DetailsFragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.details_search, null);

		initview(view);
		return view;
	}

	public void initview(View v) {

		imagebut = (ImageButton) v.findViewById(R.id.content_imagebutton1);
		imagebut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This finishes the whole host activity, not only this fragment, so any other
				// fragments it holds close too.
				getActivity().finish();
			}
		});

	}

	private View view;

	private ImageButton imagebut;
}
