package com.norletor.asmartuninstaller;

import android.content.DialogInterface;

/**
 * OK of the task screen's skipped-tasks warning: closes it.
 */
class SkippedTasksOkListener implements DialogInterface.OnClickListener
{
	final AppTaskView view;

	SkippedTasksOkListener(AppTaskView v)
	{
		view = v;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
