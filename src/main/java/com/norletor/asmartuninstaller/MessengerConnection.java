/*
 * Keeps the activity's service Messenger in step with the bound service: on connect it wraps the
 * binder and sends a what-4 message whose replyTo is the activity's reply Messenger; on disconnect
 * it clears the reference.
 */
package com.norletor.asmartuninstaller;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * service connection for Messenger
 */
class MessengerConnection implements ServiceConnection
{
	final asmartuninstaller activity;

	MessengerConnection(asmartuninstaller asu)
	{
		activity = asu;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.serviceMessenger = new Messenger(service);
		try
		{
			Message msg = Message.obtain(null, 4);
			msg.replyTo = activity.replyMessenger;
			activity.serviceMessenger.send(msg);
		}
		catch(RemoteException e)
		{
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Cleared so other code can tell the service is gone with a null check.
		activity.serviceMessenger = null;
	}
	
}
