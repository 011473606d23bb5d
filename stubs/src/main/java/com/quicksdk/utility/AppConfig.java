/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call.
 */
package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

public final class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private final Map<String, String> values = new HashMap<String, String>();

    public static AppConfig getInstance() {
        return instance;
    }

    public String getConfigValue(String key) {
        return values.get(key);
    }

    /** The host's channel configuration, set by the game (the example) before the adapters run. */
    public void setConfigValue(String key, String value) {
        values.put(key, value);
    }
}
