/*
 * Shows the update dialog on the UI thread, with the update content and notes joined as its
 * message, a cancel button that dismisses it and an OK button that opens the update link.
 */
package com.norletor.asmartuninstaller;

class UpdateDialogRunnable implements Runnable
{
	final asmartuninstaller activity;
	
	UpdateDialogRunnable(asmartuninstaller asu)
	{
		activity = asu;
	}
	
	@Override
	public void run()
	{
		try
		{
			DialogBuilder builder = new DialogBuilder(activity);
			builder.setTitle(R.string.suAvlbTitle);
			builder.setMessage(activity.updateContent+activity.updateNotes);
			builder.setNegativeButton(R.string.updNoTxt, new UpdateCancelListener(this));
			builder.setPositiveButton(R.string.updOkTxt, new UpdateOkListener(this));
			builder.create().show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
