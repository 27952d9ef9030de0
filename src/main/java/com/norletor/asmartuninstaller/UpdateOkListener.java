/*
 * Opens the activity's update URL with an ACTION_VIEW intent; if the URL is null or no app can
 * handle it, a toast reports an internal error instead.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateOkListener implements DialogInterface.OnClickListener
{
	final UpdateDialogRunnable owner;

	UpdateOkListener(UpdateDialogRunnable updr)
	{
		owner = updr;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.activity.updateUrl));
			owner.activity.startActivity(intent);
		}
		catch(Exception e)
		{
			AppUtils.showToast(owner.activity, owner.activity.getResources().getString(R.string.internalError));
		}
		finally
		{
			// The dialog is dismissed whether or not the link opened.
			dialog.dismiss();
		}
	}
}
