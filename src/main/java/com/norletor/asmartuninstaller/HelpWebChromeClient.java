/*
 * Watches page load progress for HelpWebView; when it reaches 100, it posts message 0 to the
 * view's handler after 500 ms, and the handler then hides the progress indicator.
 */
package com.norletor.asmartuninstaller;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpWebChromeClient extends WebChromeClient {
    final HelpWebView helpView;

    HelpWebChromeClient(HelpWebView webViewContext) {
        helpView = webViewContext;
    }
    
    @Override
    public void onProgressChanged(WebView view, int progress) {
          if(progress == 100) {
              helpView.handler.sendEmptyMessageDelayed(0, 500);
          }
      }
}
