/*
 * Handles messages for HelpWebView. Message 0 hides the window's indeterminate progress indicator,
 * and every message first drops any still-queued messages with the same code, so several
 * completions in a row act once.
 */
package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

class HelpWebViewHandler extends Handler {
    final HelpWebView helpView;

    HelpWebViewHandler(HelpWebView webViewContext) {
        helpView = webViewContext;
    }

    @Override 
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                removeMessages(0);
                helpView.setSupportProgressBarIndeterminateVisibility(false);
                break;
            default:
                removeMessages(msg.what);
                break;
        }
    }

}
