/*
 * Collects a parent's phone number and checks it locally first. For a number that passes, onClick
 * shows the spinner, disables the login button and opens a non-cancelable dialog saying the number
 * was not found; tapping OK restores the button and hides the spinner. getOTP builds a
 * StringRequest from the entered number and sends it through the loginUser call of the Retrofit
 * client from ParentAPI, only logging the outcome.
 */
package com.jalnenor.dnote.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.Retrofit.ApiInterface;
import com.jalnenor.dnote.Retrofit.ParentAPI;
import com.jalnenor.dnote.Retrofit.StringRequest;
import com.jalnenor.dnote.Retrofit.StringResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentLogin extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ParentLogin";

    private EditText phoneNumberEditText;
    private Button loginButton;
    private ProgressBar loginProgressBar;

    /**
     * Created on each click from ParentAPI's client; getOTP uses it, so it must be set before that
     * call.
     */
    private ApiInterface apiInterface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_parent_login);
        init();
    }


    private void init() {
        phoneNumberEditText = findViewById(R.id.parentLoginPhoneEdittext);
        loginButton = findViewById(R.id.btnParentLogin);
        loginProgressBar = findViewById(R.id.parentLoginprogressbar);

        loginProgressBar.setVisibility(View.GONE);
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        apiInterface = ParentAPI.getClient().create(ApiInterface.class);
        if (validate(phoneNumberEditText.getText().toString())) {
            loginProgressBar.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);

            showAlert();
        }
    }

    /**
     * Checks only emptiness and length: "" and anything under 10 characters get an error. For
     * example, "98765" (5 characters) fails, while any 10 or more characters pass, digits or not.
     */
    private boolean validate(String pn) {
        if (pn.equals("")) {
//            Submit Error
            phoneNumberEditText.setError("Please enter a phone number",getDrawable(R.drawable.ic_error));
            return false;
        } else {
//            Insert Check
            if (pn.length() < 10) {
                phoneNumberEditText.setError("Please enter a valid phone number",getDrawable(R.drawable.ic_error));
                return false;
            }
        }
        return true;
    }


    private void getOTP() {
        StringRequest stringRequest = new StringRequest(phoneNumberEditText.getText().toString());

        Call<StringResponse> call = apiInterface.loginUser(stringRequest);
        // Runs asynchronously; the result text from the response body and any failure message are
        // only logged.
        call.enqueue(new Callback<StringResponse>() {
            @Override
            public void onResponse(Call<StringResponse> call, Response<StringResponse> response) {
                String result = response.body().getResult();
                Log.d(TAG, "onResponse: " + result);
            }

            @Override
            public void onFailure(Call<StringResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }


    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so OK is the only way out of it and the only place the
        // spinner is hidden and the button re-enabled.
        builder.setTitle("Authentication Failed")
                .setMessage("Mobile number not found")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loginProgressBar.setVisibility(View.GONE);
                        loginButton.setEnabled(true);
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
