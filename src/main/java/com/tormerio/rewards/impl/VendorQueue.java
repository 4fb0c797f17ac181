/*
 * Holds one ad type's parsed vendor entries and the load mode that orders them. In SEQUENCE mode
 * it also holds the rotating start position advanced by onVendorShown.
 */
package com.tormerio.rewards.impl;

import java.util.List;

class VendorQueue {
    final VendorSelector outer;
    public LoadMode mode;
    public List<VendorEntry> vendors;
    public int index; //如果是顺序轮播模式，则代表轮播到的位置

    public VendorQueue(VendorSelector outer, LoadMode mode, List<VendorEntry> vendors) {
        this.outer = outer;
        this.mode = mode;
        this.vendors = vendors;
        this.index = 0;
    }
}
