package com.norletor.asmartuninstaller;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Clears one app's cache through the package manager's hidden deleteApplicationCacheFiles, reached
 * by reflection. Params: the package name and the app's label.
 */
class ClearCacheTask extends AsyncTask<String, Void, Boolean>
{
	final asmartuninstaller activity;
	private String label;
	final CountDownLatch done = new CountDownLatch(1);
	boolean cleared = false;

	ClearCacheTask(asmartuninstaller asu)
	{
		activity = asu;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		label = params[1];
		try
		{
			Method method = PackageManager.class.getDeclaredMethod("deleteApplicationCacheFiles",
					String.class, IPackageDataObserver.class);
			method.setAccessible(true);
			method.invoke(activity.getPackageManager(), params[0], new ClearCacheCallBack(this));
			// The answer comes on a binder thread.
			return done.await(10, TimeUnit.SECONDS) && cleared;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		AppUtils.showToast(activity, activity.getString(result ? R.string.cacheCleared : R.string.cacheClearFailed, label));
	}
}
