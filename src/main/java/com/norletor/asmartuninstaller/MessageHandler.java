/*
 * Routes scan messages to the activity: progress and per-app results reach it only while it is not
 * destroyed, while the finish message is always passed on.
 */
package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler
{
	private asmartuninstaller activity = null;
	
	public MessageHandler(asmartuninstaller a)
	{
		activity = a;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == 2) // scan progress
		{
			// Older queued progress updates are dropped, since only the latest count is shown.
			removeMessages(2);
			if(!activity.destroyed)
			{
				activity.showProgress(msg.obj);
			}
		}
		else if(msg.what == 3) // one app scanned
		{
			if(!activity.destroyed)
			{
				activity.addScannedApp(msg.obj);
			}
		}
		else if(msg.what == 1) // scan finished
		{
			activity.onScanFinished(msg.obj);
			removeMessages(1);
		}
	}

}
