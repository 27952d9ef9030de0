package com.norletor.asmartuninstaller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norletor.applocker.AppLockerPwdView;

/**
 * Item dialog of a user app on the main screen. Index 0 starts the system's uninstaller, index 1
 * opens the app's details screen, index 2 locks or unlocks the app.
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
		case 2:
			AppInfo app = (AppInfo) activity.appList.get(position);
			Intent pin = new Intent(activity, AppLockerPwdView.class);
			if (app.isAutoStartEnabled())
			{
				// The PIN screen removes the lock; the service's reply 9 clears the mark.
				pin.putExtra("com.norletor.applocker.viewtype", 1);
				pin.putExtra("com.norletor.applocker.pkgname", pkgName);
				pin.putExtra("com.norletor.applocker.appname", app.getLabel());
				activity.startActivity(pin);
			}
			else if (!activity.appDb.hasPrefSetting())
			{
				// No password yet: create one first, on a screen that shows this app.
				pin.putExtra("com.norletor.applocker.viewtype", 2);
				pin.putExtra("com.norletor.applocker.pkgname", activity.getPackageName());
				pin.putExtra("com.norletor.applocker.appname", activity.getString(R.string.app_name));
				activity.startActivity(pin);
			}
			else
			{
				activity.appDb.addHidden(pkgName, app.getLabel());
				activity.sendToLockService(1, pkgName, app.getLabel());
				app.setAutoStartEnabled(true);
				activity.adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
