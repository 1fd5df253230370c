/*
 * Shows advert rows and handles two taps per row: the row body opens a web page for the advert,
 * and the like area sends a signed like request on a background thread. A "ytag" advert shows an
 * extra icon. On its first tap it opens WebToActivity with its hongbaoId, then becomes "ntag", so
 * later taps open WebActivity. The worker thread posts results as messages to a Handler. On
 * success, the handler copies click and like counts from the parsed response onto the matching
 * advert and refreshes the list.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.WebActivity;
import cn.torbedor.spb.gzyd.activity.WebToActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.AdvertPraiseEntity;
import cn.torbedor.spb.gzyd.entity.AdvertsEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.ImLoaderHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广阔天地界面的 ListView的适配器
 * 
 *
 */
public class VartulDetailsAdapter extends BaseAdapter {
	
	private VartulViewHolder holder;
	private Context context;
	private ArrayList<AdvertsEntity> updata;
	/**
	 * Holds the thread started by the latest tap on a like area; each tap replaces it with a new
	 * one.
	 */
	Thread thread2;     //点赞
	private SharedPreferences shareuser;
	/**
	 * Written by parseData_2 on the worker thread from the response data, and read by the handler
	 * when it gets message 289.
	 */
	AdvertPraiseEntity entity=null;


	public VartulDetailsAdapter(Context context,SharedPreferences shareuser) {

		this.context = context;
		this.shareuser=shareuser;
	}

	// 更新数据
	public void setDeviceList(ArrayList<AdvertsEntity> updata) {
		if (updata != null) {
			// The copy shares the AdvertsEntity objects, so tag changes made on tap are also
			// visible through the caller's list.
			this.updata = (ArrayList<AdvertsEntity>) updata
					.clone();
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
					R.layout.vardetails, parent, false);
			convertView.setTag(new VartulViewHolder(convertView));
		}
		holder = (VartulViewHolder) convertView.getTag();
		
		// The icon's visibility is set from the tag on every bind, so a recycled row takes the
		// visibility of the advert it now shows.
		if(updata.get(position).getTag().equals("ytag")){
			holder.imagebutton.setVisibility(View.VISIBLE);
		}else {
			holder.imagebutton.setVisibility(View.GONE);
		}
		/**
		 * 设置值
		 */
		ImageLoader.getInstance().displayImage(
				updata.get(position).getSmallPicUrl(), holder.rawimageview,
				ImLoaderHelps.getOptions());
		holder.tv1.setText(updata.get(position).getAdvertTitle());
		holder.danji.setText(updata.get(position).getClickCount());
		holder.dainzan.setText(updata.get(position).getPraiseCount());
		
