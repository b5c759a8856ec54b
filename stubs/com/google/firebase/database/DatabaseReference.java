/*
 * Small working replacement for a Firebase Realtime Database reference: one key under a node of the
 * in-memory tree that FirebaseDatabase holds.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {

    private final Map<String, Object> parent;
    private final String key;

    DatabaseReference(Map<String, Object> parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    /** A child under a new unique key. */
    @SuppressWarnings("unchecked")
    public DatabaseReference push() {
        Map<String, Object> node = (Map<String, Object>) parent.computeIfAbsent(key, k -> new ConcurrentHashMap<String, Object>());
        // Random UUID keys do not sort by creation time, unlike Firebase push keys.
        return new DatabaseReference(node, UUID.randomUUID().toString());
    }

    public void setValue(Object value) {
        parent.put(key, value);
    }
}
