/*
 * Loads the product description page (SaveUtil.urlhost plus "/productDesc") into an embedded
 * WebView, but only after the network and stored-user checks pass. onCreateView reads the user
 * preferences, builds the URL and views in initView, then lets useOpenThreadafter decide whether
 * showWeb runs. showWeb sets up the WebView and a client that toggles the progress bar and sends
 * clicked links to an external viewer. onKeyDown lets a caller route the back key into the page
 * history.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.view.ProgressBar;

public class AboubtFragment2 extends Fragment {
    

	private String url;

	private LinearLayout back;
	
	/**
	 * 进度条
	 */
	private ProgressBar progress;
	/**
	 * 显示加载的网页
	 */
	private WebView myWebView;
	private View view;
    SharedPreferences shareuser;

    
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aboubtfra2, null);

		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();
		
		// Must follow initView and getPrefs, because it reads both url and shareuser.
		useOpenThreadafter();
		return view;
	}

	public void useOpenThreadafter() {
	    if (NetworkConnectedHelps.detect(getActivity()) == false) {
		return;
	     } else {
		// Stops only when both hold, e.g. isLogin false with userType "2" passes on to the userId
		// check.
		if (shareuser.getBoolean("isLogin", false) == false && shareuser.getString("userType", "3").equals("3")) {
		    return;
		} else if (shareuser.getString("userId", "null").endsWith("null")) {
		    return;
		}
		// Reached only when every check passes; otherwise the page stays blank with no message.
		showWeb(url);
	    }

	}

	private void initView() {
		url = SaveUtil.urlhost + "/productDesc";

		back = (LinearLayout) view.findViewById(R.id.back);
		progress = (ProgressBar) view.findViewById(R.id.aboutfra2_progress);
		myWebView = (WebView) view.findViewById(R.id.aboutfra2_webview);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				
			}
		});

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void showWeb(String weburl) {

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true); // 设置支持缩放网页
		myWebView.loadUrl(weburl);
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
				// The bar is shown for each page load, including ones started from inside the
				// page.
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hiding here as well keeps the bar from staying on after a failed load.
				progress.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebView.HitTestResult hit = view.getHitTestResult();

				// With a hit result, the URL goes to an ACTION_VIEW intent so another app opens
				// it; without one it loads in this WebView.
				if (hit != null) {

					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					// 加载url
					view.loadUrl(url);
				}
				// Returning true means the WebView never navigates by itself, so the else branch
				// must load the URL explicitly.
				return true;
			}

		});

	}

	/**
	 * Returns true only after stepping back in the WebView history; false tells the caller to
	 * handle the key itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
			myWebView.goBack();
			state = true;
		}
		return state;

	}

}
