package com.norletor.asmartuninstaller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Item dialog of a user app on the main screen. Index 0 starts the system's uninstaller, index 1
 * opens the app's details screen.
 */
class AppActionClickListener implements DialogInterface.OnClickListener
{
	final asmartuninstaller activity;
	private final int position;

	AppActionClickListener(asmartuninstaller asu, int pos)
	{
		activity = asu;
		position = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		String pkgName = ((AppInfo) activity.appList.get(position)).getPackageName();
		switch(which)
		{
		case 0:
			// onResume checks on return whether the app is gone.
			activity.pendingPosition = position;
			activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkgName, null)));
			break;
		case 1:
			AppUtils.openAppSettings(activity, pkgName);
			break;
		}
	}
}
