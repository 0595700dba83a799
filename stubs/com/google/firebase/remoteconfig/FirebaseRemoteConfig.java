// Stand-in for the remote config client: a local key/value store filled through setDefaults.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> values = new HashMap<String, Object>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces all stored values with the given ones. */
    public void setDefaults(Map<String, Object> defaults) {
        values.clear();
        values.putAll(defaults);
    }

    /** False when unset, else the value's string form read as a boolean. */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    /** "" when unset, otherwise the value's string form. */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
