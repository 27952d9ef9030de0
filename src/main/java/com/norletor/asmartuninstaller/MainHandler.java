/*
 * Passes every message it receives to the asmartuninstaller activity's onHandlerMessage, on the
 * looper this handler was created on.
 */
package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

public class MainHandler extends Handler {

    private asmartuninstaller activity;

    public MainHandler(asmartuninstaller act) {
        this.activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.onHandlerMessage(msg);
    }

}
