/*
 * Mutable holder for a package name, a component class name and an int state, filled through
 * setters after the empty constructor. Fields that are never set stay null and 0.
 */
package com.norletor.asmartuninstaller;

public class PermissionEntry {

    private String packageName, className;

    private int state;

    public PermissionEntry() {

    }

    public String getPackageName() {
        return packageName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPackageName(String name) {
        this.packageName = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String cls) {
        this.className = cls;
    }

    public int getState() {
        return state;
    }

}
