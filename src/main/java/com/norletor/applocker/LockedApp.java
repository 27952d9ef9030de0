/*
 * Holds a locked app's package name, display name and an int state that starts at 0;
 * AppLockerService and ServiceMessageHandler give the state values their meaning.
 */
package com.norletor.applocker;

public class LockedApp
{
    private String packageName;
    private String appName;
    private int state;

    public LockedApp(String pkgName, String appName)
    {
        packageName = pkgName;
        this.appName = appName;
        setState(0);
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setState(int newState)
    {
        state = newState;
    }

    public String getAppName()
    {
        return appName;
    }

    public int getState()
    {
        return state;
    }
}
