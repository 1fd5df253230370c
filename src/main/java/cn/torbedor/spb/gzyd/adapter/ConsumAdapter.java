/*
 * Shows TradeEntity records in a list, one row per trade with its source, time and value as text.
 * setDeviceList and clearDeviceList replace or empty the rows and both notify the list.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.TradeEntity;

import java.util.ArrayList;

public class ConsumAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TradeEntity> updata;

	public ConsumAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setDeviceList(ArrayList<TradeEntity> list) {
		if (list != null) {
			// Keeps a shallow copy so the caller's later edits do not reach the rows until the
			// next call; a null list leaves everything as it was.
			this.updata = (ArrayList<TradeEntity>) list.clone();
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

	/**
	 * Returns null and 0 for every position; getView reads row data straight from updata by
	 * position.
	 */
	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates and attaches a holder only when no recycled view is offered; reused views keep
		// their holder in the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.consumlist,
					parent, false);
			view.setTag(new ConsumViewHolder(view));

		}
		ConsumViewHolder holder = (ConsumViewHolder) view.getTag();
		TradeEntity deEntity = updata.get(position);
		holder.tv1.setText(deEntity.getSource());
		holder.tv2.setText(deEntity.getTime());
		holder.tv3.setText(deEntity.getValue());

		return view;
	}

	public class ConsumViewHolder {
		private TextView tv1, tv2, tv3;

		public ConsumViewHolder(View convertView) {
			tv1 = (TextView) convertView.findViewById(R.id.consumlist_text1);
			tv2 = (TextView) convertView.findViewById(R.id.consumlist_text2);
			tv3 = (TextView) convertView.findViewById(R.id.consumlist_text3);
		}
	}
}
