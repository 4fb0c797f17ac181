package com.tormerio.commons;

import com.tormerio.util.ConfigReader;
import com.tormerio.util.LocalConfigLoader;

import java.util.List;

/**
 * Typed reads of the local config LocalConfigLoader loaded; paths start at its top level, e.g.
 * ("LibRewards", "Video", "VendorList").
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    private ConfigManager() {
    }

    public int getInt(int defaultValue, String... path) {
        return ConfigReader.getInt(LocalConfigLoader.getInstance().getData(), defaultValue, path);
    }

    public List getList(String... path) {
        return ConfigReader.getList(LocalConfigLoader.getInstance().getData(), path);
    }
}
