/*
 * Runs the activity's loadApps as a Runnable, printing any exception so it does not escape run.
 */
package com.norletor.asmartuninstaller;

class LoadRunnable implements Runnable
{
	final asmartuninstaller activity;
	LoadRunnable(asmartuninstaller asu)
	{
		activity = asu;
	}
	
	@Override
	public void run()
	{
		try
		{
			activity.loadApps();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
