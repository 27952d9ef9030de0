/*
 * Web view client for the help view that overrides only onReceivedError, leaving other page events
 * to the WebViewClient defaults.
 */
package com.norletor.asmartuninstaller;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient
{
	final HelpWebView helpView;
	
	HelpWebViewClient(HelpWebView hv)
	{
		super();
		helpView = hv;
	}

	/**
	 * page load errors are ignored
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
	}
	
}
