/*
 * About screen that shows a downscaled picture and opens detail pages. initView decodes
 * R.drawable.download at a requested 100 by 100 through DownResImages and shows it, makes back
 * finish the host activity, and sends item2 and item4 to AboubtActivity with ABOUBT set to 2 and
 * 1. onDestroy recycles that bitmap.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torbedor.spb.gzyd.activity.AboubtActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.DownResImages;

/**
 * 关于
 *
 */
public class Fragment5 extends Fragment {
	private LinearLayout back;
	private LinearLayout item1,item2,item3,item4,item5;
	private ImageView iv;
	private View view;
	private Bitmap bitmap1=null;
	/**
	 * Requested size passed to the decoder together with the drawable id.
	 */
	int reqWidth = 100;    
    int reqHeight = 100;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment5, null);
		initView();
		return view;
	}

	private void initView() {
		back=(LinearLayout) view.findViewById(R.id.back);
		item1=(LinearLayout) view.findViewById(R.id.fragment5_lin1);
		item2=(LinearLayout) view.findViewById(R.id.fragment5_lin2);
		item3=(LinearLayout) view.findViewById(R.id.fragment5_lin3);
		item4=(LinearLayout) view.findViewById(R.id.fragment5_lin4);
		item5=(LinearLayout) view.findViewById(R.id.fragment5_lin5);
		iv=(ImageView) view.findViewById(R.id.iv_download);
		bitmap1 = DownResImages.decodeSampledBitmapFromResource(getResources(), R.drawable.download, reqWidth, reqHeight);//压缩后的
		iv.setImageBitmap(bitmap1);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		 item2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(),AboubtActivity.class);
							Bundle b = new Bundle();// 传递数据
			        		b.putInt("ABOUBT", 2);
			        		intent.putExtras(b);
							startActivity(intent);
						}
				 });
		 item4.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 Intent intent=new Intent(getActivity(),AboubtActivity.class);
				 Bundle b = new Bundle();// 传递数据
				 b.putInt("ABOUBT", 1);
				 intent.putExtras(b);
				 startActivity(intent);
			 }
		 });
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the decoded pixels at once; clearing the field drops this fragment's
		// reference before System.gc requests a collection.
		if(bitmap1!=null){
  			bitmap1.recycle();
  			bitmap1=null;
  			 System.gc();
  		}
	}
}
