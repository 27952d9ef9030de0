/*
 * Keeps AppLockerPwdView's serviceMessenger pointed at the bound service while the connection
 * lasts and sets it to null on disconnect, so users of the field must check for null.
 */
package com.norletor.applocker;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class PwdViewConnection
    implements ServiceConnection
{
    final AppLockerPwdView view;

    PwdViewConnection(AppLockerPwdView v)
    {
        view = v;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        view.serviceMessenger = new Messenger(service);
    }

    public void onServiceDisconnected(ComponentName name)
    {
        view.serviceMessenger = null;
    }
}
