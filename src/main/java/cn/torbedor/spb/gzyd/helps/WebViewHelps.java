package cn.torbedor.spb.gzyd.helps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.torbedor.spb.gzyd.view.ProgressBar;

public class WebViewHelps {

	/**
	 * Posts postData (the "jsondata=" form body) to url in the WebView, shows progressBar while a
	 * page loads, keeps links inside the WebView and makes each loaded page the link that the
	 * screen shares (MyApplication.getUrlfen).
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void showWeb_to(final MyApplication application, Activity activity, final ProgressBar progressBar,
			WebView webView, String url, String postData) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				application.setUrlfen(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		application.setUrlfen(url);
		webView.postUrl(url, postData.getBytes());
	}
}
