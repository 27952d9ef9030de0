/*
 * Handles the choice made in an app's action list, where position names the entry in
 * view.trafficList. Choices 0 and 1 toggle mobile or Wi-Fi blocking. On a rooted device the
 * preference and the list flag change at once, a non-cancelable spinner is stored in
 * view.progressDialog, and a PermissionToggleTask on a new thread finishes or reverses the change.
 * Otherwise an error dialog offers to open AppAddonView. Choice 2 opens AppPermissionView and
 * choice 3 opens the system app details screen.
 */
package com.norletor.asmartuninstaller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class TrafficActionClickListener implements DialogInterface.OnClickListener {

	final AppTrafficView view;
	private final int position;
	
	TrafficActionClickListener(AppTrafficView view, int position) {
		this.view = view;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int item) {
        int iconId = R.drawable.action_permission_holo_dark;
        // Only Theme_Sherlock counts as dark. It picks the dark permission icon for the error
        // dialog, and any other theme gets the light one.
        boolean isDarkTheme = view.themeId == R.style.Theme_Sherlock ? true : false;
        switch (item) {
			case 0:
				if (RootUtils.isRooted()) {
					SharedPreferences.Editor editor = view.mobilePrefs.edit();
					// Ends up true when this click blocks the app and false when it unblocks it.
					// PermissionToggleTask reads it to know which way to undo the change.
					boolean changeBlock = true;
					if (view.trafficList.get(position).isMobileBlocked()) {
						editor.remove(view.trafficList.get(position).getPackageName());
						view.trafficList.get(position).setMobileBlocked(
								false);
						changeBlock = false;
					} else {
						 // The blocked state is stored as a mobilePrefs key equal to the package
						 // name, with the UID as its value.
						 editor.putInt(view.trafficList.get(position).getPackageName(),
								    view.trafficList.get(position).getUid());
						 view.trafficList.get(position).setMobileBlocked(true);
					}
					editor.commit();
					view.progressDialog = new ProgressDialog(
							view);
					view.progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					view.progressDialog
							.setMessage(view.getResources().getString(R.string.loadingWait));
					view.progressDialog.setCancelable(false);
					view.progressDialog.show();

					// Network type 0 makes the task work on mobilePrefs.
					PermissionToggleTask toggle = new PermissionToggleTask(
							view, position, changeBlock, 0);
					Thread t = new Thread(toggle);
					t.start();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(view);
					builder.setIcon(isDarkTheme == false ? R.drawable.action_permission_holo_light : iconId);
					builder.setTitle(view.getResources().getString(R.string.errorTitle));
					builder.setMessage(view.getResources().getString(R.string.disableError));

					// Both buttons get this listener, and each one cancels the dialog before doing
					// anything else.
					builder.setPositiveButton(view.getResources().getString(R.string.rootPhone),
							new Root3GClickListener(this));
					builder.setNegativeButton(view.getResources().getString(R.string.Cancel),
							new Cancel3GClickListener(this));
					builder.show();
				}
				break;
			case 1:
				if (RootUtils.isRooted()) {
					SharedPreferences.Editor editor = view.wifiPrefs.edit();
					boolean changeBlock = true;
					if (view.trafficList.get(position).isWifiBlocked()) {
						editor.remove(view.trafficList.get(position).getPackageName());
						view.trafficList.get(position).setWifiBlocked(
								false);
						changeBlock = false;
					} else {
						editor.putInt(view.trafficList.get(position).getPackageName(), 
								  view.trafficList.get(position).getUid());
						view.trafficList.get(position).setWifiBlocked(true);
					}
					editor.commit();
					view.progressDialog = new ProgressDialog(
							view);
					view.progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					view.progressDialog
							.setMessage(view.getResources().getString(R.string.loadingWait));
					view.progressDialog.setCancelable(false);
					view.progressDialog.show();

					// Network type 1 makes the task work on wifiPrefs.
					PermissionToggleTask toggle = new PermissionToggleTask(
							view, position, changeBlock, 1);
					Thread t2 = new Thread(toggle);
					t2.start();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(view);
					builder.setIcon(isDarkTheme == false ? R.drawable.action_permission_holo_light : iconId);
					builder.setTitle(view.getResources().getString(R.string.errorTitle));
					builder.setMessage(view.getResources().getString(R.string.disableError));

					builder.setPositiveButton(view.getResources().getString(R.string.rootPhone),
							new RootWifiClickListener(this));
					builder.setNegativeButton(view.getResources().getString(R.string.Cancel),
							new CancelWifiClickListener(this));

					builder.show();
				}
				break;
			case 2:
				Intent permIntent = new Intent();
				permIntent.setClass(view, AppPermissionView.class);
				// AppPermissionView receives the package name and the app name under these extra
				// keys.
				permIntent.putExtra("com.norletor.asmartuninstaller.pkgName", 
						view.trafficList.get(position).getPackageName());
				permIntent.putExtra("com.norletor.asmartuninstaller.appName", 
						view.trafficList.get(position).getAppName());
				view.startActivity(permIntent);
				break;
			case 3:
				// Any exception from starting the settings screen is printed, and the click is
				// otherwise ignored.
				try {
					AppUtils.openAppSettings(view, view.trafficList.get(position).getPackageName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
