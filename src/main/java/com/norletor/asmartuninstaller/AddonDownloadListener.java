/*
 * Closes the dialog, then opens the download address of the add-on at a stored list position with
 * whatever app handles ACTION_VIEW for that URI.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of an add-on's update log: opens the add-on's download address.
 */
class AddonDownloadListener implements DialogInterface.OnClickListener
{
	final AppAddonView view;
	private final int position;

	AddonDownloadListener(AppAddonView v, int pos)
	{
		view = v;
		position = pos;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// The position is looked up at click time, so it indexes addonList as the list is then.
		String url = ((AddonItem) view.addonList.get(position)).getDownloadUrl();
		view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
