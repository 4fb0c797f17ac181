/*
 * Singleton that reads the "LibRewards" config for each ad type and turns it into vendor orders.
 * reload builds a VendorQueue for each type with a "VendorList" and stores the total video
 * timeout. getVendorOrder gives each request its order, findVendor supplies per-vendor timeouts,
 * and onVendorShown updates the ordering state: CPM drift or the sequence position.
 */
package com.tormerio.rewards.impl;

import com.tormerio.commons.ConfigManager;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.rewards.AdType;
import com.tormerio.rewards.Vendor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class VendorSelector {

    private static VendorSelector instance;
    /**
     * Null until reload runs. Only ad types whose config has a "VendorList" get an entry.
     */
    private HashMap<AdType, VendorQueue> vendorsByType;
    private long timeoutMillis;
    /**
     * Seeded from the clock, so random orders differ between runs.
     */
    private Random random = new Random(System.currentTimeMillis());

    private VendorSelector() {
    }

    public static VendorSelector getInstance() {
        if (instance == null) {
            instance = new VendorSelector();
        }
        return instance;
    }

    /**
     * Each element must be a Map. Entries rejected by their region rules are dropped, and the rest
     * keep config order.
     */
    private List<VendorEntry> parseVendors(List list) {
        Logger2.debug("venderListData =" + list.toString());
        List<VendorEntry> vendors = new ArrayList<>();
        for (Object entry : list) {
            Map m = (Map) entry;
            String vendorName = ConfigReader.getString(m, "Vendor");
            // An unrecognised "Vendor" name gives an entry whose vendor is null.
            VendorEntry vi = new VendorEntry(this, Vendor.fromName(vendorName), m);
            if (vi.isAvailableInRegion()) {
                vendors.add(vi);
            }
        }
        return vendors;
    }

    /**
     * Linear search. It returns null if config is not loaded, the type has no queue or the vendor
     * is absent. With duplicate vendors, the first entry wins.
     */
    public VendorEntry findVendor(AdType adType, Vendor vendor) {
        if (vendorsByType == null) {
            return null;
        }
        if (vendorsByType.get(adType) == null) {
            return null;
        }
        for (VendorEntry entry : vendorsByType.get(adType).vendors) {
            if (entry.getVendor() == vendor) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns a new list each call, empty if no queue exists for the type. The VendorEntry objects
     * inside are shared with the queue.
     */
    public List<VendorEntry> getVendorOrder(AdType adType) {
        List<VendorEntry> vendorInfoList = new ArrayList<>();
        if (vendorsByType == null || vendorsByType.get(adType) == null) {
            return vendorInfoList;
        }
        VendorQueue vendorQueue = vendorsByType.get(adType);
        List<VendorEntry> vendors = vendorQueue.vendors;
        switch (vendorQueue.mode) {
            // Draws a random remaining entry each round until none are left, giving a random order
            // of all entries.
            case RANDOM:
                ArrayList<VendorEntry> source = new ArrayList<>();
                for (VendorEntry entry : vendors) {
                    source.add(entry);
                }
                while (source.size() > 0) {
                    int index = random.nextInt(source.size());
                    VendorEntry entry = source.get(index);
                    vendorInfoList.add(entry);
                    source.remove(entry);
                }
                break;
            case CPM: {
                for (VendorEntry m : vendors) {
                    vendorInfoList.add(m);
                }
                // Sorts descending by current cpm; ties keep config order.
                Collections.sort(vendorInfoList, new CpmComparator(this));
            }
            break;
            case SEQUENCE:
                // Rotates the list to start at the stored position. For example, with vendors [a,
                // b, c] and index 1, the order is [b, c, a].
                int startIndex = vendorQueue.index;
                for (int i = startIndex; i < vendors.size(); i++) {
                    vendorInfoList.add(vendors.get(i));
                }
                for (int i = 0; i < startIndex && i < vendors.size(); i++) {
                    vendorInfoList.add(vendors.get(i));
                }
                break;
        }
        return vendorInfoList;
    }

    public synchronized void reload() {
        if (vendorsByType != null) {
            for (VendorQueue queue : vendorsByType.values()) {
                queue.vendors.clear();
            }
            vendorsByType.clear();
        }
        vendorsByType = new HashMap<>();
        // "TimeOutAll" is in seconds under the video label, with a default of 40 giving 40000 ms.
        timeoutMillis = ConfigManager.getInstance().getInt(40, "LibRewards", AdType.VIDEO.getLabel(), "TimeOutAll") * 1000;

        // A missing "LoadMode" defaults to 1, which is RANDOM.
        LoadMode mode = LoadMode.fromId(ConfigManager.getInstance().getInt(1, "LibRewards", AdType.VIDEO.getLabel(), "LoadMode"));
        List vendorsRaw = ConfigManager.getInstance().getList("LibRewards", AdType.VIDEO.getLabel(), "VendorList");
        // Without a list no queue is stored, so getVendorOrder returns empty and the manager
        // reports ERROR_NO_VENDER.
        if (vendorsRaw != null) {
            vendorsByType.put(AdType.VIDEO, new VendorQueue(this, mode, parseVendors(vendorsRaw)));
        }

        mode = LoadMode.fromId(ConfigManager.getInstance().getInt(1, "LibRewards", AdType.OFFER_WALL.getLabel(), "LoadMode"));
        vendorsRaw = ConfigManager.getInstance().getList("LibRewards", AdType.OFFER_WALL.getLabel(), "VendorList");
        if (vendorsRaw != null) {
            vendorsByType.put(AdType.OFFER_WALL, new VendorQueue(this, mode, parseVendors(vendorsRaw)));
        }

    }

    /**
     * In CPM mode, the shown vendor's cpm drops and every other vendor's cpm rises toward its
     * base, so others move ahead in the next sort. In SEQUENCE mode, the start position advances
     * by one and wraps to 0. RANDOM keeps no state.
     */
    public void onVendorShown(AdType adType, Vendor vendor) {
        VendorQueue vendorQueue = vendorsByType.get(adType);
        List<VendorEntry> vendors = vendorQueue.vendors;
        if (vendorQueue.mode == LoadMode.CPM) {
            for (VendorEntry entry : vendors) {
                if (vendor == entry.getVendor()) {
                    entry.decreaseCpm();
                } else {
                    entry.increaseCpm();
                }
            }
        } else if (vendorsByType.get(adType).mode == LoadMode.SEQUENCE) {
            vendorQueue.index++;
            if (vendorQueue.index >= vendors.size()) {
                vendorQueue.index = 0;
            }
        }
    }

    /**
     * Total timeout for one video request in milliseconds, set by reload().
     */
    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
