/*
 * Dialog button listener that only dismisses the dialog; the stored activity is not used by the
 * click.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{
	final asmartuninstaller activity;

	DismissListener(asmartuninstaller asu)
	{
		activity = asu;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

}
