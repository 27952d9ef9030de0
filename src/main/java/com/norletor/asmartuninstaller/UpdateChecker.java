/*
 * Background thread that asks an update server whether a newer version exists. It builds the
 * request from the channel meta-data, the UI language and the installed version code. It then
 * parses the JSON reply into fields on the activity, stores the platform value in preferences, and
 * posts the update dialog to the UI handler only when the reported version code is higher.
 */
package com.norletor.asmartuninstaller;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

/**
 * check an update. load some additional data from the update server, most important is the new version data
 * this will require Internet access to work properly 
 */
class UpdateChecker extends Thread
{
	final asmartuninstaller activity;
	
	UpdateChecker(asmartuninstaller asu)
	{
		super();
		activity = asu;
	}
	
	@Override
	public void run()
	{
		try
		{
			String language = activity.getResources().getConfiguration().locale.getLanguage();
			ApplicationInfo appinfo = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			String channelStr = (String) appinfo.metaData.get("APP_CHANNEL");
			String urlStr = "http://update.example/upd/asmartuninstaller.php?channel=" + channelStr;
			// Every language other than Chinese sends locale=en; e.g. a French device still sends
			// en.
			if(language.equals(Locale.CHINESE.getLanguage()))
				urlStr += "&locale=cn";
			else
				urlStr += "&locale=en";
			int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			urlStr += "&version="+version;
			InputStream in = AddonListLoader.openStream(urlStr);
			// A null stream skips everything, leaving earlier values on the activity unchanged.
			if(in != null)
			{
				String result = AddonListLoader.readStream(in);
				JSONObject jo = new JSONObject(result);
				// A reply missing any of C, V, N, A or P throws before the later keys are stored,
				// so fields may be partly updated and no dialog is posted.
				activity.updateContent = jo.getString("C");
				activity.latestVersionCode = jo.getInt("V");
				activity.updateNotes = jo.getString("N");
				activity.updateUrl = jo.getString("A");
				asmartuninstaller.platform = jo.getInt("P");
				
				SharedPreferences.Editor editor = activity.prefs.edit();
				editor.putInt("Platform", asmartuninstaller.platform);
				editor.commit();
				
				if(activity.latestVersionCode > version) //new version
				{
					activity.uiHandler.post(activity.updateDialogRunnable);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
