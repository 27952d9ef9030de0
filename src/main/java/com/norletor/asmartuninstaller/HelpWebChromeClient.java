package com.norletor.asmartuninstaller;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpWebChromeClient extends WebChromeClient {
    final HelpWebView webView;

    HelpWebChromeClient(HelpWebView webViewContext) {
        webView = webViewContext;
    }
    
    @Override
    public void onProgressChanged(WebView view, int progress) {
          if(progress == 100) {
              webView.handler.sendEmptyMessageDelayed(0, 500);
          }
      }
}
