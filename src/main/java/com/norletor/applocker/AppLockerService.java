/*
 * Runs a background worker that polls which app is in the foreground and opens AppLockerPwdView
 * when a locked app appears. loadLockedApps fills the locked list from AppDatabase.queryHidden
 * when the worker starts. ServiceMessageHandler (reached through the Messenger returned by onBind)
 * and AppEventReceiver (registered in onCreate, unregistered in onDestroy) then edit that list.
 * Each LockedApp's state goes from 0 to 1 when the worker prompts and may be set by client
 * messages. It returns from 2 to 0 once the user leaves that app. Starting the service again keeps
 * the single worker held in the static serviceThread.
 */
package com.norletor.applocker;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Messenger;

import com.norletor.asmartuninstaller.AppDatabase;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AppLockerService extends Service implements Runnable
{
    /**
     * Static so that isRunning and ServiceMessageHandler can reach the worker. Non-null means a
     * worker has been started; only onDestroy clears it, and the worker ends once it is no longer
     * this thread.
     */
    protected static Thread serviceThread = null;
    private AppDatabase db = null;
    /**
     * Raw list of LockedApp, read by the worker and changed by ServiceMessageHandler and
     * AppEventReceiver; lookups go by package name and take the first match.
     */
    List lockedApps = new ArrayList();
    /**
     * Package of the app last prompted for; the worker uses it to reset that app's state once
     * another app is in front.
     */
    private String lastPackage;
    ArrayList clients;
    final private Messenger messenger;
    private BroadcastReceiver receiver;

    /**
     * Sets the state of the first entry whose package matches; an unknown package changes nothing.
     * ServiceMessageHandler calls it for message 3.
     */
    final void updateState(String pkgName, int newState)
    {
        for(int i = 0; i < lockedApps.size(); i++)
        {
            if(((LockedApp)lockedApps.get(i)).getPackageName().equals(pkgName))
            {
                ((LockedApp)lockedApps.get(i)).setState(newState);
                break;
            }
        }
    }

    public AppLockerService()
    {
        clients = new ArrayList();
        messenger = new Messenger(new ServiceMessageHandler(this));
        receiver = new AppEventReceiver(this);
    }

    public static boolean isRunning()
    {
        return serviceThread != null;
    }

    private void loadLockedApps()
    {
        lockedApps.clear();

        if(db == null)
            db = new AppDatabase(this);

        db.open();
        Cursor cursor = db.queryHidden();
        int hidden_pkgNamePos = cursor.getColumnIndex("VALUE");
        int hidden_appNamePos = cursor.getColumnIndex("NOTE");
        if(cursor != null && cursor.getCount() > 0)
        {
            do
            {
                String pkgName = cursor.getString(hidden_pkgNamePos);
                String appName = cursor.getString(hidden_appNamePos);
                LockedApp lockedApp = new LockedApp(pkgName, appName);
                lockedApps.add(lockedApp);
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    public void onCreate()
    {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter("com.norletor.asmartuninstaller.pkgremoved");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        // SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime like this one, so
        // the receiver works only while the service exists.
        registerReceiver(receiver, intentFilter);
    }

    public void onDestroy()
    {
        super.onDestroy();
        serviceThread = null;
        db = null;

        unregisterReceiver(receiver);        
    }

    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        // A worker already running is kept: only onDestroy, on this same thread, clears
        // serviceThread, so returns at once without starting a second worker.
        if(serviceThread != null)
            return;
        
        serviceThread = new Thread(this);
        serviceThread.start();
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Same as onStart. START_STICKY asks the system to recreate the service after it is
        // killed.
        if(serviceThread != null)
            return START_STICKY;
        
        serviceThread = new Thread(this);
        serviceThread.start();

        return START_STICKY;
    }

    public void run()
    {
        loadLockedApps();

        int cnt = 0;
        // 500 ms if any app was locked at start, else 5000 ms; ServiceMessageHandler interrupts
        // the sleep after adding an app, which switches polling to 500 ms.
        int sleepTime = lockedApps.size() > 0 ? 500 : 5000;
        ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        do
        {
            cnt = 0;
            boolean found = false;
            // getRunningTasks(1) returns at most the top task; its top activity's package is taken
            // as the app in the foreground.
            String currentPackage = ((ActivityManager.RunningTaskInfo)mActivityManager.getRunningTasks(1).get(0)).topActivity.getPackageName();
            // Ask for the password when a locked app in its initial state comes to the foreground
            for(cnt = 0; cnt < lockedApps.size(); cnt++)
            {
                // Only an entry in state 0 prompts, so an app already at 1 or 2 is not asked for
                // again while it stays in front.
                if(!((LockedApp)lockedApps.get(cnt)).getPackageName().equals(currentPackage) || ((LockedApp)lockedApps.get(cnt)).getState() != 0)
                    continue;
                ((LockedApp)lockedApps.get(cnt)).setState(1);
                lastPackage = currentPackage;
                found = true;
                break;
            }

            // cnt still points at the matched entry because the loop broke there, which is why it
            // is declared outside the for loop.
            if(found)
            {
                Intent login = new Intent(this, AppLockerPwdView.class);
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                login.putExtra("com.norletor.applocker.pkgname", ((LockedApp)lockedApps.get(cnt)).getPackageName());
                login.putExtra("com.norletor.applocker.appname", ((LockedApp)lockedApps.get(cnt)).getAppName());
                startActivity(login);
            }

            // Once the user left the last prompted app, reset its state from 2 back to 0
            if(lastPackage != null && !lastPackage.equals(currentPackage))
            {
                // Example: A was prompted (lastPackage is A) and a client then set it to 2; when
                // the launcher comes to the front, A goes back to 0 and prompts on its next visit.
                // If A is still 1, it stays 1.
                for(int y = 0; y < lockedApps.size(); y++)
                {
                    if(!((LockedApp)lockedApps.get(y)).getPackageName().equals(lastPackage))
                        continue;
                    if(((LockedApp)lockedApps.get(y)).getState() == 2)
                        ((LockedApp)lockedApps.get(y)).setState(0);
                    break;
                }
            }

            try
            {
                Thread.sleep(sleepTime);
            }
            catch(InterruptedException e)
            {
                sleepTime = 500;
            }
        } while(serviceThread == Thread.currentThread());
    }
}
