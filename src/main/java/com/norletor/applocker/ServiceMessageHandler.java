/*
 * Handles messages sent to AppLockerService through its Messenger, editing the service's
 * lockedApps and clients lists by message code. Clients register their replyTo with 4 and leave
 * with 5. Code 1 adds a locked app, and 2 removes one and tells every client with code 9. Code 3
 * sets an app's state and, when the state is 2 for a package outside an exempt set, tells every
 * client with code 8. Other codes go to Handler's default handling.
 */
package com.norletor.applocker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class ServiceMessageHandler extends Handler
{
    final AppLockerService service;

    ServiceMessageHandler(AppLockerService svc)
    {
        service = svc;
    }

    public void handleMessage(Message msg)
    {
        Bundle bundle;
        int i = 0;
        switch(msg.what)
        {
            default:
                super.handleMessage(msg);
                break;

            case 4:
                service.clients.add(msg.replyTo);
                break;

            case 5:
                service.clients.remove(msg.replyTo);
                break;

            case 1:
                bundle = (Bundle)msg.obj;
                String pkgName = bundle.getString("pkgName");
                String appName = bundle.getString("appName");

            boolean found = false;
            // A message missing either name is ignored, and a package already in the list is not
            // added again.
            if(pkgName != null && appName != null)
            {
                for(i = 0; i < service.lockedApps.size(); i++)
                {
                    if(((LockedApp)service.lockedApps.get(i)).getPackageName().equals(pkgName))
                    {
                        found = true;
                        break;
                    }
                }

                if(!found)
                {
                    LockedApp lockedApp = new LockedApp(pkgName, appName);
                    service.lockedApps.add(lockedApp);
                    // Wakes the worker from its sleep so it switches to 500 ms polling even if it
                    // started with no app locked.
                    AppLockerService.serviceThread.interrupt();
                }
            }
            break;

            case 2:
                bundle = (Bundle)msg.obj;
                String pkgName2 = bundle.getString("pkgName");
                if(pkgName2 != null)
                {
                    for(i = 0; i < service.lockedApps.size(); i++)
                    if(((LockedApp)service.lockedApps.get(i)).getPackageName().equals(pkgName2))
                        service.lockedApps.remove(i);

                    // The notice carries the package under pkgName with code 9 and is sent even if
                    // no entry matched.
                    Message msgToSend = new Message();
                    msgToSend.what = 9;
                    Bundle msgBundle = new Bundle();
                    msgBundle.putString("pkgName", pkgName2);
                    msgToSend.obj = msgBundle;

                    i = 0;
                    while(i < service.clients.size())
                    {
                        try
                        {
                            ((Messenger)service.clients.get(i)).send(msgToSend);
                        }
                        catch(RemoteException e)
                        {
                            // Decrementing before the i++ below keeps i on the entry that slid
                            // into the removed slot; a client whose send throws RemoteException is
                            // dropped.
                            service.clients.remove(i--);
                        }
                        i++;
                    }                    
                }
                break;

            case 3:
                Bundle receivedBundle = (Bundle)msg.obj;
                String updPkgName = receivedBundle.getString("pkgName");
                // Bundle.getInt gives 0 when updFlag is missing.
                int updFlag = receivedBundle.getInt("updFlag");
                if(updPkgName != null)
                    service.updateState(updPkgName, updFlag);
                
                // Code 8 goes out only for state 2 and only for packages other than the three
                // names listed here.
                if(updFlag == 2 && updPkgName != null && !updPkgName.equals("com.norletor.asmartuninstaller") && !updPkgName.equals("com.android.packageinstaller") && !updPkgName.equals("com.android.settings"))
                {
                    i = 0;
                    while(i < service.clients.size())
                    {
                        try
                        {
                            ((Messenger)service.clients.get(i)).send(Message.obtain(null, 8, 0, 0));

                        }
                        catch(RemoteException e)
                        {
                            service.clients.remove(i--);
                        }
                        i++;
                    }
                }
                break;
        }
    }
}
