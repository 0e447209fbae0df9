package com.melsalia.cscframework;

import android.os.Bundle;

import com.melsalia.cscframework.jsbridge.WebViewBaseActivity;

/**
 * Shows the web page given in the intent's "url" extra.
 */
public class GameBoxActivity extends WebViewBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView.loadUrlIntoView(getIntent().getStringExtra("url"));
	}
}
