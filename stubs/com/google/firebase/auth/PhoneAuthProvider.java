// Stand-in for firebase-auth's PhoneAuthProvider: no real SMS. Each request makes a fresh 6-digit
// code, logs it under tag "SmsStandIn" and keeps it for lastSentCode(phoneNumber).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * No SMS is sent: the code is logged and codes never expire. onVerificationCompleted is never
 * called, and the timeout, activity and resend token are ignored, unlike Firebase, which honours
 * them.
 */
public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    // verification id -> {phone number, code}
    private static final Map<String, String[]> sent = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        // Only a plus sign followed by 7 to 15 digits passes; the failure is posted, not thrown.
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{7,15}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (PhoneAuthProvider.class) {
            sent.put(verificationId, new String[]{phoneNumber, code});
            lastCodes.put(phoneNumber, code);
        }
        Log.i("SmsStandIn", "SMS to " + phoneNumber + ": " + code + " is your verification code.");
        ForceResendingToken newToken = new ForceResendingToken();
        main.post(() -> callbacks.onCodeSent(verificationId, newToken));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The last code "texted" to this phone number, or null. */
    public static synchronized String lastSentCode(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    /** The phone number the credential's code was sent to, or null if the code is wrong. */
    static synchronized String phoneNumberFor(PhoneAuthCredential credential) {
        String[] request = sent.get(credential.getVerificationId());
        if (request == null || !request[1].equals(credential.getSmsCode())) {
            return null;
        }
        return request[0];
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
