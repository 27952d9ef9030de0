/*
 * Builds the list of network-capable apps with their traffic counters and block flags, then hands
 * it to the view's handler. run reads each row of view.monitor's app cursor and decodes the stored
 * icon. It keeps only apps that have a UID and whose INTERNET permission is not denied, and it
 * skips later rows whose UID is already listed. It then marks each entry as Wi-Fi or mobile
 * blocked from two preference files and posts the list as message 1. done becomes true once run
 * ends, even if it throws.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AppListLoader implements Runnable {

		final AppTrafficView view;
		/**
		 * Set in the finally block, so it turns true after the cursor is closed whether or not run
		 * completed normally.
		 */
		boolean done = false;

		
		AppListLoader(AppTrafficView view) {
			this.view = view;
		}
		
		@Override
		public void run() {
			Cursor c = null;
			try {
				// Load the registered apps.
				List<AppTrafficInfo> packs = new ArrayList<AppTrafficInfo>();
				
				c = view.monitor.queryAllApps();
				int pnamepos = c.getColumnIndex("PNAME");
				int namepos = c.getColumnIndex("APPNAME");
				int iconpos = c.getColumnIndex("APPICON");

				if (c != null && c.getCount() > 0) {
					do {
						String pname = c.getString(pnamepos);
						String appname = c.getString(namepos);
						
						byte[] imageBytes = c.getBlob(iconpos);
						Bitmap imagebmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						BitmapDrawable appIcon = new BitmapDrawable(imagebmp);
						
						int appUid = view.getUidForPackage(pname);
						// Apps with no UID, or whose INTERNET permission check is denied, are
						// left out.
						if ((appUid != -1) && (view.getPackageManager().checkPermission("android.permission.INTERNET", pname) != PackageManager.PERMISSION_DENIED)) {
							long total = 0L;
							long upload = TrafficStats.getUidTxBytes(appUid);
							long download = TrafficStats.getUidRxBytes(appUid);
							// Both counters drop to zero if either one is
							// TrafficStats.UNSUPPORTED. Otherwise total is their sum, e.g. 1200
							// bytes up and 800 down give 2000.
							if (upload == TrafficStats.UNSUPPORTED
									|| download == TrafficStats.UNSUPPORTED) {
								upload = 0L;
								download = 0L;
								total = 0L;
							} else {
								total = upload + download;
							}
							
					        boolean addToList = true;
					        // A linear scan by UID makes apps that share a UID appear once, and
					        // the first cursor row for that UID wins.
					        for (int k = 0; k < packs.size(); k++) {
					            if (packs.get(k).getUid() == appUid) {
					                addToList = false;
					                break;
					            } else {
					            	addToList = true;
					            }
					        }
					        
							if (addToList) {
								packs.add(new AppTrafficInfo(pname, appIcon, appname, total,
								upload, download, appUid));
							}
						}
					} while (c.moveToNext());
				}

				// Read the Wi-Fi and 3G block preferences
				view.wifiPrefs = view.getSharedPreferences("AppWallWifiPrefs",
						Context.MODE_PRIVATE);
				view.mobilePrefs = view.getSharedPreferences("AppWall3GPrefs",
						Context.MODE_PRIVATE);

				Map<String, ?> wifiKeys = view.wifiPrefs.getAll();
				Map<String, ?> mobileKeys = view.mobilePrefs.getAll();

				// Match saved settings against current installed apps
				for (int i = 0; i < packs.size(); i++) {
					AppTrafficInfo item = packs.get(i);
					// Only the presence of the package-name key matters here; the stored value is
					// ignored.
					if (wifiKeys.get(item.getPackageName()) == null) {
						item.setWifiBlocked(false);
					} else {
						item.setWifiBlocked(true);
					}
					if (mobileKeys.get(item.getPackageName()) == null) {
						item.setMobileBlocked(false);
					} else {
						item.setMobileBlocked(true);
					}
				}	

				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = packs;
				view.handler.sendMessage(msg);
			} finally {
				if (c != null)
					c.close();
				done = true;
			}
		}
	}
