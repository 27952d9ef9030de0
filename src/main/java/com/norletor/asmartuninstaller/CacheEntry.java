/*
 * Holds one package on the cache screen: its names, its icon, and its data and cache sizes as
 * reported. All are fixed at construction.
 */
package com.norletor.asmartuninstaller;

import android.graphics.drawable.Drawable;

/**
 * One package with a cache, as the package manager reported it.
 */
public class CacheEntry {

    private String packageName, name;

    private Drawable icon;

    /**
     * cacheSize is the value CacheSizeComparator orders by and the value AppCacheView adds up for
     * its total.
     */
    private long dataSize, cacheSize;

    public CacheEntry(String pkgName, String name, Drawable icon, long dataSize, long cacheSize) {
        this.packageName = pkgName;
        this.name = name;
        this.icon = icon;
        this.dataSize = dataSize;
        this.cacheSize = cacheSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getDataSize() {
        return dataSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

}
