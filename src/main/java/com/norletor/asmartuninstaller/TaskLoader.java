package com.norletor.asmartuninstaller;

import android.app.ActivityManager;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a ScoreItem for each running app process on a background thread and posts the list as
 * message 1. done is set on exit even if an exception escapes.
 */
class TaskLoader implements Runnable {

	final AppTaskView view;
	boolean done = false;

	TaskLoader(AppTaskView view) {
		this.view = view;
	}

	@Override
	public void run() {
		done = false;
		try {
			List tasks = new ArrayList();
			List<ActivityManager.RunningAppProcessInfo> processes = view.activityManager.getRunningAppProcesses();
			for (int i = 0; i < processes.size(); i++) {
				ScoreItem task = view.buildTaskInfo(processes.get(i));
				if (task != null) {
					tasks.add(task);
				}
			}
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = tasks;
			view.handler.sendMessage(msg);
		} finally {
			done = true;
		}
	}
}
