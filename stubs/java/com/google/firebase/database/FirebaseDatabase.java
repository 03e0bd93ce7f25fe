// Stand-in for the Firebase Realtime Database (not served here): a small working replacement that reads the
// database through its REST form, GET <address>/<path>.json, where <address> is the Java system property
// "firebase.database.url". Not the real library.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
