/*
 * Loads the page named by the "url" extra into a WebView with JavaScript enabled and shows the
 * "title" extra in the title bar; the custom client keeps link navigation inside this WebView.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.view.TitleBar;
import com.dallelin.yunli.R;

public class WebActivity extends BaseActivity {
	
	private WebView		webview;
	private WebSettings setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webview = (WebView) findViewById(R.id.web_webview);
		webview.setWebViewClient(new Myclient());
		setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		LogUtils.d("url"+url);
		webview.loadUrl(url);
		titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(getIntent().getStringExtra("title"));
	}
	
	private class Myclient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.d("url"+url);
			view.loadUrl(url);
			return true;
		}
		
	}
}
