/*
 * Backs a list view with rows of PadvertsEntity items, each row showing four text fields over a
 * background that alternates by position. Callers replace the rows with setDeviceList or empty
 * them with clearDeviceList, and each change calls notifyDataSetChanged so the list asks getCount
 * and getView again.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.PadvertsEntity;

import java.util.ArrayList;

public class BianMinAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds a shallow copy of the caller's list, so later edits to that list do not reach the rows
	 * until setDeviceList runs again; it stays null until the first non-null list arrives, and
	 * getCount then reports 0.
	 */
	ArrayList<PadvertsEntity> updata;

	public BianMinAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * A null list is ignored, leaving the current rows and the display unchanged.
	 */
	public void setDeviceList(ArrayList<PadvertsEntity> list) {
		if (list != null) {
			this.updata = (ArrayList<PadvertsEntity>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		if (this.updata != null) {
			this.updata.clear();
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return updata == null ? 0 : updata.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, rather than the entity at that position.
	 */
	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only new rows are inflated and given a holder; a recycled convertView already carries
		// its holder as the tag, so findViewById runs once per row view.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.bianlistitem, parent, false);
			view.setTag(new BianViewHolder(view));

		}
		BianViewHolder holder = (BianViewHolder) view.getTag();
		holder.tv1.setText(updata.get(position).getPadvertName());
		holder.tv2.setText(updata.get(position).getPhoneNum());
		holder.tv3.setText(updata.get(position).getPaddressDesc());
		holder.tv4.setText(updata.get(position).getPadvertDesc());
		// alternate row background colours
		if (position % 2 != 0) {
			holder.rel.setBackgroundColor(Color.parseColor("#FFF3E7"));
		} else {
			// Even positions are set to white explicitly because a recycled row keeps the colour
			// its previous position gave it; for example, position 3 is tinted and position 4 is
			// white.
			holder.rel.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		return view;
	}

	public class BianViewHolder {
		private TextView tv1, tv2, tv3, tv4;
		private RelativeLayout rel;

		public BianViewHolder(View convertView) {
			tv1 = (TextView) convertView.findViewById(R.id.binlistitem_text1);
			tv2 = (TextView) convertView.findViewById(R.id.binlistitem_text2);
			tv3 = (TextView) convertView.findViewById(R.id.binlistitem_text3);
			tv4 = (TextView) convertView.findViewById(R.id.binlistitem_text4);
			rel = (RelativeLayout) convertView.findViewById(R.id.relative);
		}

	}
}
