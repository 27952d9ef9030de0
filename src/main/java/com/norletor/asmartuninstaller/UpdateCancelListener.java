/*
 * Negative-button listener for the update dialog that only dismisses it; the owning runnable is
 * kept but unused.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener
{
	final UpdateDialogRunnable owner;

	UpdateCancelListener(UpdateDialogRunnable updr)
	{
		owner = updr;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

}
