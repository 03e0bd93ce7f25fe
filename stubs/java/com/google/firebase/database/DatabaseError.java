// Stand-in for the Firebase Realtime Database (not served here): a read that failed (no address set, the
// server could not be reached or did not answer 200, or its answer was not JSON); the cause is logged by
// DatabaseReference. Not the real library.
package com.google.firebase.database;

public class DatabaseError {

    DatabaseError() {
    }
}
