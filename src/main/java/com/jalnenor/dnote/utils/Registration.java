/*
 * Background task that keeps a phone-auth resend token, a FirebaseAuth instance and a context
 * given at construction.
 */
package com.jalnenor.dnote.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;

public class Registration extends AsyncTask<Void, Void, Void> {

    /**
     * All three fields are set only by the constructor and never reassigned.
     */
    private PhoneAuthProvider.ForceResendingToken resendingToken;
    private FirebaseAuth auth;
    private Context context;

    public Registration(PhoneAuthProvider.ForceResendingToken resendingToken, FirebaseAuth auth, Context context){
        this.resendingToken = resendingToken;
        this.auth = auth;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        return null;
    }
}
