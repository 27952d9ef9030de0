/*
 * Orders ScoreItem objects by their double score, with a switchable direction.
 */
package com.norletor.asmartuninstaller;

import java.util.Comparator;

class ScoreComparator implements Comparator {

    private boolean ascending = true;

    public void setAscending(boolean asc) {
        ascending = asc;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        double comparator1 = ((ScoreItem)arg0).getScore();
        double comparator2 = ((ScoreItem)arg1).getScore();
        if (!ascending) {
            // Reduces to -1, 0 or 1. A NaN score is neither greater nor less than another value,
            // so it compares as 0 against anything.
            return !(comparator1 > comparator2) ? (comparator1 < comparator2? -1: 0): 1;
        }
        else {
            // With ascending true, higher scores come first: 0.9 against 0.5 returns -1.
            return comparator1 > comparator2 ? -1: (comparator1 < comparator2? 1: 0);
        }
    }

}
