/*
 * Keeps the scanned app list in a SQLite database with two tables. APP_TBL has one row per
 * package, holding metadata and a PNG icon blob. APP_TBL_PERM has one row per package and
 * permission group. openDB must be called before any query, insert or delete, since every one of
 * them uses m_db, which openDB sets. insertPkgItem refuses packages that already have a row, then
 * replaces that package's permission rows. Moving to a newer schema version drops both tables and
 * raises the static m_dbUpgraded flag, which setDbUpdated and IsDbUpdated read and reset.
 */
package com.norletor.asmartuninstaller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	
	public static final String KEY_APPNAME = "APPNAME";
	public static final String KEY_PKGNAME = "PNAME";
	public static final String KEY_APPVERSION = "APPVER";
	public static final String KEY_ROWID = "_ID";
	public static final String KEY_APPVERCODE = "APPVERCODE";
	public static final String KEY_APPINSTALL = "APPINSTALL";
	public static final String KEY_APPSIZE = "APPSIZE";
	public static final String KEY_APPICON = "APPICON";
	public static final String KEY_SYSIMG = "SYSIMG";
	public static final String KEY_PERM = "APPPERM";
	
	/*Number to indicate SQL/database results*/
	public int INSERT_DUPLICATE = 2;
	/**
	 * Result codes are instance fields, and the two groups overlap: INSERT_SUCCESS and
	 * REMOVE_SUCCESS are both 0, and REMOVE_ERROR equals INSERT_DUPLICATE (2). Always compare a
	 * result against its own group.
	 */
	public int INSERT_ERROR = 3;
	public int INSERT_SUCCESS = 0;
	public int REMOVE_SUCCESS = 0;
	public int REMOVE_NOTFOUND = 1;
	public int REMOVE_ERROR = 2;

	private DatabaseHelper m_DBHelper;
	private SQLiteDatabase m_db;
	private boolean m_opened;
	/**
	 * Static so that the static nested helper can set it in onUpgrade; every DBAdapter instance
	 * sees the same flag until setDbUpdated clears it.
	 */
	public static boolean m_dbUpgraded;
	private final Context m_context;
	
	/**
	 * This fixed path is used only by checkDataBase; the helper finds the file by DB_NAME alone.
	 */
	private static String DB_PATH = "/data/data/com.norletor.asmartuninstaller/databases/";
	private static String DB_NAME = "smartuninstaller.db";
	private static String DB_TABLE = "APP_TBL";
	private static String DB_TABLE_PERM = "APP_TBL_PERM";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open, which deletes every
	 * stored row.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_CREATE =
	        "create table " + DB_TABLE + " ("
	        + KEY_ROWID + " integer primary key autoincrement, " 
	        + KEY_PKGNAME + " text not null, " 
	        + KEY_APPNAME + " text not null, " 
	        + KEY_APPVERSION + " text not null, "
	        + KEY_APPVERCODE + " integer not null, " 
	        + KEY_APPINSTALL + " long not null, " 
	        + KEY_APPSIZE + " long not null, "
	        + KEY_SYSIMG + " integer not null, "
	        + KEY_APPICON + " blob not null);";
	
	private static final String DATABASE_CREATE_PERM =
			 "create table " + DB_TABLE_PERM + " ("
		      + KEY_ROWID + " integer primary key autoincrement, " 
		      + KEY_PKGNAME + " text not null, " 
		      + KEY_SYSIMG + " integer not null, "
		      + KEY_PERM + " text not null);";
				
	/**
	 * The constructor only builds the helper; no file is opened until openDB.
	 */
	public DBAdapter(Context ctx) 
	{
	    m_context = ctx;
	    m_DBHelper = new DatabaseHelper(m_context);
	}
	public void setDbUpdated(boolean flag) 
	{
	       m_dbUpgraded = flag;
	}
	
	public boolean IsDbUpdated() 
	{
		return m_dbUpgraded;
	}
	
	/**
	 * onCreate runs when the database file has no tables yet; onUpgrade runs when the stored
	 * version is below DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		
		DatabaseHelper(Context context) 
		{
			super(context, DB_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);			
			db.execSQL(DATABASE_CREATE_PERM);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// The flag is set first, then both tables are dropped and rebuilt empty, whatever the
			// old and new versions are.
			m_dbUpgraded = true;
			db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_PERM);
			onCreate(db);
			}
	}
	public DBAdapter openDB() throws SQLException 
	{
		// Repeated calls reuse the open handle until close.
		if (!m_opened) {
	      // The first getWritableDatabase call creates or upgrades the file, so onCreate or
	      // onUpgrade run inside this call.
	      m_db = m_DBHelper.getWritableDatabase();
		}
	      m_opened = true;
	      return this;
	}
	
	public void close() 
	{
		// Closing the helper closes m_db as well; openDB has to be called again before the next
		// query.
		m_DBHelper.close();
		m_opened = false;
	}
	
	public boolean deleteItem(int rowId) 
	{
	    // Returns true only when at least one row with that _ID was deleted.
	    return m_db.delete(DB_TABLE, KEY_ROWID + 
	    		"=" + rowId, null) > 0;
	}
	
	public boolean checkDataBase() 
	{
		SQLiteDatabase checkDB = null;

		try 
		{
			// Tests for the file by opening it read-only at the fixed path; this does not use
			// m_db, so it works before openDB. It returns true only if the open succeeded.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) 
		{
			// database does not exist yet
		}

		if (checkDB != null)
		checkDB.close();

		return checkDB != null;
	}
	
	public void dropTables()
	{
		// Only drops the tables; nothing here recreates them.
		m_db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE);   	    		
		m_db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_PERM);
	}
	
	/*
	* Database Queries
	*/
	public int getAppCount(String appPkgName) throws SQLException 
	{    	    	
	    Cursor mCursor = null;
	    try
	    {
		    // The query is DISTINCT over the PNAME column alone, filtered to one name, so the
		    // count is 0 or 1 even if duplicate rows exist; -1 means the query threw.
		    String queryStr = KEY_PKGNAME + "=" + "\"" + appPkgName + "\"";
		    mCursor = m_db.query(true, DB_TABLE, new String[] {KEY_PKGNAME},
		    		queryStr, null,
		           null, null, null, null);
	    	if (mCursor == null)
	    		return 0;
	    }
		catch (SQLiteException e)
		{
			e.printStackTrace();
			return -1;
		}	    		    		    			
	    mCursor.moveToFirst(); 
	    int appCount = mCursor.getCount();
	    mCursor.close();
	    return appCount;
	}
	
	public int getAppPermCount(String appPkgName) throws SQLException 
	{    	    	
	    Cursor mCursor = null;
	    try
	    {
		    // As in getAppCount, the DISTINCT query on one column gives 0 or 1, so this only tells
		    // whether any permission rows exist.
		    String queryStr = KEY_PKGNAME + "=" + "\"" + appPkgName + "\"";
		    mCursor = m_db.query(true, DB_TABLE_PERM, new String[] {KEY_PKGNAME},
		    		queryStr, null,
		           null, null, null, null);
	    	if (mCursor == null)
	    		return 0;
	    }
		catch (SQLiteException e)
		{
			e.printStackTrace();
			return -1;
		}	    		    		    			
	    mCursor.moveToFirst(); 
	    int appCount = mCursor.getCount();
	    mCursor.close();
	    return appCount;
	}
	
	
	public Cursor allAppsInDb()
	{
		// Returns every column of every APP_TBL row, positioned on the first row; the caller must
		// close the cursor.
		Cursor mCursor = m_db.query(DB_TABLE, null,null, null, null,             
	    		null, null);
	    if (mCursor != null) 
	       mCursor.moveToFirst();
	    return mCursor;
	}
	
	public Cursor getAllApps() 
	{
	    // The quoted "0" still matches rows stored as 0, since SQLite converts it for a column
	    // with integer affinity. This selects non-system apps, largest APK first.
	    String selectSql = KEY_SYSIMG + "=\"0\"" ;
	    String orderby = KEY_APPSIZE + " desc" ;
	    Cursor mCursor = m_db.query(DB_TABLE, null,
	    		selectSql, null, null,             
	    		null, orderby);
	    if (mCursor != null) 
	       mCursor.moveToFirst();
	    return mCursor;
	}
	
	public Cursor getAllSysApps() 
	{
	    String selectSql = KEY_SYSIMG + "=1" ;
	    String orderby = KEY_APPSIZE + " desc" ;
	    Cursor mCursor = m_db.query(DB_TABLE, null,
	    		selectSql, null, null,             
	    		null, orderby);
	    if (mCursor != null) 
	       mCursor.moveToFirst();
	    return mCursor;
	}
	
	public Cursor getPermGrpOfApp(String pkgName)
	{
		String orderby = KEY_PERM + " desc";
		String selectSql = KEY_PKGNAME + "=\"" + pkgName + "\"";
		Cursor mCursor = m_db.query(DB_TABLE_PERM, null,
				selectSql, null, null,
				null, orderby);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}
	public Cursor getAppsOfPermGrp(String permGrp, boolean SysAppView)
	{
		String orderby = KEY_PKGNAME + " desc";
		// The trailing space keeps the appended AND clause apart from the quoted group name;
		// SysAppView chooses system (1) or user (0) rows.
		String selectSql = KEY_PERM + "=\"" + permGrp + "\" ";
		if (SysAppView)
			selectSql += "AND " + KEY_SYSIMG + "=\"1\"";
		else
			selectSql += "AND " + KEY_SYSIMG + "=\"0\"";
		
		Cursor mCursor = m_db.query(DB_TABLE_PERM, null,
				selectSql, null, null,
				null, orderby);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}
	public Cursor getAppsDetails(String pkgName)
	{
		String orderby = KEY_APPSIZE + " desc";
		String selectSql = KEY_PKGNAME + "=\"" + pkgName + "\"";
		Cursor mCursor = m_db.query(DB_TABLE, null,
				selectSql, null, null,             
	    		null, orderby);
	    if (mCursor != null) 
	       mCursor.moveToFirst();
		
	    return mCursor;
	}
	
	public int insertPkgItem(AppInfo appInfo) 
	{ 
		// A count above 0 is reported as INSERT_DUPLICATE, and -1 as INSERT_ERROR. In both cases
		// the existing row is left unchanged.
		int appStatus = getAppCount(appInfo.getM_pkgName());
		if (appStatus > 0 || appStatus == -1)
		{
			/*Duplicate or error*/
			return (appStatus > 0 ? INSERT_DUPLICATE: INSERT_ERROR);
		}
					    
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_APPNAME, appInfo.getM_appName());
		initialValues.put(KEY_PKGNAME, appInfo.getM_pkgName());
		initialValues.put(KEY_APPINSTALL, appInfo.getM_appInstallDate());
		initialValues.put(KEY_APPSIZE, appInfo.getM_appSize());
		initialValues.put(KEY_APPVERCODE, appInfo.getM_appVersionCode());
		initialValues.put(KEY_APPVERSION, appInfo.getM_appVersion());
		initialValues.put(KEY_SYSIMG, appInfo.getM_sysImg());
		//Application Icon
		Drawable icon = appInfo.getM_icon();
		// The icon must be a BitmapDrawable, or this cast throws. PNG is lossless, so the quality
		// value 100 has no effect.
		Bitmap iconBitmap = ((BitmapDrawable)icon).getBitmap();
        ByteArrayOutputStream iconStream = new ByteArrayOutputStream();
        iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, iconStream);    
		initialValues.put(KEY_APPICON, iconStream.toByteArray());
		
			    		
		// insert returns -1 on failure, and that value feeds the final result.
		long retApp = m_db.insert(DB_TABLE, null, initialValues);
		long retPerm = 0;
		/*Get all permission for this apps*/
		List<String> appPerm = new ArrayList<String>();
		appPerm = appInfo.getM_perm();
		
		/*Remove all previous permission for this apps.*/
		removeAppPerm(appInfo.getM_pkgName());
		for (int permIndex = 0; permIndex < appPerm.size(); permIndex++)
		{
			ContentValues initialValuesPerm = new ContentValues();
			//Insert all permission related to this application
			initialValuesPerm.put(KEY_PKGNAME, appInfo.getM_pkgName());
			initialValuesPerm.put(KEY_PERM, appPerm.get(permIndex));
			initialValuesPerm.put(KEY_SYSIMG, appInfo.getM_sysImg());
			// One failed permission insert is enough to make the whole call return INSERT_ERROR,
			// but the loop still tries the remaining groups.
			if (m_db.insert(DB_TABLE_PERM, null, initialValuesPerm) == -1)
				retPerm = -1;
		}
		return ((retApp != -1 ) && (retPerm != -1) ? INSERT_SUCCESS : INSERT_ERROR);		    
	}
	
	public int removeAppPerm(String pkgName)
	{
		int appPermStatus = getAppPermCount(pkgName);
		if (appPermStatus == -1)
		{
			/*Error*/
			return REMOVE_ERROR;
		}
		else if (appPermStatus == 0)
			return REMOVE_NOTFOUND;
			
		String sqlDelete = KEY_PKGNAME + "=\"" + pkgName +"\"";
		
		// Returns REMOVE_NOTFOUND before deleting when the package has no permission rows.
		return (m_db.delete(DB_TABLE_PERM, sqlDelete, null) == -1 ? REMOVE_ERROR : REMOVE_SUCCESS);
	}

	public int removePkgItem(String pkgName) 
	{
		int appStatus = getAppCount(pkgName);
		if (appStatus == -1)
		{
			/*Error*/
			return REMOVE_ERROR;
		}
		else if (appStatus == 0)
			return REMOVE_NOTFOUND;
			
		String sqlDelete = KEY_PKGNAME + "=\"" + pkgName +"\"";
		
		// Deletes the package from both tables, so no orphan permission rows remain.
		long ret = m_db.delete(DB_TABLE, sqlDelete, null);
		long ret2 = m_db.delete(DB_TABLE_PERM, sqlDelete, null);
		
        return (ret == -1 || ret2 == -1 ? REMOVE_ERROR : REMOVE_SUCCESS);
	}
}
