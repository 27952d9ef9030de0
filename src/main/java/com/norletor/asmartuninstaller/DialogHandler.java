/*
 * Shows the activity's popup on a what-2 message, but only when the popup exists and reports
 * ready.
 */
package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

class DialogHandler extends Handler
{
	final asmartuninstaller activity;
	
	DialogHandler(asmartuninstaller asu)
	{
		super();
		activity = asu;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		switch(msg.what)
		{
		case 2:
			if(activity.popup!=null && activity.popup.isReady())
				activity.popup.show();
			break;
		}
		// Removes any queued messages with the same what, so repeated requests collapse into this
		// one.
		removeMessages(msg.what);
	}

}
