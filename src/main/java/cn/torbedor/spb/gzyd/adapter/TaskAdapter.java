/*
 * Shows a task list. Each row gets the content text, a reward text built from a value whose unit
 * depends on moneyOrGold, and a status text derived from status and count. setDeviceList stores a
 * copy of the caller's list and refreshes. getView reuses rows through a holder kept in the view
 * tag and reads the row's entity from that copy.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.ListEntity;

import java.util.ArrayList;

/**
 * 广阔天地的ListView 的适配器
 * 
 * 
 */
public class TaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ListEntity> updata;

	public TaskAdapter(Context context) {

		this.context = context;
	}

	// 更新数据
	public void setDeviceList(ArrayList<ListEntity> updata) {
		if (updata != null) {
			// clone copies the list but shares the ListEntity objects with the caller.
			this.updata = (ArrayList<ListEntity>) updata
					.clone();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 清空数据
	 */
	public void clearDeviceList() {
		if (updata != null) {
			updata.clear();
		}
		this.notifyDataSetChanged();
	}

	// 返回总条数
	@Override
	public int getCount() {
		return updata == null ? 0 : updata.size();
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

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.reward_list, parent, false);
				convertView.setTag(new TaskViewHolder(convertView));
			}
			TaskViewHolder holder = (TaskViewHolder) convertView.getTag();
			final ListEntity listentity = updata.get(position);
			holder.text1.setText(listentity.getContent());
			String moneyOrGold=listentity.getMoneyOrGold();

			
			// For money rewards the value is in hundredths of the shown amount. "150" becomes 1.5,
			// which rounds to 2 and differs, so "1.5" is shown. "200" becomes 2.0, which equals
			// its rounded 2, so "2" is shown without a decimal part.
			if (moneyOrGold.equals("0")) {   
				Float money1=Float.parseFloat(listentity.getValue().toString());
				
				Float money2=   (float) (money1/100.0);
				
				int money3=  Math.round(money2);
				// The Float unboxes and the int widens to float, so this compares numbers, not
				// object identity.
				if(money2==money3){
					holder.text3.setText("奖励最低"+money3+"元,最高10元");
					holder.text3.setSingleLine(true);
				}else{
					holder.text3.setText("奖励最低"+money2+"元,最高10元");
					holder.text3.setSingleLine(true);
				}
				
			}else if (moneyOrGold.equals("1")) {
				// Gold rewards show the raw value string after "金币+" with no scaling.
				String gold = listentity.getValue();
				holder.text3.setText("金币+" + gold);
			}
			String status=listentity.getStatus();
			
			if(status.equals("0")){
				// If getCount() returns null, length() throws a NullPointerException. The catch
				// then shows "未完成" in green instead of the grey used below.
				try {
					if (listentity.getCount().length()!=0) {
						holder.text2.setTextColor(Color.parseColor("#afb7c1"));
						// A count of "0" shows "未完成" in grey; any other non-empty count string is
						// shown as it is.
						if (listentity.getCount().equals("0")) {
						holder.text2.setText("未完成");
						}else {
							holder.text2.setText(listentity.getCount());
						}
					}
				} catch (Exception e) {
					holder.text2.setTextColor(Color.parseColor("#3DB34C"));
					holder.text2.setText("未完成");
				}
			}else if (status.equals("1")) {
				holder.text2.setText("已完成");
			}

		

		return convertView;
	}

	/**
	 * 广阔天地的 ListView的适配器 的 V优化类
	 * 
	 */
	public class TaskViewHolder {

		private TextView text1;
		private TextView text2;
		private TextView text3;

		public TaskViewHolder(View view) {

			text1 = (TextView) view.findViewById(R.id.list_text1);
			text2 = (TextView) view.findViewById(R.id.list_text2);
			text3 = (TextView) view.findViewById(R.id.list_text3);

		}
	}

}
