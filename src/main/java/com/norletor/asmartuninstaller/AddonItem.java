/*
 * Holds one add-on: an icon, display strings and a download address. All are set once in the
 * constructor and only read afterwards.
 */
package com.norletor.asmartuninstaller;

import android.graphics.drawable.Drawable;

/**
 * One add-on of the catalogue that AddonListLoader reads.
 */
public class AddonItem {

    private Drawable icon;

    /**
     * size is kept as text and shown as it is. updateLog is the dialog's message, and downloadUrl
     * is the address opened on OK.
     */
    private String label, size, desc, downloadUrl, updateLog;

    public AddonItem(Drawable icon, String label, String size, String desc, String downloadUrl, String updateLog) {
        this.icon = icon;
        this.label = label;
        this.size = size;
        this.desc = desc;
        this.downloadUrl = downloadUrl;
        this.updateLog = updateLog;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getSize() {
        return size;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
