package com.ey.sdk.base.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's settings: the game's key-value parameters for a channel.
 */
public class EasyParams {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }
}
