/*
 * Small working replacement for the Firebase Realtime Database client: the server's tree is kept in
 * memory, in this process, as nested maps from key to child node or value.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public final Map<String, Object> root = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        // The whole path is one key here; Firebase splits it on slashes into nested children.
        return new DatabaseReference(root, path);
    }
}
