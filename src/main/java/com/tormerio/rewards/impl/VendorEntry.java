/*
 * Holds one vendor's config entry: base CPM, CPM change rates, per-vendor timeout and region
 * rules. In CPM mode, cpm drifts: decreaseCpm runs when this vendor is shown, and increaseCpm runs
 * when another vendor is. cpm stays between 0 and baseCpm, and CpmComparator sorts on it.
 * isAvailableInRegion decides at parse time whether the entry is kept.
 */
package com.tormerio.rewards.impl;

import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.rewards.Vendor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VendorEntry {

    final VendorSelector outer;
    Vendor vendor;
    /**
     * Package-private so CpmComparator can read it. It starts at baseCpm.
     */
    float cpm;
    private float baseCpm;
    private float cpmIncreaseRate;
    private float cpmDecreaseRate;
    private long timeoutMillis;
    private Object regionFilter;
    private Object regionException;

    public VendorEntry(VendorSelector outer, Vendor ven, Map m) {
        this.outer = outer;
        this.vendor = ven;
        baseCpm = ConfigReader.getFloat(m, "CPM");
        cpm = baseCpm;
        cpmIncreaseRate = ConfigReader.getFloat(m, "CPMIncreaseRate");
        cpmDecreaseRate = ConfigReader.getFloat(m, "CPMDecreaseRate");
        // Config gives seconds. "TimerOut" defaults to 20, giving 20000 ms.
        timeoutMillis = ConfigReader.getInt(m, 20, "TimerOut") * 1000;
        // Either a String or a List of region strings. Any other type is ignored by
        // isAvailableInRegion.
        this.regionFilter = m.get("RegionFilter");
        this.regionException = m.get("RegionException");
    }

    private void logState() {
        Logger2.debug("venderType=" + vendor + ",cpm =" + cpm + ",increaseRate =" + cpmIncreaseRate + ",decreaseRate =" + cpmDecreaseRate);
    }

    public Vendor getVendor() {
        return this.vendor;
    }

    public long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    /**
     * For example, cpm 0.9 at rate 0.1 becomes 0.99. From 1.0 with base 1.0 it would be 1.1,
     * capped back to 1.0, so raising only recovers earlier drops.
     */
    public void increaseCpm() {
        cpm = cpm * (1 + cpmIncreaseRate);
        cpm = (cpm > baseCpm) ? baseCpm : cpm;
        logState();
    }

    /**
     * For example, cpm 2.0 at rate 0.25 becomes 1.5. A rate above 1 would go negative and is
     * clamped to 0.
     */
    public void decreaseCpm() {
        cpm = cpm * (1 - cpmDecreaseRate);
        cpm = (cpm < 0) ? 0 : cpm;
        logState();

    }

    /**
     * The region is the default locale's toString, such as "en_US", and it must match exactly, so
     * "en" does not match. RegionFilter acts as an allow-list and RegionException as a deny-list.
     * A single string counts as a one-element list.
     */
    public boolean isAvailableInRegion() {
        String region = Locale.getDefault().toString();
        if (this.regionFilter != null) {
            List filterList = null;
            if (this.regionFilter instanceof String) {
                filterList = new ArrayList();
                filterList.add(this.regionFilter);
            } else if (this.regionFilter instanceof List) {
                filterList = (List) this.regionFilter;
            }
            if (filterList != null && !filterList.contains(region)) {
                return false;
            }
        }
        if (this.regionException != null) {
            List filterList = null;
            if (this.regionException instanceof String) {
                filterList = new ArrayList();
                filterList.add(this.regionException);
            } else if (this.regionException instanceof List) {
                filterList = (List) this.regionException;
            }
            if (filterList != null && filterList.contains(region)) {
                return false;
            }
        }
        return true;
    }
}
