// Stand-in for Firebase Auth's AuthResult (not served here): the result type of the anonymous sign-in.
// Not the real library.
package com.google.firebase.auth;

public interface AuthResult {
}
