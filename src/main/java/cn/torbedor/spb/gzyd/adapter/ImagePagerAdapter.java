/*
 * Feeds a ViewPager with product pages built from SMarqueesEntity items, each showing a title and
 * an image fetched by MyAsyncTask. Tapping a page starts a worker thread that signs a request with
 * the user id and token from SharedPreferences, posts it to the product detail URL and parses the
 * JSON reply. parseData stores the decoded ShangpinEntity in the entity field, then the thread
 * posts a message to the handler, which opens ShopPagerActivity either with the product's fields
 * or with no extras.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.activity.ShopPagerActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.SMarqueesEntity;
import cn.torbedor.spb.gzyd.entity.ShangpinEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.lock.ImageDownloadSDCardCacheHelper;
import cn.torbedor.spb.gzyd.lock.MyAsyncTask;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerAdapter extends PagerAdapter{

	private Context context;
		
	SharedPreferences shareuser;
	ArrayList<SMarqueesEntity> smarEntityList;
	
	
	/**
	 * Written by parseData on the worker thread and read by the handler after message 0x120; it
	 * keeps the last product parsed successfully.
	 */
	private ShangpinEntity entity=null;
	
	public ImagePagerAdapter(Context context,SharedPreferences shareuser) {
		super();
		this.context = context;
		this.shareuser=shareuser;
	}
	public void setDeviceList(ArrayList<SMarqueesEntity> list){
		if(list!=null){
			this.smarEntityList=(ArrayList<SMarqueesEntity>) list.clone();
			this.notifyDataSetChanged();
		}
	}
	public void clearDeviceList(){
		if(this.smarEntityList!=null){
			this.smarEntityList.clear();
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {

		return smarEntityList==null?0:smarEntityList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
	
		// Pages are keyed by their own root views, since instantiateItem returns the view it adds.
		return arg0==arg1;
	}
	
	@Override
	  public Object instantiateItem(ViewGroup container, final int i) {
		View view=LayoutInflater.from(context).inflate(R.layout.shangtop, null);
		final ImageView iv=(ImageView) view.findViewById(R.id.shangtop_iv);
		TextView tv=(TextView)view.findViewById(R.id.shangtop_tv);
		 // The picture is set on iv only when the download listener fires, so the page shows its
		 // title first.
		 MyAsyncTask my=new MyAsyncTask(context, new ImageDownloadSDCardCacheHelper.OnImageDownloadSDCardCacheListener() {
				
				@Override
				public void onImageDownload(Bitmap bitmap, String imgUrl){
					iv.setImageBitmap(bitmap);
				}
			});
	    	my.execute(smarEntityList.get(i).getSmallPicUrl());
			tv.setText(smarEntityList.get(i).getTitle());
			
		ViewParent vp =view.getParent();
		if (vp!=null){
			ViewGroup parent = (ViewGroup)vp;
			parent.removeView(view);
			
		}
		// The entry is read from smarEntityList at click time, so a replaced list yields whatever
		// item now sits at position i.
		view.setOnClickListener(new View.OnClickListener() {
           @Override  
            public void onClick(View v) {  
               //开启线程去服务端获取数据  
	        	openThread(smarEntityList.get(i).getId());
           }   
       }); 
		//添加View 
	    container.addView(view);
	 
	    return view;
	  }

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {

		((ViewPager)arg0).removeView((View)arg2);

	}

	
	/**
	 * Signs userId, version and shangPinId with the token before adding sign, so the signature
	 * covers those three keys only. Runs on its own thread because HttpConnectionHelps.post
	 * performs the network call, and reports back only through handler.
	 */
	private void openThread(final String shangPinId) {
		new Thread(){
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("userId", shareuser.getString("userId","null"));
				param.put("version", "1.0");
				param.put("shangPinId", shangPinId);
				String sign = SignUtils.sign(param, shareuser.getString("token","null"));
				param.put("sign", sign);
				String url=SaveUtil.urlShangpinDetail;
				String responseMsg=HttpConnectionHelps.post(param, url);
				// A null, empty or "0" reply counts as failure and sends 0x110 with an error text.
				if (responseMsg!=null&&!responseMsg.equals("")&&!responseMsg.equals("0")){
					String text=parseData(responseMsg);
					// parseData returns "code,desc", and limit -1 keeps empty trailing parts, so
					// "0," splits into "0" and "". Code 0 sends 0x120; any other code sends 0x110
					// with the description as msg.obj.
					String [] sub=text.split(",", -1);
					if (sub[0].equals("0")) {
						Message msg=handler.obtainMessage();
						msg.what=0x120;
						handler.sendMessage(msg);	
					}else {
						Message msg=handler.obtainMessage();
						msg.what=0x110;
						msg.obj=sub[1];
						handler.sendMessage(msg);	
					}
				}else {
					Message msg=handler.obtainMessage();
					msg.obj="URL为空第一个不成功";
					msg.what=0x110;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Bound to the looper of the thread that constructs the adapter; openThread posts here so that
	 * activities are started from that thread.
	 */
	private final Handler handler =new Handler()
	{      
	    @Override
	    public void handleMessage(Message msg)
	    {

	                switch (msg.what)
	                {
	                
	                case 0x120:
	                	Intent intent = new Intent(context,
	    						ShopPagerActivity.class);
	    				Bundle bundle = new Bundle();
	    				bundle.putString("id",  entity.getId());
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
	                	break;
	                // ShopPagerActivity is opened without extras here; msg.obj is not read.
	                case 0x110:
	                	Intent intent1 = new Intent(context,
	    						ShopPagerActivity.class);
 						context.startActivity(intent1);	
	                break;
        
	           }       
	        }
	};
	 /**
	  * Reads code, desc and data from the reply; when data is not "{}", Gson parses it into entity
	  * and "code,desc" is returned. Bad JSON or a missing key returns the default, whose code 250
	  * leads to the 0x110 path.
	  */
	 public String parseData(String data){
			String re="250,解析异常!!";
			try {
				JSONObject jobj=new JSONObject(data);
				String code=jobj.getString("code");
				String desc=jobj.getString("desc");
				String jsonb=jobj.getString("data");
				if (!jsonb.equals("{}")&&!jsonb.equals(null)) {
					Gson gson=new Gson();
					entity=gson.fromJson(jsonb, ShangpinEntity.class);
					re=code+","+desc;
					}
				} catch (JSONException e) {
				} 
			return re;
		}
}
