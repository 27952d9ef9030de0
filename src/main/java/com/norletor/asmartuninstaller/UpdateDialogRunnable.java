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
			DialogBuilder db = new DialogBuilder(activity);
			db.setTitle(R.string.suAvlbTitle);
			db.setMessage(activity.updateContent+activity.updateNotes);
			db.setNegativeButton(R.string.updNoTxt, new UpdateCancelListener(this));
			db.setPositiveButton(R.string.updOkTxt, new UpdateOkListener(this));
			db.create().show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
