/*
 * Lists CouponEntity offers, each row with an image loaded through Universal Image Loader and five
 * text lines built from the coupon's title, description, value, minimum spend and validity range.
 * setDeviceList stores a shallow copy of the caller's list and clearDeviceList empties it, each
 * followed by notifyDataSetChanged so getView repaints the rows.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.CouponEntity;
import cn.torbedor.spb.gzyd.helps.ImLoaderHelps;
import cn.torbedor.spb.gzyd.view.RawImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CouponFragAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CouponEntity> updata;

	public CouponFragAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setDeviceList(ArrayList<CouponEntity> list) {
		if (list != null) {
			this.updata = (ArrayList<CouponEntity>) list.clone();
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
		return this.updata == null ? 0 : this.updata.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView already carries its CouponViewHolder as the tag, so id lookups
		// happen only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.couadapter, parent, false);
			CouponViewHolder holder = new CouponViewHolder(convertView);
			convertView.setTag(holder);
		}
		CouponViewHolder holder = (CouponViewHolder) convertView.getTag();
		CouponEntity entity = this.updata.get(position);
		// The image loads asynchronously through the ImageLoader singleton with display options
		// from ImLoaderHelps, so the text lines below are set before the picture appears.
		ImageLoader.getInstance().displayImage(entity.getUrl(),
				holder.imageview, ImLoaderHelps.getOptions());
		holder.text1.setText(entity.getTitle());
		holder.text2.setText(entity.getCouponDesc());
		// Labels are joined by plain string concatenation; a coupon value of 50 shows as 价值￥50,
		// and a null value shows the text null.
		holder.text3.setText("价值￥" + entity.getCouponValue());
		holder.text4.setText("最低消费" + entity.getTradeValue());
		// Both dates and the joining word go into one line: the label, the valid time, 到, then the
		// failure time.
		holder.text5.setText("使用日期" + entity.getValidTime() + "到"
				+ entity.getFailureTime());
		return convertView;
	}

	public class CouponViewHolder {
		private RawImageView imageview;
		private TextView text1, text2, text3, text4, text5;

		public CouponViewHolder(View convertView) {
			imageview = (RawImageView) convertView
					.findViewById(R.id.couadapter_rawimage);
			text1 = (TextView) convertView.findViewById(R.id.couadapter_text1);
			text2 = (TextView) convertView.findViewById(R.id.couadapter_text2);
			text3 = (TextView) convertView.findViewById(R.id.couadapter_text3);
			text4 = (TextView) convertView.findViewById(R.id.couadapter_text4);
			text5 = (TextView) convertView.findViewById(R.id.couadapter_text5);
		}
	}
}
