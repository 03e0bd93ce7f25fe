// Stand-in for the Firebase Realtime Database (not served here): the listener of a location's value.
// Not the real library.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
