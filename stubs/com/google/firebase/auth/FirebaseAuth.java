// Stand-in for firebase-auth's FirebaseAuth: in-process phone sign-in checked against the codes
// PhoneAuthProvider sent; no server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Sign-in succeeds only with a code that PhoneAuthProvider issued, and the Task is already
 * complete on return. The user is kept only in memory, unlike Firebase, which keeps it across
 * restarts.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return currentUser;
        }
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phoneNumber = PhoneAuthProvider.phoneNumberFor(credential);
        if (phoneNumber == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        } else {
            synchronized (FirebaseAuth.class) {
                currentUser = new FirebaseUser(phoneNumber);
            }
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }
}
