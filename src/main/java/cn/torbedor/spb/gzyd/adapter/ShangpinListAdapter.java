/*
 * Shows a list of goods rows, each with a small picture, a title, a price text chosen by the
 * entity's moneyOrGold code and a sales count. Tapping a row opens ShopPagerActivity with the
 * entity's fields copied into extras. Data enters through setDeviceList, which keeps a copy of the
 * caller's list and refreshes; clearDeviceList empties that copy. getCount reports zero until a
 * list is set, so getView is not asked for rows before then. Rows are reused through a holder
 * stored in each view's tag.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.activity.ShopPagerActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.ShangpinEntity;
import cn.torbedor.spb.gzyd.helps.ImLoaderHelps;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 广阔天地商品列表listview的adapter
 * 
 *
 */
public class ShangpinListAdapter extends BaseAdapter {

	/**
	 * Holder of the row bound most recently; getView overwrites it on every call, so it only means
	 * something inside that call.
	 */
	private VartulShangpinHolder holder;
	private Context context;
	ArrayList<ShangpinEntity> splist;



	public ShangpinListAdapter(Context context) {

		this.context = context;
	}

	// 更新数据
	public void setDeviceList(ArrayList<ShangpinEntity> updata) {
		if (updata != null) {
			// ArrayList.clone copies the list but shares the entity objects, so later adds or
			// removes on the caller's list do not change what the adapter shows.
			splist = (ArrayList<ShangpinEntity>) updata
					.clone();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 清空数据
	 */
	public void clearDeviceList() {
		if (splist != null) {
			splist.clear();
		}
		this.notifyDataSetChanged();
	}

	// 返回总条数
	@Override
	public int getCount() {
		return splist == null ? 0 : splist.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so one is inflated and given a
		// holder that caches its child views; recycled rows then skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.guangjielistitem, parent, false);
			convertView.setTag(new VartulShangpinHolder(convertView));
		}
		holder = (VartulShangpinHolder) convertView.getTag();

		/**
		 * 设置值
		 */
		ImageLoader.getInstance().displayImage(
				splist.get(position).getSmallPicUrl(), holder.iv,
				ImLoaderHelps.getOptions());
		holder.tv1.setText(splist.get(position).getTitle());
		// The price text depends on the code: "0" shows the current money price, "1" the original
		// gold price, and "2" both joined. For example, a current price of 9.9 and a gold price of
		// 100 give "￥9.9/金币100".
		if ("0".equals(splist.get(position).getMoneyOrGold())) {
			holder.tv2.setText("￥" + splist.get(position).getMoneyCurrentPrice());
		}
		if ("1".equals(splist.get(position).getMoneyOrGold())) {
			holder.tv2.setText("金币"
					+ splist.get(position).getGoldOriginalPrice());
		}
		if ("2".equals(splist.get(position).getMoneyOrGold())) {
			holder.tv2.setText("￥" + splist.get(position).getMoneyCurrentPrice()+"/金币"
					+ splist.get(position).getGoldOriginalPrice());
		}
		holder.tv3.setText("已销售"
				+ splist.get(position).getSalesVolume() );
		
		// Captured as final for the click listener. The listener is replaced on every bind, so a
		// recycled row always opens the entity it now shows.
		final ShangpinEntity entity=splist.get(position);
	convertView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent(context, ShopPagerActivity.class);
			// Each value travels as a separate String extra keyed by its field name; the entity
			// object itself is not passed.
			Bundle bundle=new Bundle();
			bundle.putString("id", entity.getId());
			bundle.putString("title", entity.getTitle());
			bundle.putString("largePicUrl", entity.getLargePicUrl());
			bundle.putString("salesVolume", entity.getSalesVolume());
			bundle.putString("inventory", entity.getInventory());
			bundle.putString("moneyOrGold", entity.getMoneyOrGold());
			bundle.putString("moneyOriginalPrice", entity.getMoneyOriginalPrice());
			bundle.putString("moneyCurrentPrice", entity.getMoneyCurrentPrice());
			bundle.putString("goldOriginalPrice", entity.getGoldOriginalPrice());
			bundle.putString("goldCurrentPrice", entity.getGoldCurrentPrice());
			bundle.putString("type", entity.getType());
			bundle.putString("about", entity.getAbout());
			bundle.putString("description", entity.getDescription());
			intent.putExtras(bundle);
		    context.startActivity(intent);
		}
	});

		return convertView;
	}

	/**
	 * 广阔天地的 ListView的适配器 的 V优化类
	 * 
	 */
	public class VartulShangpinHolder {

		private ImageView iv;
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;

		/**
		 * Looks up the four views once per inflated row. getView fills them with the image, title,
		 * price and sales count.
		 */
		public VartulShangpinHolder(View view) {

			iv = (ImageView) view.findViewById(R.id.guanglistitem_image);
			tv1 = (TextView) view.findViewById(R.id.guanglistitem_text1);
			tv2 = (TextView) view.findViewById(R.id.guanglistitem_text2);
			tv3 = (TextView) view.findViewById(R.id.guanglistitem_text3);

		}
	}

}
