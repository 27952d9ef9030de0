/*
 * Started by AppEventReceiver on each screen change, it runs one background pass and then stops
 * itself. With the screen off and the prefs_killApps setting on, the pass restarts running
 * packages that are neither on a keep list nor system packages and rank below service importance.
 * With the screen on the pass only stops. The static running flag, set in onCreate and cleared in
 * onDestroy, lets the receiver skip starting it while a pass is alive.
 */
package com.norletor.applocker;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.norletor.asmartuninstaller.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AppScreenOffService extends Service implements Runnable
{
    private boolean screenOn = true;
    private Thread serviceThread = null;
    private static boolean running = false;

    public static boolean isScreenOffRunning()
    {
        return running;
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
        running = true;
    }

    public void onDestroy()
    {
        super.onDestroy();
        running = false;
    }

    public void onStart(Intent intent, int startId)
    {
        // A missing screen_state extra counts as screen on, so the pass does nothing.
        screenOn = intent.getBooleanExtra("screen_state", true);
        serviceThread = new Thread(this);
        serviceThread.start();
    }

    public void run()
    {
        try
        {
            SharedPreferences prefs = getSharedPreferences("settings.xml", MODE_PRIVATE);
            boolean allowAutoKiller = prefs.getBoolean("prefs_killApps", false);
            if (!screenOn && allowAutoKiller)
            {
                List appsToKeep = new ArrayList();
                appsToKeep.add("system");
                appsToKeep.add("com.android.launcher");
                appsToKeep.add("com.android.inputmethod");
                appsToKeep.add("com.android.phone");
                appsToKeep.add("com.android.wallpaper");
                appsToKeep.add("com.google.process.gapps");
                appsToKeep.add("android.process.acore");
                appsToKeep.add("android.process.media");
                appsToKeep.add("com.google.android.apps.maps");
                appsToKeep.add("com.norletor.asmartuninstaller");

                ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                for(RunningAppProcessInfo rpi : mActivityManager.getRunningAppProcesses())
                {
                    // Strips any process suffix after a colon, so a process named
                    // com.example.app:remote maps to package com.example.app.
                    String running_pkgName = rpi.processName.split(":")[0];
                    // Importance values grow as a process matters less, so only processes less
                    // important than a service are restarted; before Froyo every package not kept
                    // is.
                    if(!appsToKeep.contains(running_pkgName) && !AppUtils.isSystemPackage(running_pkgName))
                        if(rpi.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE || Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                            mActivityManager.restartPackage(running_pkgName);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached after an exception too, so the service stops and running is cleared even when
        // the pass fails.
        stopSelf();
    }
}
