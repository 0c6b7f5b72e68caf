/*
 * Checks a licence key with the portal in two steps. activateCheck asks whether the key is valid,
 * and only a reply whose message is "valid" goes on to activateNow with the same Params. While
 * either call is in flight, the Activate button is disabled and the progress bar shows; refused
 * restores both and shows the reason. On "Card Activated", offline mode writes the activation
 * details to the local database through DbHelper, and any other mode stores them in the
 * "prefstatuses" preferences. Any successful activateNow answer goes back to the caller as a
 * result map, and then the screen closes.
 */
package com.jalnenor.dnote.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.Retrofit.ApiInterface;
import com.jalnenor.dnote.Retrofit.Params;
import com.jalnenor.dnote.Retrofit.StringResponse;
import com.jalnenor.dnote.Retrofit.UserActivation;
import com.jalnenor.dnote.utils.DbHelper;
import com.jalnenor.dnote.utils.RetrofitClient;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The student enters a licence key; the activation server checks it and activates it. Started by
 * HomeScreen1 for result 301 with the bundle "bundleUserData".
 */
public class LicenceKey extends AppCompatActivity implements View.OnClickListener {

    private EditText etLicenceKey;
    private TextView tvMessage;
    private ProgressBar progressLicence;
    private Button btnActivate;
    private Bundle userData;
    private ApiInterface apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_key);
        // The caller must supply this bundle. onClick and activate read mode, secure_id, userName,
        // phoneNumber, userClass and imei from it directly.
        userData = getIntent().getBundleExtra("bundleUserData");
        etLicenceKey = findViewById(R.id.etLicenceKey);
        tvMessage = findViewById(R.id.tvMessage);
        progressLicence = findViewById(R.id.progressLicence);
        btnActivate = findViewById(R.id.btnActivate);
        btnActivate.setOnClickListener(this);
        apiService = RetrofitClient.getClient().create(ApiInterface.class);
    }

    @Override
    public void onClick(View view) {
        final String key = etLicenceKey.getText().toString().trim();
        // A blank or whitespace-only key stops here with an inline error, before any network call
        // is made.
        if (key.isEmpty()) {
            etLicenceKey.setError("Please enter the licence key");
            return;
        }
        final String mode = userData.getString("mode");
        final Params params = new Params(key, userData.getString("secure_id"), userData.getString("userName"),
                userData.getString("phoneNumber"), userData.getString("userClass"), userData.getString("userClass"), mode);
        // Disabling the button stops a second tap from starting a parallel check. Every failure
        // path goes through refused, which enables it again.
        progressLicence.setVisibility(View.VISIBLE);
        btnActivate.setEnabled(false);
        apiService.activateCheck(params).enqueue(new Callback<UserActivation>() {
            @Override
            public void onResponse(Call<UserActivation> call, Response<UserActivation> response) {
                UserActivation activation = response.body();
                // A 2xx reply with an empty body, or a body whose message is anything but "valid",
                // counts as a refusal.
                if (response.isSuccessful() && activation != null && "valid".equals(activation.getMessage())) {
                    activate(params, key, mode, activation);
                } else {
                    // With a parsed body, the server's own message is shown. Without one, only the
                    // HTTP status is shown, e.g. "Licence key verification failed: HTTP 500".
                    refused(activation != null ? activation.getMessage() : "Licence key verification failed: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<UserActivation> call, Throwable t) {
                refused("Can't connect to server");
            }
        });
    }

    /**
     * Runs only after a valid check. The check's UserActivation supplies the start date, counters
     * and secure id that are stored on success.
     */
    private void activate(Params params, final String key, final String mode, final UserActivation activation) {
        apiService.activateNow(params).enqueue(new Callback<StringResponse>() {
            @Override
            public void onResponse(Call<StringResponse> call, Response<StringResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    refused("Licence key activation failed: HTTP " + response.code());
                    return;
                }
                String answer = response.body().getResult();
                // Only this exact answer stores anything. Any other successful answer still goes
                // back to the caller, with nothing stored.
                if ("Card Activated".equals(answer)) {
                    // mode must not be null here. "offline" selects the local database; every
                    // other value selects the preferences.
                    if (mode.equals("offline")) {
                        DbHelper dbHelper = new DbHelper(LicenceKey.this);
                        // Both DbHelper updates get status 1 and the same date and counters. Only
                        // this first one also receives the secure id and the key.
                        dbHelper.updateActivationStatusdb1(1, userData.getString("imei"), activation.getStartedDate(),
                                activation.getCounter(), activation.getMaxCounter(), activation.getSecureId(), key);
                        dbHelper.updateDb2(1, userData.getString("imei"), activation.getStartedDate(),
                                activation.getCounter(), activation.getMaxCounter(), null);
                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences("prefstatuses", MODE_PRIVATE).edit();
                        editor.putString("licence_key", key);
                        editor.putString("activated_class", userData.getString("userClass"));
                        editor.putString("activatedMode", mode);
                        editor.apply();
                    }
                }
                // The HashMap is Serializable, so it can travel as the "result" extra. The caller
                // reads the "response" and "activatedMode" entries from it.
                HashMap<String, String> result = new HashMap<>();
                result.put("response", answer);
                result.put("activatedMode", mode);
                setResult(RESULT_OK, new Intent().putExtra("result", result));
                finish();
            }

            @Override
            public void onFailure(Call<StringResponse> call, Throwable t) {
                refused("Can't connect to server");
            }
        });
    }

    /**
     * This is the single way back to an editable state after a refused check, a failed activation
     * or a connection failure.
     */
    private void refused(String message) {
        progressLicence.setVisibility(View.GONE);
        btnActivate.setEnabled(true);
        tvMessage.setText(message);
    }

    @Override
    public void onBackPressed() {
        // Backing out sets RESULT_CANCELED, so the caller can tell a dismissed screen from a
        // finished activation.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
