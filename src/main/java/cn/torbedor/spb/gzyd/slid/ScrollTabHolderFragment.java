package cn.torbedor.spb.gzyd.slid;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A page under MainFragment2's parallax header: the header tells it to adjustScroll; the page
 * reports its own list scrolling to the holder it was given, so here it ignores the call.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

	@Override
	public void onListViewScroll(@SuppressWarnings("rawtypes") AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
	}
}
