/*
 * Reacts to broadcasts for the AppLockerService that registers it: a package-removed action drops
 * that package from the service's locked list, and screen off or on starts AppScreenOffService
 * with screen_state false or true, unless that service already reports itself running.
 */
package com.norletor.applocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppEventReceiver extends BroadcastReceiver
{
    final AppLockerService service;

    AppEventReceiver(AppLockerService s)
    {
        service = s;
    }

    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals("com.norletor.asmartuninstaller.pkgremoved"))
        {
            // lockedApps is shared with the service's worker thread and ServiceMessageHandler;
            // only the first entry whose package matches the PkgName extra is removed.
            if(service.lockedApps != null)
            {
                String pkgName = intent.getStringExtra("PkgName");
                for(int i = 0; i < service.lockedApps.size(); i++)
                {
                    if(((LockedApp)service.lockedApps.get(i)).getPackageName().equals(pkgName))
                    {
                        service.lockedApps.remove(i);
                        break;
                    }
                }
            }
        } else
        if(intent.getAction().equals("android.intent.action.SCREEN_OFF"))
        {
            // isScreenOffRunning stays true from that service's onCreate to its onDestroy, so a
            // second screen event in that time starts nothing.
            if(!AppScreenOffService.isScreenOffRunning())
            {
                Intent i = new Intent(context, AppScreenOffService.class);
                i.putExtra("screen_state", false);
                context.startService(i);
            }
        } else
        if(intent.getAction().equals("android.intent.action.SCREEN_ON") && !AppScreenOffService.isScreenOffRunning())
        {
            Intent i = new Intent(context, AppScreenOffService.class);
            i.putExtra("screen_state", true);
            context.startService(i);
        }
    }
}
