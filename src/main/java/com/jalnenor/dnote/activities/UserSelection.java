/*
 * Entry screen where the user picks a role. onCreate loads the "prefstatuses" preferences, wires
 * the role tiles and, when no Firebase user is signed in, shows a privacy dialog that stays until
 * it is accepted once. A tap on the student tile rechecks Firebase sign-in. A signed-in user goes
 * to HomeScreen1 with the stored name and phone; otherwise the user goes to ClassSelection.
 * onStart writes the app version into a label each time the screen becomes visible.
 */
package com.jalnenor.dnote.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnenor.dnote.BuildConfig;
import com.jalnenor.dnote.R;
import com.jalnenor.dnote.utils.Constants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class UserSelection extends AppCompatActivity implements View.OnClickListener {
    private ConstraintLayout chooseUserLayout;
    private ConstraintLayout studentLayout;
    FirebaseAuth auth;
    FirebaseUser currentUser;
    /**
     * The same preferences file that Topic reads "uName" and "isDemo" from.
     */
    private SharedPreferences PrefStatus;
    private String userName;
    private String phoneNumber;
    private ConstraintLayout parentLayout;
    private TextView tvVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_user_selection);

        PrefStatus = this.getSharedPreferences("prefstatuses", Context.MODE_PRIVATE);

        chooseUserLayout = findViewById(R.id.chooseUserConstaint);
        chooseUserLayout.setBackgroundResource(R.mipmap.bg2);

        studentLayout = findViewById(R.id.studentLayout);
        parentLayout = findViewById(R.id.parentLayout);
        tvVersionName = findViewById(R.id.tvVersonName);

        studentLayout.setOnClickListener(this);
        parentLayout.setOnClickListener(this);

        auth = FirebaseAuth.getInstance();

        currentUser = auth.getCurrentUser();

        // Only shown when nobody is signed in; showPrivacyAlert then also skips the dialog if
        // acceptance was already stored.
        if(currentUser == null){
            showPrivacyAlert();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Fills the version_name format string with the build's version name.
        tvVersionName.setText(getString(R.string.version_name, BuildConfig.VERSION_NAME));
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the student tile leads to checkStudentLoggedIn.
        switch (v.getId()) {
            case R.id.studentLayout:
                checkStudentLoggedIn();
                break;

        }
    }

    private void checkStudentLoggedIn() {
        // Read again at tap time rather than reusing the onCreate value, since sign-in state may
        // have changed while the screen was open.
        currentUser = auth.getCurrentUser();
        if (currentUser != null) {
            userName = PrefStatus.getString("uName", "");
            phoneNumber = PrefStatus.getString("phoneNumber", "");
            Intent intent = new Intent(getApplicationContext(), HomeScreen1.class);
            Bundle bundle = new Bundle();
            bundle.putString("userName", userName);
            bundle.putString("phoneNumber", phoneNumber);
            // Name and phone travel inside a nested bundle under "bundleUserData", so the
            // receiving screen must unpack that bundle rather than read top-level extras. Missing
            // preferences give empty strings.
            intent.putExtra("bundleUserData", bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), ClassSelection.class);

            startActivity(intent);
        }
    }

    //alert Dialog for Privacy policy-------
    private void showPrivacyAlert() {
        // Defaults to false, so a fresh install always sees the dialog.
        boolean isPolicyAccepted = PrefStatus.getBoolean(Constants.POLICY_ACCEPTED, false);

        if (!isPolicyAccepted) {
            AlertDialog.Builder builder;
            AlertDialog dialog;
            LayoutInflater inflater = LayoutInflater.from(this);
            ConstraintLayout dialogLayout = (ConstraintLayout) inflater.inflate(R.layout.alert_custom, null);
            TextView body = dialogLayout.findViewById(R.id.textview_alert_body);
            Button btnAccept = dialogLayout.findViewById(R.id.btnAccept);
            String alertBody = body.getText().toString();
            // Without LinkMovementMethod the ClickableSpan added below would not receive taps.
            body.setMovementMethod(LinkMovementMethod.getInstance());
            // Re-sets the text as SPANNABLE so that getText on the next line returns a Spannable
            // and the cast succeeds.
            body.setText(alertBody, TextView.BufferType.SPANNABLE);
            Spannable spans = ((Spannable) body.getText());


            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(UserSelection.this, PrivacyPolicy.class);
                    startActivity(intent);
                }
            };

            // Makes characters 57 to 70 of the dialog body (the end offset is exclusive) open
            // PrivacyPolicy. The offsets are tied to the body text in the layout; if that text
            // changes, the link moves, and a body shorter than 71 characters makes setSpan throw.
            spans.setSpan(clickableSpan, 57, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder = new AlertDialog.Builder(this);
            dialog = builder.create();
            // Back presses and outside taps cannot dismiss it, so the Accept button is the only
            // way to close the dialog.
            dialog.setCancelable(false);

            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persists acceptance asynchronously with apply, so later launches skip the
                    // dialog.
                    PrefStatus.edit().putBoolean(Constants.POLICY_ACCEPTED, true).apply();
                    dialog.cancel();
                }
            });

            dialog.show();
            // Set after show because showing an AlertDialog installs its own content view, which
            // would replace a layout set earlier.
            dialog.getWindow().setContentView(dialogLayout);

        }
    }
}
