/*
 * Negative-button handler for the mobile-data root error dialog built by
 * TrafficActionClickListener; clicking simply cancels the dialog.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;

class Cancel3GClickListener implements DialogInterface.OnClickListener {
	final TrafficActionClickListener listener;

	Cancel3GClickListener(TrafficActionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
