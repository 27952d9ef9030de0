package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Handles the auto-start screen's messages on the handler's thread: 1 carries the scanned list, 2
 * says a toggle is done and 3 is the toggle's 10-second guard.
 */
class AutoStartsHandler extends Handler {

    final AppAutoStartsView owner;

    AutoStartsHandler(AppAutoStartsView appAutoStartsView) {
        this.owner = appAutoStartsView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                owner.onScanned((List) msg.obj);
                break;
            case 2:
            case 3:
                if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                    owner.progressDialog.dismiss();
                }
                owner.scan();
                break;
        }
    }

}
