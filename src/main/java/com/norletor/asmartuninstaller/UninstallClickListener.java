package com.norletor.asmartuninstaller;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

/**
 * confirm listener for the selected app.
 * in cache mode it starts a ClearCacheTask for the app, otherwise (newer than API 14)
 * it opens the app's details screen and shows a hint to disable it there.
 */
class UninstallClickListener implements DialogInterface.OnClickListener
{
	final asmartuninstaller activity;
	private final int position;
	
	UninstallClickListener(asmartuninstaller asu, int pos)
	{
		activity = asu;
		position = pos;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		if(activity.clearCacheMode)
		{
			ClearCacheTask clearcache = new ClearCacheTask(activity);
			String[] param = new String[]{((AppInfo) activity.appList.get(position)).getPackageName(),
					((AppInfo) activity.appList.get(position)).getLabel()};
			clearcache.execute(param);
		}
		else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			try
			{
				activity.pendingPosition = position;
				AppUtils.openAppSettings
				(
						activity,
						((AppInfo) activity.appList.get(position)).getPackageName()
				);

				Toast.makeText(activity, R.string.tapDisableTxt, Toast.LENGTH_SHORT).show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
