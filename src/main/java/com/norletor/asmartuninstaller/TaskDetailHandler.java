/*
 * Carries out a choice on the task detail view: what 1 calls restartPackage on the view's package,
 * and what 2 opens that package's settings screen; both then close the view.
 */
package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

class TaskDetailHandler extends Handler
{
	final TaskDetailView detailView;
	
	TaskDetailHandler(TaskDetailView tdv)
	{
		super();
		detailView = tdv;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			detailView.activityManager.restartPackage(detailView.packageName);
			detailView.finish();
			break;
		case 2:
			AppUtils.openAppSettings(detailView, detailView.packageName);
			detailView.finish();
			break;
		}
	}
	
}
