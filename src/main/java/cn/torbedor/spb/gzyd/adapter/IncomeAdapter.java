/*
 * Draws a bar chart as a list, where each DetailListEntity row shows its time, its value and a bar
 * sized against a maximum passed in with the data. setDeviceList stores a shallow copy of the list
 * together with that maximum and notifies the list. getView then splits each row's width between
 * the bar and a filler view by layout weight.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.DetailListEntity;

import java.util.ArrayList;

public class IncomeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DetailListEntity> updata;
	/**
	 * Set only together with a non-null list; getView divides each row's value by it.
	 */
	private Double max;
	public IncomeAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setDeviceList(ArrayList<DetailListEntity> list,Double max) {
		if (list != null) {
			this.updata = (ArrayList<DetailListEntity>) list.clone();
			this.max=max;
			this.notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		if (updata != null) {
			updata.clear();
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {

		return updata == null ? 0 : updata.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listitem,
					parent, false);
			view.setTag(new IncomeViewHolder(view));

		}
		IncomeViewHolder holder = (IncomeViewHolder) view.getTag();
		DetailListEntity dEntity=updata.get(position);
		Double value=max.doubleValue();
		// The value arrives as text and is parsed here; Float.parseFloat throws
		// NumberFormatException on text that is not a number.
		Float valuess=Float.parseFloat(dEntity.getValue());
		
		// bar width relative to the maximum value, capped at 90%
		Double p=0.9;
		Double x=valuess/value;
		float scale=(float) (x*p);
		// Both views get zero width, and the row is shared out by weight, with scale for the bar
		// and 1-scale for the filler. Value 50 against max 100 gives x 0.5, bar 0.45 and filler
		// 0.55; a value equal to the max gives a 0.9 bar.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1-scale);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, scale);
		holder.lin1.setLayoutParams(params);
		holder.lintv3.setLayoutParams(lp);
 		holder.tv4.setText(dEntity.getTime());
		holder.tv5.setText(dEntity.getValue());											
		return view;

	}

	public class IncomeViewHolder {
		private LinearLayout lin1;
		private TextView tv4, tv5,lintv3;

		public IncomeViewHolder(View convertView) {
			lin1 = (LinearLayout) convertView.findViewById(R.id.listitem_linear);
			tv4 = (TextView) convertView.findViewById(R.id.listitem_textview4);
			tv5 = (TextView) convertView.findViewById(R.id.listitem_textview5);
			lintv3=(TextView) convertView.findViewById(R.id.listitem_textview3);
		}
	}
}
