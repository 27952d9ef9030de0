/*
 * Negative-button handler for the Wi-Fi root error dialog built by TrafficActionClickListener;
 * clicking just cancels that dialog with no other effect.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;

class CancelWifiClickListener implements DialogInterface.OnClickListener {
	final TrafficActionClickListener listener;

	CancelWifiClickListener(TrafficActionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
