package com.norletor.asmartuninstaller;

import android.content.DialogInterface;

/**
 * OK of the task screen's skipped-tasks warning made by DialogBuilder (below API 14): closes it.
 */
class LegacySkippedTasksOkListener implements DialogInterface.OnClickListener
{
	final AppTaskView view;

	LegacySkippedTasksOkListener(AppTaskView v)
	{
		view = v;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
