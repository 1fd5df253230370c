/*
 * Feeds a list view with sub-category names: setDeviceList copies a list in and refreshes,
 * clearDeviceList empties that copy and refreshes, and getView binds one name per row into a
 * recycled or newly inflated row view.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.ChildCategorysEntity;

import java.util.ArrayList;

/**
 * The row of 便民 sub-category names; GBianMinFragment7 colours the chosen one.
 */
public class ChildCategoryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until the first non-null setDeviceList; getCount treats null as empty, so no rows show
	 * before data arrives.
	 */
	ArrayList<ChildCategorysEntity> updata;

	public ChildCategoryAdapter(Context context) {
		super();
		this.context = context;
	}

	/** Keeps a shallow copy; a null list is ignored. */
	@SuppressWarnings("unchecked")
	public void setDeviceList(ArrayList<ChildCategorysEntity> list) {
		if (list != null) {
			this.updata = (ArrayList<ChildCategorysEntity>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		if (this.updata != null) {
			// Empties only this adapter's copy; the caller's list is untouched because
			// setDeviceList cloned it.
			this.updata.clear();
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return updata == null ? 0 : updata.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the entity, so callers needing the entity index their
		// own list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.childcategory_item, parent, false);
		}
		((TextView) view.findViewById(R.id.hscroolow_textview)).setText(updata.get(position).getChildCategoryName());
		return view;
	}
}
