/*
 * Receives the completion callback for a cache clear and posts message 2 to AppCacheView's handler
 * one second later, whether or not the clear succeeded.
 */
package com.norletor.asmartuninstaller;

import android.content.pm.IPackageDataObserver;

public class FreeSystemCacheCallBack extends IPackageDataObserver.Stub {
	
	private AppCacheView cacheView;
	
	public FreeSystemCacheCallBack(AppCacheView cacheView) {
		this.cacheView = cacheView;
	}
			
	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) {
		//notify the view's handler after a short delay
		this.cacheView.handler.sendEmptyMessageDelayed(2, 1000);
	}
}
