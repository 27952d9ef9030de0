/*
 * Positive-button handler for the Wi-Fi root error dialog: after cancelling the dialog it starts
 * AppAddonView from the activity held by the owning listener.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;
import android.content.Intent;

class RootWifiClickListener implements DialogInterface.OnClickListener {
	final TrafficActionClickListener listener;

	RootWifiClickListener(TrafficActionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		Intent rootIntent = new Intent();
		rootIntent.setClass(listener.view, AppAddonView.class);
		listener.view.startActivity(rootIntent);
	}
}
