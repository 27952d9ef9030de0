/*
 * Opens a help page chosen by the title in the extra_title extra, loading a bundled asset page or
 * a web search into a WebView. The asset folder follows the device language, and the back key
 * walks the WebView history before closing the activity.
 */
package com.norletor.asmartuninstaller;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Web page viewer for the help pages stored in the assets folder, or a web search.
 */
public class HelpWebView extends SherlockActivity {
	
	private WebView webView;
	private String title;
	public Handler handler = new HelpWebViewHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(AppUtils.getThemeResId(this));
		// The theme and the window feature must be set before super.onCreate and setContentView.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		title = this.getIntent().getStringExtra("extra_title");
		this.getSupportActionBar().setTitle(title);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_webview);
		setSupportProgressBarIndeterminateVisibility(true);

		webView = (WebView) findViewById(R.id.helpWebView);
		// The theme background shows through the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// Without a title nothing is loaded.
		if (title != null) {
			String url = null;
			// Chinese locales read assets from cn/ and all others from en/; a title matching
			// neither known string loads that folder itself.
			if (Locale.getDefault().getLanguage().equals("zh")) {
				url = "file:///android_asset/" + "cn/";
			} else {
				url = "file:///android_asset/" + "en/";
			}
			
			if (title.equals(getResources().getString(R.string.title_prefs_about))) {
				url += "help_about.html";
			} else if (title.equals(getResources().getString(R.string.helpRootTxt))) {
				// The root help title searches the web for "ROOT" plus the device model,
				// URL-encoded, so a model "X 2" gives q=ROOT+X+2; if encoding fails, the plain
				// search page set above stays.
				url = "http://www.google.com/";
				try {
					String str = "ROOT " + Build.MODEL;
					url = "http://www.google.com/search?q=" + URLEncoder.encode(str, "UTF-8");
				} catch (Exception e) {}
			}
			
			webView.setWebChromeClient(new HelpWebChromeClient(this));
			webView.setWebViewClient(new HelpWebViewClient(this));
			webView.loadUrl(url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back moves through the page history first and closes the activity only when
					// there is nothing to go back to.
					if (webView.canGoBack() == true) {
						webView.goBack();
					} else {
						finish();
					}
					return true;
			}
		}		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	finish();
	    	return true;
		default:
			return super.onOptionsItemSelected(item);
	    }		
	}
}
