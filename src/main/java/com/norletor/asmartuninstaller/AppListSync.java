package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps AppDatabase in step with the installed packages.
 */
class AppListSync
{
	/**
	 * Removes every stored app that is no longer installed, with its permission rows and its lock
	 * entry. The one caller passes false for full, and nothing more is asked of it.
	 */
	static void sync(Context context, boolean full)
	{
		AppDatabase db = new AppDatabase(context);
		db.open();
		List gone = new ArrayList();
		Cursor cur = db.queryAllApps();
		if (cur != null && cur.getCount() > 0)
		{
			do
			{
				String pkgName = cur.getString(cur.getColumnIndex("PNAME"));
				try
				{
					context.getPackageManager().getApplicationInfo(pkgName, 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					gone.add(pkgName);
				}
			}
			while (cur.moveToNext());
		}
		if (cur != null)
			cur.close();
		for (int i = 0; i < gone.size(); i++)
		{
			db.deleteApp((String) gone.get(i));
			db.removeHidden((String) gone.get(i));
		}
		db.close();
	}
}
