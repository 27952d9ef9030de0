/*
 * Receives package size results one app at a time for AppCacheView. Each result increments the
 * view's statsCount. A result with a positive cache size becomes a CacheEntry posted as message 1,
 * and once statsCount reaches appList's size, message 3 tells the view that every result is in.
 */
package com.norletor.asmartuninstaller;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Message;

public class GetPkgCacheSizeCallBack extends IPackageStatsObserver.Stub {
	
	private PackageManager packageManager;
	private AppCacheView cacheView;
	
	public GetPkgCacheSizeCallBack(AppCacheView cacheView) {
		this.cacheView = cacheView;
		this.packageManager = this.cacheView.getPackageManager();
	}
	
	@Override
	public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
		//Count this result; if it succeeded with a non-empty cache,
		//wrap it in a CacheEntry and post it to the view's handler
		++(cacheView.statsCount);
		if (succeeded && stats.cacheSize > 0) {
			ApplicationInfo appInfo = null;
			try {
				appInfo = packageManager.getApplicationInfo(stats.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// The completion check is repeated before this early return, so a failed lookup on
				// the last result still sends message 3.
				if (cacheView.statsCount == cacheView.appList.size()) {
					this.cacheView.handler.sendEmptyMessage(3);
				}
				return;
			}

			CacheEntry entry = new CacheEntry(stats.packageName,
					(String) appInfo.loadLabel(packageManager),
					appInfo.loadIcon(packageManager),
					stats.dataSize, 
					stats.cacheSize);

			final Message message = Message.obtain();
			message.what = 1;
			message.obj = entry;
			this.cacheView.handler.sendMessage(message);
		}
		
		//All results have been received
		if (cacheView.statsCount == cacheView.appList.size()) {
			this.cacheView.handler.sendEmptyMessage(3);
		}
	}
}
