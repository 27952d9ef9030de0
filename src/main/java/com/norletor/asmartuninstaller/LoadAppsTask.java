package com.norletor.asmartuninstaller;

import android.os.AsyncTask;

/**
 * Loads the main screen's list from the database off the UI thread.
 */
class LoadAppsTask extends AsyncTask<String, Void, Void>
{
	final asmartuninstaller activity;

	LoadAppsTask(asmartuninstaller asu)
	{
		activity = asu;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		activity.loadApps();
		return null;
	}
}
