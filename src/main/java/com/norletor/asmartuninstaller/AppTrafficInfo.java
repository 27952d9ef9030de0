package com.norletor.asmartuninstaller;

import android.graphics.drawable.Drawable;

/**
 * One app on the traffic screen: its bytes since boot and whether the firewall blocks it on the
 * mobile and the Wi-Fi networks.
 */
public class AppTrafficInfo {

    private String packageName, appName;

    private Drawable icon;

    private long totalBytes, txBytes, rxBytes;

    private int uid;

    private boolean mobileBlocked, wifiBlocked;

    public AppTrafficInfo(String pkgName, Drawable icon, String appName, long total, long upload, long download, int uid) {
        this.packageName = pkgName;
        this.icon = icon;
        this.appName = appName;
        this.totalBytes = total;
        this.txBytes = upload;
        this.rxBytes = download;
        this.uid = uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public int getUid() {
        return uid;
    }

    public boolean isMobileBlocked() {
        return mobileBlocked;
    }

    public void setMobileBlocked(boolean b) {
        mobileBlocked = b;
    }

    public boolean isWifiBlocked() {
        return wifiBlocked;
    }

    public void setWifiBlocked(boolean b) {
        wifiBlocked = b;
    }

    /** The block flag the other way round. */
    public boolean isMobileAllowed() {
        return !mobileBlocked;
    }

    /** The block flag the other way round. */
    public boolean isWifiAllowed() {
        return !wifiBlocked;
    }

}
