/*
 * Keeps a process-wide string-to-string map in a singleton, created when getInstance is first
 * called; the concurrent map lets several threads put and get without external locking.
 */
package com.welveza.medchart.index;

import java.util.concurrent.ConcurrentHashMap;

public class DiagnosisCache {

    private ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();

    private DiagnosisCache() {
    }

    public static DiagnosisCache getInstance() {
        return Holder.INSTANCE;
    }

    public void put(String key, String value) {
        // ConcurrentHashMap rejects null keys and values with a NullPointerException.
        data.put(key, value);
    }

    public String get(String key) {
        // Returns null when the key was never put.
        return data.get(key);
    }

    private static class Holder {

        private static final DiagnosisCache INSTANCE = new DiagnosisCache();
    }
}
