package com.norletor.asmartuninstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the system's PACKAGE_REMOVED (an update is not a removal): tells the lock service with
 * the pkgremoved broadcast and drops the removed apps from the database on a thread.
 */
public class UninstallBcReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
			return;
		Intent removed = new Intent("com.norletor.asmartuninstaller.pkgremoved");
		removed.putExtra("PkgName", intent.getData().getSchemeSpecificPart());
		context.sendBroadcast(removed);
		new UninstallReceiverThread(this, context).start();
	}
}
