/*
 * Declares two callbacks: one takes a scroll height and a header height, and the other relays an
 * AbsListView scroll event tagged with a page position.
 */
package cn.torbedor.spb.gzyd.slid;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	public void adjustScroll(int scrollHeight, int headerHeight);
	public void onListViewScroll(@SuppressWarnings("rawtypes") AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
