package com.norletor.asmartuninstaller;

import java.util.Comparator;

/**
 * The main screen's sort order: by name or by install time.
 */
interface AppComparator extends Comparator {

    void setAscending(boolean asc);

}
