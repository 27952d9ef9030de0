/*
 * Installed as an uncaught-exception handler, it restarts the app after a crash, at most three
 * times. The restart count and last restart time live in SharedPreferences, so they survive the
 * process exit. A restart schedules restartIntent with AlarmManager two seconds ahead, then ends
 * the process.
 */
package com.norletor.asmartuninstaller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

public class CrashRestarter implements Thread.UncaughtExceptionHandler {
    private Context context;
    private PendingIntent restartIntent;
    private static int restartCount;
	
    public CrashRestarter(Context context, PendingIntent intent) { //建構式 , 能建構此物件
        this.context = context;
        this.restartIntent = intent;
        restartCount = 0;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
            System.out.println("Throwable: " + exception.getMessage());
            System.out.println(thread.toString());
            SharedPreferences prefs = context.getSharedPreferences("asmartuninstaller", Context.MODE_PRIVATE); //SHARED_PREF=阅读本地沙盒数据资料夹
            // The static field is reloaded from preferences, so the reset to 0 in the constructor
            // does not affect the limit.
            restartCount = prefs.getInt("PREFS_RESTARTCOUNT", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // try and restart up to 3 times
            if (restartCount < 3) { //最多自動重新啟動3次
                    AlarmManager mgr = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent); // restart in 2 seconds 
                    restartCount++;
                    editor.putInt("PREFS_RESTARTCOUNT", restartCount);
                    editor.putLong("PREFS_RESTARTTIME", System.currentTimeMillis()); 
                    // commit writes synchronously, so the new count is saved before System.exit
                    // ends the process.
                    editor.commit();
                    System.exit(2);
            } else {
                    // 超過一天後重設重新啟動次數
                    long lastRestart = prefs.getLong("PREFS_RESTARTTIME", 0);
                    // Once more than INTERVAL_DAY has passed since the last restart, the count
                    // returns to 0 so a later crash can restart again; this crash still only kills
                    // the process.
                    if (System.currentTimeMillis() > lastRestart + AlarmManager.INTERVAL_DAY) {
                            editor.putInt("PREFS_RESTARTCOUNT", 0);
                            editor.commit();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
            }
    }
}
