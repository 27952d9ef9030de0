package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Hands TaskLoader's list to the task screen on the handler's thread.
 */
class TaskHandler extends Handler {

    final AppTaskView owner;

    TaskHandler(AppTaskView appTaskView) {
        this.owner = appTaskView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            owner.onTasksLoaded((List) msg.obj);
        }
    }

}
