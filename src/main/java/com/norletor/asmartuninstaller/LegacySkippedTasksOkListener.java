package com.norletor.asmartuninstaller;

/**
 * OK of the task screen's skipped-tasks warning made by DialogBuilder (below API 14): closes it,
 * as SkippedTasksOkListener does.
 */
class LegacySkippedTasksOkListener extends SkippedTasksOkListener
{
	LegacySkippedTasksOkListener(AppTaskView v)
	{
		super(v);
	}
}
