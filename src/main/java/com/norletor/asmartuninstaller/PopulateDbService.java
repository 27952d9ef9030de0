/*
 * Runs off the UI thread and scans every installed package into the database while reporting to
 * the main view through the handler. For each package it sends a progress message (what 2) unless
 * an audit is running. It then builds an AppInfo from the package data, the size and modification
 * time of the APK file, and the granted permission groups, and inserts it. Non-system apps also go
 * into the main view's list when no audit runs. During an audit, a second pass removes database
 * rows for packages that are no longer installed. Each path ends with a what 1 message whose
 * Bundle holds "total".
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class PopulateDbService implements Runnable {
	
	private Handler m_handler;
	private asmartuninstaller m_mainView;
	private Context m_ctx;
	/**
	 * A private DBAdapter opened in run and closed on each exit path.
	 */
	private DBAdapter m_appDatabase = null;
	
	public PopulateDbService(PopulateDbHandler dbHandler, 
			asmartuninstaller mainView, Context context) 
	{
		m_handler = dbHandler;
		m_mainView = mainView;
		m_ctx = context;
	}
	
	@Override
	public void run() 
	{
		int m_sysImg;
		int totalApp = 0;
		String m_appName;
		String m_pkgName;
		String m_appVersion;
		int m_appVersionCode;
		Drawable m_icon;
		long m_appSize;
		long m_appInstallDate;
		Message message;
		PackageManager pm;
		try
		{
			m_appDatabase = new DBAdapter(m_ctx);
			m_appDatabase.openDB();
		
			pm = m_mainView.getPackageManager();
		
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (int index = 0; index < packs.size(); index++) 
			{
				PackageInfo p = packs.get(index);
				
				/*Report progress only when no audit is running*/
			    if (m_mainView.m_AuditInProgress != true)
			    {
			    	/*Update the progress bar (2 = progress)*/
					Message msg = Message.obtain();
					msg.what = 2;
					
					Bundle progress = new Bundle();
					// The bundle carries only the package count; the handler gets one such message
					// per package and works out the progress itself.
					progress.putInt("total", packs.size());
					msg.obj = progress;
					
					m_handler.sendMessage(msg);
			    }

				// FLAG_SYSTEM set in applicationInfo marks a package from the system image; its
				// sys flag is stored as 1.
				if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					m_sysImg = 1;
				else
					m_sysImg = 0;
				
				/*Package Name*/
				m_pkgName = p.packageName;
					
				m_appName = p.applicationInfo.loadLabel(pm).toString();
					
				if (p.versionName == null) {
					// APPVER is declared not null, so a missing versionName is stored as
					// "unknown".
					m_appVersion = "unknown";
				} else {
					m_appVersion = p.versionName;
				}
				m_appVersionCode = p.versionCode;
				// Size and date stay 0 if the package lookup fails; File.lastModified and length
				// also return 0 when the file cannot be read.
				m_appSize = 0;
				m_appInstallDate = 0;
				try 
				{
					ApplicationInfo appInfo = pm.getApplicationInfo(m_pkgName,
							0);
	
					String appFile = null;
					appFile = appInfo.sourceDir;
	
					File fFile = new File(appFile);
					// Install Date of the application
					m_appInstallDate = fFile.lastModified();
					// Size of the application.apk
					m_appSize = fFile.length();
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
					e.printStackTrace();
				}
				m_icon = p.applicationInfo.loadIcon(pm);
	
				// AppInfo.appInfo interface for all DB
				// operations
				AppInfo newAppInfo = new AppInfo(m_pkgName, m_icon, m_appName,
						m_appVersion, m_appVersionCode, m_appInstallDate,
						m_appSize, m_sysImg);
	
				/* Set permission */
				newAppInfo.setM_perm(getAppPermissions(pm, m_pkgName));
				
				// Only user apps scanned while no audit runs are added to the list and counted, so
				// "total" never includes system apps.
				if (m_mainView.m_AuditInProgress != true
						&& m_sysImg == 0) 
				{
					/*No application should be here if Audit in progress.
					 * If Audit is not in progress then populate list view*/
					m_mainView.m_appInfo.add(newAppInfo);
					totalApp++;
				} 
				
				/*Update the DB*/
				m_appDatabase.insertPkgItem(newAppInfo);
			}
		} catch (Exception ee) 
		{
			ee.printStackTrace();
			// On any failure the database is closed and the UI still receives a what 1 message
			// with total 0, so it is never left waiting.
			m_appDatabase.close();
			
			/*Report failure to the UI thread (1 = done)*/
			message = Message.obtain();
			Bundle failResult = new Bundle();
			failResult.putInt("total", 0);
			message.what = 1;
			message.obj = failResult;
			m_handler.sendMessage(message);
			return;
		}
		
		if (m_mainView.m_AuditInProgress == true)
		{
			try
			{
				/*Remove apps that are no longer installed from the DB.*/
				Cursor result = m_appDatabase.allAppsInDb();
				int pkgNameColumn = result.getColumnIndex(DBAdapter.KEY_PKGNAME);	
					
				if ((result != null) && (result.getCount() > 0))
				{
					do
					{
						String pkgName = result.getString(pkgNameColumn);
						try 
						{
							// getApplicationInfo throws NameNotFoundException for a package that
							// is no longer installed, and only that case removes rows.
							pm.getApplicationInfo(pkgName, 0);
						} 
						catch (PackageManager.NameNotFoundException e) 
						{
							/* App doesn't exists in phone anymore.
							 * Remove from DB.
							 */
							m_appDatabase.removePkgItem(pkgName);
							// removePkgItem has already deleted the permission rows, so this call
							// finds none and returns REMOVE_NOTFOUND.
							m_appDatabase.removeAppPerm(pkgName);
						}
					}while(result.moveToNext());
				}
					
				result.close();
			}
			catch (Exception e)
			{
			}
		}
		
		m_appDatabase.close();
		
		/*Send app population status to the UI thread (1 = done)*/
		message = Message.obtain();
		
		Bundle result = new Bundle();
		// "total" is the number of user apps added to the list in this run, and 0 during an audit.
		result.putInt("total", totalApp);
		message.what = 1;	
		message.obj = result;
		m_handler.sendMessage(message);
	}
	
	/**
	 * For each group in m_permission (group name to permission list), the group name is added once
	 * if the package holds any one of its permissions. For example, a group with [A, B] where only
	 * B is granted is added after checking B, because the break skips the rest.
	 */
	private List<String> getAppPermissions(PackageManager pm, String appName)
	{
		List<String> permList = new ArrayList<String>();
		List<String> corrMap = new ArrayList<String>();
 		Iterator<Map.Entry<String, List<String>>> it = m_mainView.m_permission.entrySet().iterator();
	    while (it.hasNext()) 
	    {
			int app_perm = -1;
	        Map.Entry<String, List<String>> mapEntry = (Map.Entry<String, List<String>>)it.next();
	        List<String> permVal = mapEntry.getValue();
	        String permMapEntry = mapEntry.getKey();
	        
	        for (int index = 0; index < permVal.size(); index++)
	        {            	
	        	app_perm = pm.checkPermission(permVal.get(index), appName);
	        	if (app_perm == PackageManager.PERMISSION_GRANTED)
	        	{
	        		/*Map all permission related to this grp and return*/
	        		corrMap.add(permMapEntry);
	        		break;
	        	}					                        
	        }
	    }
	    return corrMap;
	}
}
