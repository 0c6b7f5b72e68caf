/*
 * Sets up the parent OTP screen with its window marked secure, starting with the spinner and both
 * resend views hidden so only verify is shown. Clicks on the verify and resend buttons are routed
 * by view id to verifyOTP and resendOTP.
 */
package com.jalnenor.dnote.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;

public class ParentOtp extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ParentOtp";

    private TextView tvOTPStatus, tvOTPError, tvOTPResend;
    private Button btnVerify, btnResend;
    private ProgressBar pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_parent_otp);
        init();
    }

    private void init() {
        tvOTPStatus = findViewById(R.id.tvParentOtpStatus);
        tvOTPError = findViewById(R.id.tvParentOtpError);
        tvOTPResend = findViewById(R.id.tvParentOtpResend);

        btnVerify = findViewById(R.id.btnParentOtpVerify);
        btnResend = findViewById(R.id.btnParentOtpResend);

        pbLoading = findViewById(R.id.pbParentOtp);
        // The spinner starts hidden.
        pbLoading.setVisibility(View.GONE);

        // The resend label and button start hidden, though the button already has this click
        // listener.
        tvOTPResend.setVisibility(View.GONE);
        btnResend.setVisibility(View.GONE);
        btnVerify.setOnClickListener(this);
        btnResend.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id; any other view registered here would be ignored.
        switch (view.getId()) {
            case R.id.btnParentOtpVerify:
                verifyOTP();
                break;
            case R.id.btnParentOtpResend:
                resendOTP();
                break;
        }
    }

    private void verifyOTP() {

    }

    private void resendOTP() {

    }
}
