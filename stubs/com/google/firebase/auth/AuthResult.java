// Stand-in for firebase-auth's AuthResult: the result type of a sign-in Task (no members are read).
package com.google.firebase.auth;

public interface AuthResult {
}
