// Stand-in for the remote config client: a local key/value store filled through setDefaults.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> values = new HashMap<String, Object>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces all stored values with the given ones (null clears them). */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        values.clear();
        if (defaults != null) {
            values.putAll(defaults);
        }
    }

    /** False when unset; a Boolean as is, otherwise its string form parsed ("true" is true). */
    public synchronized boolean getBoolean(String key) {
        Object value = values.get(key);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(String.valueOf(value).trim());
    }

    /** "" when unset, otherwise the value's string form. */
    public synchronized String getString(String key) {
        Object value = values.get(key);
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }
}
