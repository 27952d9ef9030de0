/*
 * Applies the choice picked in the filter dialog. Index 0 reloads every app through LoadAppsTask.
 * Any other index rebuilds the activity's app list from the database, keeping only apps tied to
 * the permission filter at that index: each stored row becomes an AppInfo with its icon blob
 * decoded back into a drawable, and apps found in the locked list are marked. The list is then
 * sorted ascending and the adapter refreshed. In every case the filter label is taken from the
 * chosen filter item.
 */
package com.norletor.asmartuninstaller;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.util.Collections;

import com.norletor.applocker.LockedApp;

class FilterClickListener implements DialogInterface.OnClickListener
{
	final asmartuninstaller activity;

	FilterClickListener(asmartuninstaller asu)
	{
		activity = asu;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.appDb.open();
		Cursor cur = null;
		
		if(which == 0)//load all
		{
			LoadAppsTask task = new LoadAppsTask(activity);
			task.execute(new String[0]);
		}
		else//load regarding certain permission
		{
			activity.beginFilter();
			
			// The dialog index is used directly on permissionFilters and later on filterItems, so
			// both lists must keep the same order as the dialog entries.
			String perm = (String) activity.permissionFilters.get(which);
			cur = activity.appDb.queryPermissionApps(perm, activity.showSystemApps);
			int pnIdx = cur.getColumnIndex("PNAME");
			
			//add the records
			activity.appList.clear();
			if(cur != null && cur.getCount() > 0)
			{
				do
				{
					String pkgName = cur.getString(pnIdx);
					activity.appDb.open();
					Cursor appcur = activity.appDb.queryAppByPackage(pkgName);
					int anIdx = appcur.getColumnIndex("APPNAME");
					int avcIdx = appcur.getColumnIndex("APPVERCODE");
					int aiIdx = appcur.getColumnIndex("APPINSTALL");
					int asIdx = appcur.getColumnIndex("APPSIZE");
					int iconIdx = appcur.getColumnIndex("APPICON");
					int avIdx = appcur.getColumnIndex("APPVER");
					int asiIdx = appcur.getColumnIndex("SYSIMG");
					
					// An AppInfo is built only when exactly one stored record exists for the
					// package; otherwise the package is skipped.
					if(appcur != null && appcur.getCount() == 1)
					{
						String appName = appcur.getString(anIdx);
						String appVer = appcur.getString(avIdx);
						int appVerCode = appcur.getInt(avcIdx);
						long appInstall = appcur.getLong(aiIdx);
						long appSize = appcur.getLong(asIdx);
						int sysImg = appcur.getInt(asiIdx);
						
						byte[] imgBlob = appcur.getBlob(iconIdx);
						Bitmap bm = BitmapFactory.decodeByteArray(imgBlob, 0,imgBlob.length);
						BitmapDrawable bd = new BitmapDrawable(bm);
						
						AppInfo tmp = new AppInfo(pkgName, bd, appName, appVer, appVerCode, appInstall, appSize, sysImg);
						//mark apps found in the locked list
						for(int i=0; i<activity.lockedApps.size(); i++)
						{
							if(((LockedApp) activity.lockedApps.get(i)).getPackageName().equals(pkgName))
							{
								tmp.setAutoStartEnabled(true);
								// The matched entry is removed from lockedApps, so each locked
								// entry marks at most one app and the shared list shrinks.
								activity.lockedApps.remove(i);
								break;
							}
						}
						activity.appList.add(tmp);
						tmp = null;
					}
					appcur.close();
					appcur = null;
				}
				while(cur.moveToNext());
				
				//sort
				activity.appComparator.setAscending(true);
				Collections.sort(activity.appList, activity.appComparator);
				
				// Set only when the query returned rows; an empty result leaves the list cleared
				// without setting this flag.
				activity.filterApplied = true;
			}
			
			cur.close();
			cur = null;
			activity.adapter.notifyDataSetChanged();
		}//end else
		
		String label = ((AppInfo) activity.filterItems.get(which)).getLabel();
		asmartuninstaller.setFilterLabel(activity, label);
	}

}
