/*
 * Runs AppListSync.sync with the given context and false off the calling thread; the stored
 * receiver is not used in run.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;

class UninstallReceiverThread extends Thread
{
	final UninstallBcReceiver receiver;
	private final Context context;
	
	UninstallReceiverThread(UninstallBcReceiver ur, Context ctx)
	{
		super();
		receiver = ur;
		context = ctx;
	}
	
	@Override
	public void run()
	{
		AppListSync.sync(context, false);
	}
}
