/*
 * Orders AppInfo entries by the APK file's modification time, with a switchable direction.
 */
package com.norletor.asmartuninstaller;

class AppTimeComparator implements AppComparator {

    private boolean ascending = true;

    public void setAscending(boolean asc) {
        ascending = asc;
    }

    public boolean isAscending() {
        return ascending;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        long comparator1 = ((AppInfo)arg0).getModifiedTime();
        long comparator2 = ((AppInfo)arg1).getModifiedTime();
        if (!ascending) {
            // Natural order: an earlier time gives -1, so with ascending false older apps come
            // first.
            return comparator1 <= comparator2 ? (comparator1 < comparator2? -1: 0): 1;
        }
        else {
            // With ascending true the order is reversed: times 200 against 100 return -1, which
            // puts newer apps first.
            return comparator1 > comparator2 ? -1: (comparator1 < comparator2? 1: 0);
        }
    }

}
