/*
 * Orders vendor entries by current cpm, highest first.
 */
package com.tormerio.rewards.impl;

import java.util.Comparator;

class CpmComparator implements Comparator {
    final VendorSelector outer;

    CpmComparator(VendorSelector outer) {
        this.outer = outer;
    }

    /**
     * For example, 2.0 against 1.5 gives a positive diff and returns -1, so 2.0 sorts first. Equal
     * cpm returns 0, and Collections.sort, which is stable, keeps config order.
     */
    public int compareCpm(VendorEntry v1, VendorEntry v2) {
        double diff = v1.cpm - v2.cpm;
        if (diff < 0) {
            return 1;
        } else if (diff > 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareCpm((VendorEntry) o, (VendorEntry) o1);
    }
}
