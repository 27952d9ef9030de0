package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * goes through all apps installed on the device and saves their information into the local database
 * @see {@link AppDatabase}
 */
public class AppScanner implements Runnable
{
	private asmartuninstaller activity = null;
	private Handler handler = null;
	private AppDatabase db = null;
	private Context context = null;
	
	public AppScanner(MessageHandler h, asmartuninstaller a, Context c)
	{
		handler = h;
		activity = a;
		context = c;
	}

	/**
	 * to find permitted components of a certain app
	 * @param pm
	 * @param packageName
	 * @return list of permitted components
	 */
	private List findPermittedPackages(PackageManager pm, String packageName)
	{

		List perms = new ArrayList();
		List retList = new ArrayList();
		
		Iterator it = activity.permissionGroups.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			perms = (List)entry.getValue();
			String foundPkgName = (String)entry.getKey();
			for(int i=0; i<perms.size(); ++i)
			{
				int result = pm.checkPermission((String)perms.get(i), packageName);
				if(result ==  PackageManager.PERMISSION_GRANTED)
				{
					retList.add(foundPkgName);
					break;
				}
			}
		}
		
		return retList;
	}
	
	/**
	 * @see Runnable
	 * go through all packages installed on the device and save them into local database.
	 * progress messages are only sent while the activity is not destroyed.
	 * on failure a message with total -1 is sent before the final message.
	 */
	@Override
	public void run() 
	{
		Message timeoutmsg = Message.obtain();
		int total = 0;
		boolean removeStale = false;
		PackageManager pm = null;
		try
		{
			//initial setup
			db = new AppDatabase(context);
			db.open();
			
			pm = activity.getPackageManager();
			List<PackageInfo> pkgs = pm.getInstalledPackages(0);
			total = pkgs.size();
			for(int i=1; i<=total; ++i)
			{
				PackageInfo pi = pkgs.get(i-1);
				if(!activity.destroyed)
				{
					Message msg = Message.obtain();
					msg.what = 2;
					Bundle data = new Bundle();
					data.putInt("current", i);
					data.putInt("total", total);
					msg.obj = data;
					handler.sendMessage(msg);
				}
				
				//get necessary information for an AppInfo object
				boolean isSystem = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? false : true);
				if(activity.showSystemApps && !isSystem || !activity.showSystemApps && isSystem || 
						activity.showSystemApps && pi.packageName.equals("android") )
				{
					continue; //skip packages outside the selected category
				}
				String pn = pi.packageName;
				String appName = pi.applicationInfo.loadLabel(pm).toString();
				String appVersion = pi.versionName == null? "unknown":pi.versionName;
				int appVerCode = pi.versionCode;
				long appInstall = 0;
				long appSize = 0;
				Drawable icon = null;

				ApplicationInfo pkgInfo = null;
				try 
				{
					pkgInfo = pm.getApplicationInfo(pn, 0);
					String sourceApk = pkgInfo.sourceDir;
					File apk = new File(sourceApk);
					appInstall = apk.lastModified();
					appSize = apk.length();
				} 
				catch (NameNotFoundException e) 
				{
					e.printStackTrace();
				}
				
				icon = pi.applicationInfo.loadIcon(pm);
				AppInfo currApp = new AppInfo(pn, icon, appName, appVersion, appVerCode, appInstall, appSize, isSystem ? 1 : 0);
				currApp.setChecked(pi.applicationInfo.enabled);
				List<String> perms = findPermittedPackages(pm, pn);
				currApp.setComponents(perms);
				currApp.setAutoStartEnabled(db.countHidden(pn) > 0); // the lock mark, as loadApps sets it
				
				if(!activity.destroyed && currApp.isChecked())
				{
					Message msg1 = Message.obtain();
					msg1.what = 3;
					msg1.obj = currApp;
					handler.sendMessage(msg1);
				}

				db.saveApp(currApp);
				
				if(!currApp.isChecked())
				{
					db.addIgnored(pn);
				}
			}
			//stored apps are only checked against the installed ones once the activity is destroyed
			if(activity.destroyed)
			{
				removeStale = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			db.close();
			Bundle failParams = new Bundle();
			failParams.putInt("total", -1);
			Message failMsg = Message.obtain();
			failMsg.what = 1;
			failMsg.obj = failParams;
			handler.sendMessage(failMsg);
		}
		
		if(removeStale)
		{
			Cursor cur = null;
			try
			{
				//remove stored apps which are no longer installed
				cur = db.queryAllApps();
				int pnIdx = cur.getColumnIndex("PNAME");
				if(cur != null && cur.getCount() >0)
				{
					do
					{
						String packName = cur.getString(pnIdx);
						try 
						{
							pm.getApplicationInfo(packName,0);
						} 
						catch (NameNotFoundException e) 
						{
							db.deleteApp(packName);
							db.deletePermissions(packName);
						}
					}
					while(cur.moveToNext());
				}
			}
			catch(Exception e)
			{
			}
			finally
			{
				if(cur != null)
					cur.close();
			}
		}

		db.close();
		
		Message msg = Message.obtain();
		msg.what = 1;
		Bundle params = new Bundle();
		params.putInt("total", total);
		msg.obj = params;
		handler.sendMessage(msg);
	}

}
