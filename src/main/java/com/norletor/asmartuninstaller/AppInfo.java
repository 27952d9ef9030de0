/*
 * Holds one installed app's data for the list screens: package, label, component class name, icon,
 * file time and size, a state code, a flags value and two toggles. Scan code fills it through the
 * constructor and setters, and the adapter and comparators read it back through the getters.
 */
package com.norletor.asmartuninstaller;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {

    private String packageName, label, className;

    private Drawable icon;

    private long modifiedTime, size;

    /**
     * The auto-start scan sets flags to 1 for a system app and 0 otherwise, and state to one of
     * the AppAutoStartsView.STATE_ codes.
     */
    private int flags, state;

    /**
     * Raw list. setComponents replaces this reference rather than copying, so the caller's list
     * object is shared with this entry.
     */
    private List components = new ArrayList();

    private boolean autoStartEnabled, checked;

    public AppInfo(String packageName, Drawable icon, String label, String className, int state, long modifiedTime, long size, int flags) {
        this.packageName = packageName;
        this.icon = icon;
        this.label = label;
        this.className = className;
        this.state = state;
        this.modifiedTime = modifiedTime;
        this.size = size;
        this.flags = flags;
        // New entries start checked and with auto-start off. The scan sets the auto-start flag
        // afterwards through setAutoStartEnabled.
        this.checked = true;
        setAutoStartEnabled(false);
        components.clear();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setComponents(List list) {
        components = list;
    }

    public void setAutoStartEnabled(boolean b) {
        autoStartEnabled = b;
    }

    public String getLabel() {
        return label;
    }

    public void setChecked(boolean b) {
        checked = b;
    }

    public String getClassName() {
        return className;
    }

    public int getState() {
        return state;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getSize() {
        return size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public List getComponents() {
        return components;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isAutoStartEnabled() {
        return autoStartEnabled;
    }

    public boolean isChecked() {
        return checked;
    }

}
