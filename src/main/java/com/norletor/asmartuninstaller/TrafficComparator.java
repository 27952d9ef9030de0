/*
 * Compares two AppTrafficInfo objects by getTotalBytes, with the ascending flag choosing the
 * direction; equal totals give 0.
 */
package com.norletor.asmartuninstaller;

import java.util.Comparator;

/**
 * Orders by total bytes. With ascending true, larger totals come first.
 */
class TrafficComparator implements Comparator {

    private boolean ascending = true;

    private int sdkVersion;

    public void setAscending(boolean asc) {
        ascending = asc;
    }

    public void setSdkVersion(int sdk) {
        sdkVersion = sdk;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        long comparator1 = ((AppTrafficInfo)arg0).getTotalBytes();
        long comparator2 = ((AppTrafficInfo)arg1).getTotalBytes();
        if (!ascending) {
            // With ascending false, smaller totals come first: 100 against 200 gives -1, 200
            // against 100 gives 1.
            return comparator1 <= comparator2 ? (comparator1 < comparator2? -1: 0): 1;
        }
        else {
            return comparator1 > comparator2 ? -1: (comparator1 < comparator2? 1: 0);
        }
    }

}
