package com.norletor.asmartuninstaller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//SQLiteOpenHelper是一个Helper类，用来管理数据库的创建和版本的更新。一般是建立一个类继承它，并实现它的onCreate和onUpgrage方法

class DatabaseHelper extends SQLiteOpenHelper { 

	DatabaseHelper(Context context) {
		super(context, AppDatabase.DB_NAME, null, 3); //DB_NAME是database的名称
	}

	/**
	 * When application's activity runs and database not initialized, onCreate
	 * method will be executed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { //只呼叫一次
		db.execSQL(AppDatabase.CREATE_APP_TABLE); //其实SQL语句要注意，所有双引号、逗号都是再英文半角模式下输入的，初学者特别容易错
		db.execSQL(AppDatabase.CREATE_PERM_TABLE);
		db.execSQL(AppDatabase.CREATE_PREF_TABLE); //執行PREF_TABLE
	}

	/**
	 * If applications using newer version then database will be upgraded. Old
	 * version database will be removed from devices.
	 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			AppDatabase.upgraded = true;
			db.execSQL("DROP TABLE IF EXISTS " + AppDatabase.TABLE_APP); // 刪除現有的
			db.execSQL("DROP TABLE IF EXISTS " + AppDatabase.TABLE_APP_PERM); // 刪除現有的
			db.execSQL("DROP TABLE IF EXISTS " + AppDatabase.TABLE_PREF); // 刪除現有的

			// 創建table
			onCreate(db);
	}
}
