/*
 * Completes a Wi-Fi or mobile block toggle that TrafficActionClickListener has already saved. run
 * calls RootAccessHelper.requestRoot and, when it returns true, sends message 2 to the view's
 * handler. Otherwise it reverses the saved change in the matching preference file and in the list
 * entry, then sends message 3.
 */
package com.norletor.asmartuninstaller;

import android.content.SharedPreferences;

class PermissionToggleTask implements Runnable {

		final AppTrafficView view;
		private int position;
		private boolean enable;
		private int networkType;

		PermissionToggleTask(AppTrafficView trafficView, int position, boolean enable,
				int networkType) {
			this.view = trafficView;
			this.position = position;
			this.enable = enable;
			this.networkType = networkType;
		}

		@Override
		public void run() {
			boolean isUpdateSuccess = RootAccessHelper.requestRoot(view, true);
			if (isUpdateSuccess) {
				view.handler.sendEmptyMessage(2);
			} else {
				// networkType 0 means mobile and any other value means Wi-Fi. enable true means
				// the entry was just blocked, so removing the key and clearing the flag undoes
				// that block.
				if (networkType == 0) {
					SharedPreferences.Editor editor = view.mobilePrefs.edit();
					if (enable) {
						editor.remove(view.trafficList.get(position).getPackageName());
						view.trafficList.get(position).setMobileBlocked(false);
					} else {
						editor.putInt(view.trafficList.get(position).getPackageName(),
								    view.trafficList.get(position).getUid());
						view.trafficList.get(position).setMobileBlocked(true);
					}
					editor.commit();
				} else {
					SharedPreferences.Editor editor = view.wifiPrefs.edit();
					if (enable) {
						editor.remove(view.trafficList.get(position).getPackageName());
						view.trafficList.get(position).setWifiBlocked(false);
					} else {
						editor.putInt(view.trafficList.get(position).getPackageName(), 
								  view.trafficList.get(position).getUid());
						view.trafficList.get(position).setWifiBlocked(true);
					}
					editor.commit();
				}
				view.handler.sendEmptyMessage(3);
			}
		}
	}
