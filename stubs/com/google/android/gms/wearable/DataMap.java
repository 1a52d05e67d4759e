/*
 * Stand-in for com.google.android.gms.wearable.DataMap (Google Play services Wearable, not served by
 * Maven Central). Only the members the project calls; a plain key/value map kept in a Bundle.
 */
package com.google.android.gms.wearable;

import android.os.Bundle;

public class DataMap {

    private final Bundle bundle = new Bundle();

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public String getString(String key, String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public long getLong(String key) {
        return bundle.getLong(key);
    }

    public boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    public boolean isEmpty() {
        return bundle.isEmpty();
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