		// Captured as final for both listeners, which are replaced on every bind so a recycled row
		// acts on its current advert.
		final AdvertsEntity ad=updata.get(position);
		RelativeLayout rela=(RelativeLayout) convertView.findViewById(R.id.Relative);
		// This is the same view as holder.imagebutton, captured so the click can hide the icon at
		// once without waiting for a rebind.
		final ImageView iv=(ImageView) convertView.findViewById(R.id.imagebutton);
		rela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ad.getTag().equals("ntag")){     
					Intent intent=new Intent(context,WebActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("TYPE", "1");
					bundle.putString("ss", "1");
					// When no userId is stored, the literal string "null" is sent.
					bundle.putString("userId", shareuser.getString("userId", "null"));
					bundle.putString("advertId", ad.getAdvertId());
					bundle.putString("advertTitle", ad.getAdvertTitle());
					bundle.putString("advertType", "0");
					bundle.putString("screenUrl", ad.getSmallPicUrl());
					bundle.putString("version", "1.0");
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}else if (ad.getTag().equals("ytag")) {
					 	// The tag is switched before the activity starts, so later binds and taps
					 	// treat this advert as "ntag": the icon stays hidden and WebActivity opens
					 	// instead.
					 	ad.setTag("ntag");
					 	iv.setVisibility(View.GONE);
					Intent intent=new Intent(context,WebToActivity.class);
					Bundle bundle=new Bundle();	
					bundle.putString("TYPE", "1");	
					bundle.putString("userId", shareuser.getString("userId", "null"));
					bundle.putString("advertTitle", ad.getAdvertTitle());
					bundle.putString("advertId", ad.getAdvertId());
					bundle.putString("advertType", "0");
					bundle.putString("version", "1.0");
					bundle.putString("screenUrl", ad.getSmallPicUrl());
					bundle.putString("hongbaoId", ad.getHongbaoId());
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}
			}
		});
		
		RelativeLayout lin=(RelativeLayout) convertView.findViewById(R.id.redianzan);
		lin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openThread_2(ad.getAdvertId());
			}
		});
		
		
		return convertView;
	}
	
	public void openThread_2(final String advertId) {
		thread2 = new Thread() {
			public void run() {

				Map<String, String> paramValues = new HashMap<String, String>();
				
				String userId = shareuser.getString("userId", "null");
				paramValues.put("userId", userId);				
				paramValues.put("advertId", advertId);
				paramValues.put("version", "1.0");

				// The stored token is the key handed to SignUtils.sign. The sign is computed over
				// userId, advertId and version before it is added, so it is not part of its own
				// input.
				String token = shareuser.getString("token", "null");
				
				String sign = SignUtils.sign(paramValues, token);
				paramValues.put("sign", sign);
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlAdvertPraise);
				// A null, empty or "0" response counts as a failure and sends message 273 with a
				// fixed text.
				if (result != null && !result.equals("") && !result.equals("0")) {
					String ss = parseData_2(result);
					// parseData_2 returns "code,desc", and a limit of -1 keeps empty trailing
					// fields. A code of "0" reports success with the advertId. Otherwise split[1]
					// is shown: "3,busy" shows "busy", and only the part before any further comma
					// is used.
					String[] split = ss.split(",", -1);
					if (split[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 289;
						message.obj = advertId;
						handler.sendMessage(message);
					} else {

						Message message = handler.obtainMessage();
						message.what = 273;
						message.obj = split[1];
						handler.sendMessage(message);

					}
				} else {

					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 273;
					handler.sendMessage(message);

				}
			}
		};
		thread2.start();
	}

	public String parseData_2(String msgStr) {

		// Returned when the response is not valid JSON or lacks code, desc or data, since
		// getString throws JSONException for a missing key.
		String restring = "250,解析异常!!";
		try {
			JSONObject json = new JSONObject(msgStr);
			String code = json.getString("code");
			String desc = json.getString("desc");
			// A non-zero code returns before data is read, so entity keeps whatever value it had
			// before.
			if (!"0".equals(code)) {
				restring = code + "," + desc;
				return restring;
			}
			String user = json.getString("data");
			// Data that is "[]", "null", empty or ends with a space counts as empty. It reports
			// code 250, which the caller treats as failure, and entity is left unchanged.
			if (user.equals("[]") || user.equals("null") || user.equals("") || user.endsWith(" ")) {
				restring = "250,内容为空!!";
			} else {
				// This is the only place entity is set, and the returned code is "0" on this path.
				entity = new Gson().fromJson(user,
						AdvertPraiseEntity.class);
				restring = code + "," + desc;
			}
			return restring;

		} catch (JSONException e1) {
			return restring;
		}
	}

	/**
	 * 广阔天地的 ListView的适配器 的 V优化类
	 * 
	 */
	public class VartulViewHolder {

		private ImageView rawimageview;
		private ImageView imagebutton;
		private TextView tv1;
		private TextView danji;
		private TextView dainzan;

		public VartulViewHolder(View view) {

			rawimageview = (ImageView) view.findViewById(R.id.rawimageview);
			imagebutton=(ImageView) view.findViewById(R.id.imagebutton);
			tv1 = (TextView) view.findViewById(R.id.text1);
			danji = (TextView) view.findViewById(R.id.click_text1);
			dainzan = (TextView) view.findViewById(R.id.click_text2);

		}
	}





	/**
	 * Created with the adapter, so it is bound to that thread's Looper. Messages sent from the
	 * worker thread run there, where the Toast and notifyDataSetChanged calls happen.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Message 273 carries the text to show: either the desc from the server or a fixed
			// failure message.
			case 273:
				Toast.makeText(context, "" + msg.obj, Toast.LENGTH_SHORT).show();
				handler.removeCallbacks(thread2);
				// After a result is shown, every pending message and callback on this handler is
				// removed.
				handler.removeCallbacksAndMessages(null);
				break;

			case 289:
				Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				// Reads entity as filled by the latest successful parseData_2, and keeps its counts
				// on the liked advert so that the rebind shows them on its own row.
				for (AdvertsEntity ad : updata) {
					if (ad.getAdvertId().equals(msg.obj)) {
						ad.setClickCount(entity.getClickCount());
						ad.setPraiseCount(entity.getPraiseCount());
					}
				}
				// Rebinds the rows so the copied counts appear in the danji and dainzan texts.
				notifyDataSetChanged();
				
				handler.removeCallbacks(thread2);
				handler.removeCallbacksAndMessages(null);
				
				break;

			}
		}
	};

}
