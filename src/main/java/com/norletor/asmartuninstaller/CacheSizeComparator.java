/*
 * Compares two CacheEntry objects by cache size, with the flag picking the direction. Equal sizes
 * give 0, so a stable sort such as Collections.sort keeps their order.
 */
package com.norletor.asmartuninstaller;

import java.util.Comparator;

/**
 * Orders by cache size. With ascending true, larger caches come first.
 */
class CacheSizeComparator implements Comparator {

    private boolean ascending = true;

    public void setAscending(boolean asc) {
        ascending = asc;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        long comparator1 = ((CacheEntry)arg0).getCacheSize();
        long comparator2 = ((CacheEntry)arg1).getCacheSize();
        if (!ascending) {
            // Smaller first: sizes 200 and 500 give -1, so 200 sorts before 500.
            return comparator1 <= comparator2 ? (comparator1 < comparator2? -1: 0): 1;
        }
        else {
            // Larger first: sizes 500 and 200 give -1, so 500 sorts before 200.
            return comparator1 > comparator2 ? -1: (comparator1 < comparator2? 1: 0);
        }
    }

}
