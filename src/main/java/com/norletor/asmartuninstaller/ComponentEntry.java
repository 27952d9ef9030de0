/*
 * Pairs a package name with a broadcast receiver class name. AutoStartScanTask records these so
 * ComponentToggleTask can build pm enable and disable commands for each receiver.
 */
package com.norletor.asmartuninstaller;

class ComponentEntry {

    final AppAutoStartsView owner;

    private String packageName, className;

    public ComponentEntry(AppAutoStartsView autoStartsView, String name, String cls) {
        this.owner = autoStartsView;
        packageName = name;
        className = cls;
    }

    final String getPackageName() {
        return packageName;
    }

    final String getClassName() {
        return className;
    }

}
