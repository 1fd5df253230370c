/*
 * Builds one page of a four-page welcome sequence. The factory stores a page index in the
 * arguments, and onCreateView uses it to pick that page's image, text color and two captions. Only
 * the last page sets its button visible, and that button closes the current activity and opens
 * MainActivity with a zoom transition.
 */
package cn.torbedor.spb.gzyd.fra;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.activity.MainActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.DownResImages;

public class WelcomFragment extends Fragment{
	private View view;
	private ImageView iv;
	private TextView tv1,tv2;
	private Button but;
	/**
	 * Stores the page index under "ss", the key that onCreateView switches on. Indexes 0 to 3 each
	 * have their own image, color and captions.
	 */
	public static WelcomFragment getposition(int ss){
		WelcomFragment myfragmnet=new WelcomFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("ss", ss);
		myfragmnet.setArguments(bundle);
		return myfragmnet;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=LayoutInflater.from(getActivity()).inflate(R.layout.gradio, null);
		initView();
		int i=getArguments().getInt("ss");
		// An index outside 0 to 3 matches no case and leaves the inflated layout's image and texts
		// unchanged.
		switch (i) {
		case 0:
			iv.setImageBitmap(DownResImages.decodeSampledBitmapFromResource(getResources(), R.drawable.gra1, 300, 300));
			tv1.setTextColor(Color.parseColor("#f4692a"));
			tv2.setTextColor(Color.parseColor("#f4692a"));
			tv1.setText("解锁屏幕就得红包");
			tv2.setText("收益根本停不下来");
			break;
		case 1:
			iv.setImageBitmap(DownResImages.decodeSampledBitmapFromResource(getResources(), R.drawable.gra2, 300, 300));
			tv1.setTextColor(Color.parseColor("#8044d5"));
			tv2.setTextColor(Color.parseColor("#8044d5"));
			tv1.setText("给力");
			tv2.setText("更多生活信息，让你的生活无限可能");
			break;
		case 2:
			iv.setImageBitmap(DownResImages.decodeSampledBitmapFromResource(getResources(), R.drawable.gra3, 300, 300));
			tv1.setTextColor(Color.parseColor("#bd003e"));
			tv2.setTextColor(Color.parseColor("#bd003e"));
			tv1.setText("玩的就是速度与激情");
			tv2.setText("极速提现，众多礼品");
			break;
		case 3:
			iv.setImageBitmap(DownResImages.decodeSampledBitmapFromResource(getResources(), R.drawable.gra4, 300, 300));
			tv1.setTextColor(Color.parseColor("#f5b012"));
			tv2.setTextColor(Color.parseColor("#f5b012"));
			tv1.setText("锁屏乐够任性");
			tv2.setText("一大波红包来袭");
			// Only page 3 changes the button's visibility. On other pages it keeps whatever
			// visibility the layout gives it.
			but.setVisibility(View.VISIBLE);
			break;
		}
		// The listener is attached on every page, whatever the index.
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), MainActivity.class);
				
				// finish is called before startActivity, and the transition is overridden
				// afterwards so that it applies to the switch to MainActivity.
				getActivity().finish();
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			}
		});
		return view;
	}
	private void initView() {
		iv=(ImageView) view.findViewById(R.id.gradio_image);
		tv1=(TextView) view.findViewById(R.id.gradio_text1);
		tv2=(TextView) view.findViewById(R.id.gradio_text2);
		but=(Button) view.findViewById(R.id.gradio_button);
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
}
