/*
 * A process-wide in-memory key-value store with a single instance, created on first use. It is
 * backed by a ConcurrentHashMap, so threads can read and write it without extra locking.
 * getAndClear returns and removes an entry in one step, for values meant to be consumed once.
 */
package com.welveza.utils;

import java.util.concurrent.ConcurrentHashMap;

public class MemoryStore {
    public static final String KEY_GROUP_NOTIFICATION = "KEY_GROUP_NOTIFICATION";
    private ConcurrentHashMap<String, Object> data;

    private MemoryStore() {
        data = new ConcurrentHashMap<>();
    }

    public static MemoryStore getInstance() {
        return InstanceHolder.memoryStore;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public Object getAndClear(String key) {
        return data.remove(key);
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so put with a null value throws
     * NullPointerException. Use remove to clear a key.
     */
    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void remove(String key) {
        data.remove(key);
    }

    public void clear() {
        data.clear();
    }

    private static class InstanceHolder {
        private static MemoryStore memoryStore = new MemoryStore();
    }
}
