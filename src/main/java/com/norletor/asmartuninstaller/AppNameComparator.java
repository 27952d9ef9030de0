/*
 * Orders AppInfo entries by label, as an AppComparator whose direction can be switched.
 */
package com.norletor.asmartuninstaller;

class AppNameComparator implements AppComparator {

    private boolean ascending = true;

    public void setAscending(boolean asc) {
        ascending = asc;
    }

    public boolean isAscending() {
        return ascending;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        String comparator1 = ((AppInfo)arg0).getLabel();
        String comparator2 = ((AppInfo)arg1).getLabel();
        // String.compareTo is case-sensitive and can return any int, so the branches below reduce
        // it to -1, 0 or 1.
        int result = comparator1.compareTo(comparator2);
        if (!ascending) {
            return result <= 0 ? (result < 0? -1: 0): 1;
        }
        else {
            // With ascending true the sign is flipped, so larger labels come first; "b" against
            // "a" gives compareTo 1 and returns -1.
            return result > 0 ? -1: (result < 0? 1: 0);
        }
    }

}
