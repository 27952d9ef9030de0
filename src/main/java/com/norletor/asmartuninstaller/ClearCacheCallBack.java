package com.norletor.asmartuninstaller;

import android.content.pm.IPackageDataObserver;

/**
 * Called on a binder thread when one app's cache is cleared. It hands the outcome to its task.
 */
public class ClearCacheCallBack extends IPackageDataObserver.Stub {

	private ClearCacheTask task;

	public ClearCacheCallBack(ClearCacheTask task) {
		this.task = task;
	}

	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) {
		task.cleared = succeeded;
		task.done.countDown();
	}
}
