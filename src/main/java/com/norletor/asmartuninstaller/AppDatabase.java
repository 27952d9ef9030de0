/*
 * Stores a snapshot of installed apps, their permissions and app settings in one SQLite database
 * reached through DatabaseHelper. open() must run before any other call, because every query and
 * insert uses the database field it sets. APP_TBL keeps app rows with an icon PNG, APP_TBL_PERM
 * one row per permission, and APP_TBL_PREF typed settings: TYPE 7 for password and hint, 8 for
 * hidden apps, 10 for ignored apps. The add methods check a count first to avoid duplicates. Query
 * methods return cursors already moved to the first row, and the caller must close them.
 */
package com.norletor.asmartuninstaller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AppDatabase {
	
    private static String DB_PATH = "/data/data/com.norletor.asmartuninstaller/databases/";
    static String DB_NAME = "smartuninstaller.db";
    
	// asmartuninstaller
	static String TABLE_APP = "APP_TBL";
	// App Permissions
	static String TABLE_APP_PERM = "APP_TBL_PERM";
	// Preferences
	static String TABLE_PREF = "APP_TBL_PREF";

	private final Context context;

	private DatabaseHelper helper;

	static final String CREATE_APP_TABLE = "create table " + TABLE_APP
			+ " (_ID integer primary key autoincrement, PNAME text not null, APPNAME text not null,"
			+ " APPVER text not null, APPVERCODE integer not null, APPINSTALL long not null,"
			+ " APPSIZE long not null, SYSIMG integer not null, APPICON blob not null);";

	static final String CREATE_PERM_TABLE = "create table " + TABLE_APP_PERM
			+ " (_ID integer primary key autoincrement, PNAME text not null," 
			+ " SYSIMG integer not null, APPPERM text not null);";

	static final String CREATE_PREF_TABLE = "create table "
			+ TABLE_PREF + " (_ID integer primary key autoincrement, TYPE text not null, VALUE text not null," + " NOTE text not null);";

	/**
	 * Static, so it is shared by every instance; DatabaseHelper.onUpgrade sets it when it drops
	 * and recreates the tables.
	 */
	public static boolean upgraded = false;

	/**
	 * Insert results use 0, 2 and 3 and delete results use 0, 1 and 2, so the value 2 means
	 * "exists" from an add method but "failed" from a delete method; read a code by the method
	 * that returned it.
	 */
	public static int RESULT_EXISTS = 2;
	public static int RESULT_FAILED = 3;
	public static int RESULT_SUCCESS = 0;
	public int RESULT_DELETED = 0;
	public int RESULT_NOT_FOUND = 1;
	public int RESULT_DELETE_FAILED = 2;

	private SQLiteDatabase database;
	
	private boolean initialized;
	
	public AppDatabase(Context context) {
		this.context = context;
		helper = new DatabaseHelper(this.context);
	}

	
	/**
	 * Counts TYPE 10 rows whose VALUE equals app; a query error gives 0, so the app is then
	 * treated as not ignored.
	 */
	private int countIgnored(String app) { // 從app得到忽略
		int cnt = 0;
		Cursor cursor = null;
		try {
			String argStr = "TYPE=10 AND VALUE=?";
			cursor = database.query(true, TABLE_PREF, null, argStr,
					new String[] { app }, null, null, null, null	);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		//database是我们的操作对象。query方法：第一个参数String：表名
		if (cursor != null) {
			cursor.moveToFirst();
			cnt = cursor.getCount(); //先移到最頂端，再回傳結果的行數
			cursor.close();
		}

		return cnt;
	}
	
	//insert()方法来插入数据，insert的第一个参数就是表名命组织好的第二个参数ContentValues
	public int saveApp(AppInfo app) {
		// If countApp returns -1 the insert is skipped and RESULT_FAILED is returned; 1 means the
		// package is already stored.
		int rc = RESULT_FAILED;
		int cnt = countApp(app.getPackageName());

		if (cnt > 0) {
			rc = RESULT_EXISTS;
		} else if (cnt != -1) {
			ContentValues values = new ContentValues();

			values.put("APPNAME", app.getLabel());
			values.put("PNAME", app.getPackageName());
			values.put("APPINSTALL", app.getModifiedTime());
			values.put("APPSIZE", app.getSize());
			// Column names differ from the getters: APPVERCODE stores getState(), APPVER stores
			// getClassName() and SYSIMG stores getFlags().
			values.put("APPVERCODE", app.getState());
			values.put("APPVER", app.getClassName());
			values.put("SYSIMG", app.getFlags());

			// The icon is drawn into a fixed 88 x 88 ARGB bitmap and stored as PNG bytes, so every
			// stored icon has that size whatever the source drawable.
			Bitmap cBitmap = Bitmap.createBitmap(88, 88, Bitmap.Config.ARGB_8888);
			app.getIcon().setBounds(0, 0, 88, 88);
			app.getIcon().draw(new Canvas(cBitmap));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			cBitmap.compress(Bitmap.CompressFormat.PNG, 100, out); //入缩图函数
			
			values.put("APPICON", out.toByteArray());

			long _id = database.insert(TABLE_APP, null, values); //database是我们的操作对象。这个方法可以给其他表根据条件插入数据
			        //getting permissions..
			List perms = app.getComponents(); //"get"讀取行為 , "set"寫入行為
			long _id2 = 0;

			// Old permission rows for the package are removed first, so saving the same package
			// again does not duplicate them.
			deletePermissions(app.getPackageName());

			for (int i = 0; i < perms.size(); i++) {
				ContentValues values2 = new ContentValues();
				values2.put("PNAME", app.getPackageName());
				values2.put("APPPERM", (String) perms.get(i));
				values2.put("SYSIMG", app.getFlags());

				if (database.insert(TABLE_APP_PERM, null, values2) == -1) {
					_id2 = -1;
				}
			}

			// The result is failure if the app insert or any single permission insert returned -1.
			if ((_id == -1) || (_id2 == -1)) {
				rc = RESULT_FAILED;
			} else {
				rc = RESULT_SUCCESS;
			}

		}

		return rc;
	}

	public int countApp(String packageName) {
		// The query is DISTINCT over PNAME only, so the count is 0 or 1 however many rows share
		// the package; -1 means the query threw.
		Cursor cursor = null;
		int cnt = 0;

		try {
			String argStr = "PNAME=?";
			String columns[] = new String[] { "PNAME" };
			cursor = database.query(true, TABLE_APP, columns, argStr,
					new String[] { packageName }, null, null, null, null);

			if (cursor == null) {
				return 0;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return -1;
		}

		cursor.moveToFirst();
		cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	public Cursor queryPermissionApps(String info, boolean ssys) { //查詢權限應用程式
		String selection = "APPPERM=? ";
		// SYSIMG is compared with a quoted "1" or "0", which SQLite converts for the integer
		// column; rows come ordered by package name, descending.
		if (ssys) {
			selection += "AND SYSIMG=\"1\"";
		} else {
			selection += "AND SYSIMG=\"0\"";
		}
		// null代表有多少就产生多少column
		Cursor cursor = database.query(TABLE_APP_PERM, null, selection,
				new String[] { info }, null, null, "PNAME desc");

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public String getPref(int type) {
		// The type argument picks the column, not the setting type: 0 returns VALUE and 1 returns
		// NOTE of the TYPE 7 row. Any other type, a query error, or zero or several TYPE 7 rows
		// give "".
		Cursor cursor = null;
		String value = "";

		try {
			String argStr = "TYPE=7";
			cursor = database.query(true, TABLE_PREF, null, argStr, null, null,
					null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() == 1) {
				int columnIndex = cursor.getColumnIndex("VALUE");
				int columnIndex2 = cursor.getColumnIndex("NOTE");

				if (type == 0) {
					value = cursor.getString(columnIndex);
				} else if (type == 1) {
					value = cursor.getString(columnIndex2);
				}
			}

			cursor.close();
		}

		return value;
	}

	public void addPref(String pword, String phint) {
		// Inserts only when no TYPE 7 row exists; later changes go through updatePrefValue and
		// updatePrefNote.
		if (!hasPrefSetting()) {
			ContentValues values = new ContentValues();
			values.put("TYPE", 7);
			values.put("VALUE", pword);
			values.put("NOTE", phint);

			database.insert(TABLE_PREF, null, values);
		}
	}

	public void setUpgraded(boolean x) {
		upgraded = x;
	}

	public boolean isUpgraded() {
		return upgraded;
	}

	public int countPermission(String packageName) {
		// Like countApp, DISTINCT on PNAME yields 0 or 1, with -1 on a query error;
		// deletePermissions uses it only as a presence check.
		Cursor cursor = null;
		int cnt = 0;

		try {
			String argStr = "PNAME=?";
			String columns[] = new String[] { "PNAME" };
			cursor = database.query(true, TABLE_APP_PERM, columns, argStr,
					new String[] { packageName }, null, null, null, null);

			if (cursor == null) {
				return 0;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			return -1;
		}

		cursor.moveToFirst();
		cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	public int addHidden(String packageName, String label) {
		int rc = RESULT_FAILED;
		// countHidden counts all TYPE 8 rows when given "APPPERM", so for that argument any
		// existing hidden row makes this return RESULT_EXISTS.
		int cnt = countHidden(packageName);

		if (cnt > 0) {
			rc = RESULT_EXISTS;
		} else {
			ContentValues values = new ContentValues();
			values.put("TYPE", 8);
			values.put("VALUE", packageName);
			values.put("NOTE", label);

			long _id = database.insert(TABLE_PREF, null, values);

			if (_id == -1) {
				rc = RESULT_FAILED;
			} else {
				rc = RESULT_SUCCESS;
			}
		}

		return rc;
	}

	// ---opens the database---
	public AppDatabase open() {
		// The initialized flag makes repeated calls reuse the first database handle.
		if(!initialized)
			database = helper.getWritableDatabase();
		initialized = true;
		return this;
	}

	public boolean hasPref(int type) {
		// The query is DISTINCT over all columns including _ID, so cnt is the plain row count:
		// exactly one row returns true, while zero, two or more return false.
		boolean exists = false;

		int cnt = 0;
		Cursor cursor = null;

		try {
			String argStr = "TYPE=" + type;
			cursor = database.query(true, TABLE_PREF, null, argStr, null, null,
					null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			cursor.moveToFirst();
			cnt = cursor.getCount();

			cursor.close();
		}

		if (cnt == 1) {
			exists = true;
		}

		return exists;
	}

	public int initPref(int type) { //初始化偏好
		int rc = RESULT_FAILED;
		if (hasPref(type)) {
			rc = RESULT_EXISTS;
		} else {
			ContentValues values = new ContentValues();
			values.put("TYPE", type);
			// New settings start with a single space in both VALUE and NOTE.
			values.put("VALUE", " ");
			values.put("NOTE", " ");
			long _id = database.insert(TABLE_PREF, null, values);
			if (_id == -1) {
				rc = RESULT_FAILED;
			} else {
				rc = RESULT_SUCCESS;
			}
		}
		return rc;
	}

	public Cursor queryAppsByName(String keyword) {
		// The keyword is wrapped in % for a substring match, so % or _ inside it also acts as a
		// LIKE wildcard; the newest APPINSTALL comes first.
		Cursor cursor = database.query(TABLE_APP, null, "APPNAME"
				+ " LIKE ?", new String[] { "%" + keyword + "%" }, null, null,
				"APPINSTALL desc");

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}
	public void close() {
		// Closes through the helper; the initialized flag stays set.
		helper.close();
	}

	public Cursor queryAllApps() {
		Cursor cursor = database.query(TABLE_APP, null, null, null, null, null,
				null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * App permissions.
	 */
	// ---retrieves a particular record---
	public Cursor queryPermissions(String packageName) {
		Cursor cursor = null;
		String argStr = "PNAME=?";
		cursor = database.query(TABLE_APP_PERM, null, argStr,
				new String[] { packageName }, null, null, "APPPERM desc");

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public Cursor queryUserApps() {
		// User apps are the rows with SYSIMG 0, largest APPSIZE first; querySystemApps does the
		// same for SYSIMG 1.
		Cursor cursor = database.query(TABLE_APP, null, "SYSIMG=\"0\"", null,
				null, null, "APPSIZE desc");

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public Cursor queryAppByPackage(String packageName) {
		Cursor cursor = null;
		String argStr = "PNAME=?";

		cursor = database.query(TABLE_APP, null, argStr,
				new String[] { packageName }, null, null, "APPSIZE desc");

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public int deletePermissions(String packageName) { //刪除權限
		// Uses the delete codes: RESULT_NOT_FOUND when no rows exist, RESULT_DELETE_FAILED when
		// the count query threw.
		int rc = RESULT_FAILED;
		int cnt = countPermission(packageName);

		if (cnt == -1) {
			rc = RESULT_DELETE_FAILED;
		} else if (cnt == 0) {
			rc = RESULT_NOT_FOUND;
		} else {
			String argStr = "PNAME=?";
			long _id = database.delete(TABLE_APP_PERM, argStr,
					new String[] { packageName });

			if (_id == -1) {
				rc = RESULT_DELETE_FAILED;
			} else {
				rc = RESULT_DELETED;
			}
		}
		return rc;
	}

	public Cursor querySystemApps() { //查詢系統apps
		Cursor cursor = database.query(TABLE_APP, null, "SYSIMG=1", null, null,
				null, "APPSIZE desc");

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public int deleteApp(String packageName) { //刪除app
		int rc = RESULT_DELETE_FAILED;
		int cnt = countApp(packageName);

		if (cnt == -1) {
			rc = RESULT_DELETE_FAILED;
		} else if (cnt == 0) {
			rc = RESULT_NOT_FOUND;
		} else {
			String argStr = "PNAME=?";
			// Both the app row and its permission rows are removed, so a later saveApp for the
			// package starts from nothing.
			long _id = database.delete(TABLE_APP, argStr,
					new String[] { packageName });
			long _id2 = database.delete(TABLE_APP_PERM, argStr,
					new String[] { packageName });

			if ((_id == -1) || (_id2 == -1)) {
				rc = RESULT_DELETE_FAILED;
			} else {
				rc = RESULT_DELETED;
			}
		}

		return rc;
	}

	/*
	 * Preferences/settings.
	 */
	public Cursor queryHidden() {
		// Returns null if the query throws; otherwise a cursor over all hidden-app rows,
		// positioned at the first.
		Cursor cursor = null;

		try {
			String argStr = "TYPE=8";
			cursor = database.query(true, TABLE_PREF, null, argStr, null, null,
					null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public int countHidden(String hidden){
		int cnt = 0;
		Cursor cursor = null;

		try {
			String argStr;
			String[] args = null;
			// The literal "APPPERM" counts every hidden row instead of matching one package.
			if(hidden.equals("APPPERM")){
				argStr = "TYPE=8";
			}
			else {
				argStr = "TYPE=8 AND VALUE=?";
				args = new String[] { hidden };
			}
			cursor = database.query(true, TABLE_PREF, null, argStr,
					args, null, null, null, null  );
		} catch (SQLiteException e) {
			e.printStackTrace();
		}		//database是我们的操作对象。query方法：第一个参数String：表名

		if (cursor != null) {
			cursor.moveToFirst();
			cnt = cursor.getCount();
			cursor.close();
		}

		return cnt;
	}
	
	public boolean hasPrefSetting() {
		// Unlike hasPref(7), this is true for one or more TYPE 7 rows.
		Cursor cursor = null;
		int cnt = 0;


		try {
			String argStr = "TYPE=7"; // Setting type: 7 - password, 8 - list of
										// hidden apps
			cursor = database.query(true, TABLE_PREF, null, argStr, null, null,
					null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			cursor.moveToFirst();
			cnt = cursor.getCount();
			cursor.close();
		}

		if (cnt == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public Set getIgnoredSet() {
		int iTYPE = 10; // Setting type: 10 - list of ignored apps
		// The TreeSet keeps the package names sorted and drops duplicate VALUEs; an error or no
		// rows yields an empty set.
		Set bSet = new TreeSet(); //用 bSet 这个树状Set 来储存ignored 的资料
		Cursor cursor = null;
		try 
		{
			String argStr = "TYPE=" + iTYPE ; // Setting type: 10 - IGNORE.list
			cursor = database.query(true, TABLE_PREF, null, argStr, null, null, null, null, null);
		} 
		catch (SQLiteException e) 
		{
			e.printStackTrace();
		}

		if (cursor != null) {
			int columnIndex = 0;
			// The count check ensures moveToFirst lands on a row before the do-while reads it.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				columnIndex = cursor.getColumnIndex("VALUE");
				
				do{
					bSet.add(cursor.getString(columnIndex));
				}while (cursor.moveToNext());
			}
			cursor.close();
		}
		return bSet;
	}
	
	public void updatePrefValue(String pword) {
		ContentValues values = new ContentValues();
		values.put("VALUE", pword);
		// Updates every TYPE 7 row and changes nothing when none exists, so addPref must have run
		// first.
		database.update(TABLE_PREF, values, "TYPE=\"7\"", null);
	}
	
	public int removeHidden(String hidden) { //刪除
		int rc = RESULT_NOT_FOUND; //值為1
		int cnt = countHidden(hidden); //hidden清單裡的app程式數量
		if (cnt <= 0) {
			rc = RESULT_NOT_FOUND; //值為1
		} else {
			String argStr = "TYPE=8 AND VALUE=?";
			long _id = database.delete(TABLE_PREF, argStr, new String[] { hidden }); //在database的TABLE_PREF table內的argStr 條件刪除據料

			if (_id == -1) {
				rc = RESULT_DELETE_FAILED;
			} else {
				rc = RESULT_DELETED;
			}
		}
		return rc;
	}
	
	public void updatePrefNote(String phint) { //更新偏好筆記
		ContentValues values = new ContentValues();
		values.put("NOTE", phint);
		database.update(TABLE_PREF, values, "TYPE=\"7\"", null);
	}
	
	public int addIgnored(String app) { //从app 得到忽视
		int rc = RESULT_FAILED;
		int cnt = countIgnored(app);

		if (cnt > 0) {
			rc = RESULT_EXISTS;
		} else {
			ContentValues values = new ContentValues();
			values.put("TYPE", 10);
			values.put("VALUE", app);
			// The NOTE column is NOT NULL, so an empty string is stored.
			values.put("NOTE", "");

			long _id = database.insert(TABLE_PREF, null, values);

			if (_id == -1) {
				rc = RESULT_FAILED;
			} else {
				rc = RESULT_SUCCESS;
			}
		}
		
		return rc;
	}
	
	public void removeIgnored(String app) {
		
		// Removes nothing and reports nothing when the app is not ignored.
		int cnt = countIgnored(app);

		if(cnt > 0) {
			String argStr = "TYPE=10 AND VALUE=?";
			database.delete(TABLE_PREF, argStr, new String[] { app });
		}
	}
}
