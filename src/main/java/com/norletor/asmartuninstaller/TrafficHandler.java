package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Handles the traffic screen's messages on the handler's thread: 1 carries the loaded list, 2 says
 * the firewall took a change, 3 that it did not and the change was undone.
 */
class TrafficHandler extends Handler {

    final AppTrafficView view;

    TrafficHandler(AppTrafficView appTrafficView) {
        this.view = appTrafficView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                view.onTrafficLoaded((List) msg.obj);
                break;
            case 2:
            case 3:
                if (view.progressDialog != null) {
                    view.progressDialog.dismiss();
                }
                if (msg.what == 3) {
                    AppUtils.showToast(view, view.getResources().getString(R.string.firewallFailed));
                }
                view.refreshTraffic();
                break;
        }
    }

}
