/*
 * Shows a login form for name, phone number, school and address, and forwards the filled values to
 * OtpVerificaction. onCreate marks the window secure and inflates the layout. It then calls init,
 * which binds the views, paints the register heading and login button with a gradient, and runs
 * RootBeer checks. On a rooted result the form is hidden and no click handler is attached;
 * otherwise regex rules and the click listener are set. onClick rejects any empty field before
 * running those rules and starting the next screen. On Android M and later it also requests
 * Constants.permissions.
 */
package com.jalnenor.dnote.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.jalnenor.dnote.R;
import com.jalnenor.dnote.utils.Constants;
import com.rilixtech.CountryCodePicker;
import com.scottyab.rootbeer.RootBeer;

public class Login extends AppCompatActivity implements View.OnClickListener {

    CountryCodePicker countryCodePicker;
    EditText loginPhoneNumber, loginUserName, loginAddress;
    ConstraintLayout constraintLayoutLogin;
    public static Activity loginActivity;
    Button login;
    AwesomeValidation validation;
    String placeholder;
    TextView rootedStatus;
    boolean hasPermissions = false;
    private TextView registerTextView;
    EditText etSchool;
    private static String[] places = {"/sbin/", "/system/bin/",
            "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
            "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and display on non-secure screens; it is set before the
        // layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login);
        // Keeps this instance in a static field so it can be reached without an Intent. Each new
        // Login overwrites it, and onDestroy clears it.
        loginActivity = Login.this;
        init();
        // Runtime permission requests exist only from API 23 (M), so older devices skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            permissionCheck();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is by identity, so destroying an older Login does not clear a reference a
        // newer Login has already taken.
        if (loginActivity == this)
            loginActivity = null;
    }

    /**
     * Replaces the form when root is found: the picker, phone field, name field and button are
     * hidden and a message is shown, while the school and address fields keep their visibility.
     */
    void rooted() {
        countryCodePicker.setVisibility(View.GONE);
        loginPhoneNumber.setVisibility(View.GONE);
        loginUserName.setVisibility(View.GONE);
        login.setVisibility(View.GONE);
        rootedStatus.setVisibility(View.VISIBLE);
        rootedStatus.setText("This app will not work on \nROOTED device");
    }

    private void init() {


        constraintLayoutLogin = findViewById(R.id.constraintLogin);
        // Chooses the landscape or portrait background; onConfigurationChanged repeats this choice
        // when orientation changes without the activity being recreated.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //land mode
            constraintLayoutLogin.setBackgroundResource(R.mipmap.bg2_l2);
        } else {
            constraintLayoutLogin.setBackgroundResource(R.mipmap.bg2);
        }
        validation = new AwesomeValidation(ValidationStyle.BASIC);
        countryCodePicker = findViewById(R.id.ccp);
        loginPhoneNumber = findViewById(R.id.loginPhoneNumber);
        loginUserName = findViewById(R.id.loginUserName);
        login = findViewById(R.id.loginAction);
        rootedStatus = findViewById(R.id.rootedStatus);
        registerTextView = findViewById(R.id.registerHeadingTextView);
        etSchool = findViewById(R.id.etSchool);
        loginAddress = findViewById(R.id.loginAddress);

        // gradient color of register text
        float width = registerTextView.getPaint().measureText(registerTextView.getText().toString());
        // The gradient runs from blue to red across the measured text width and over the text
        // height, and CLAMP holds the end colours beyond that range.
        Shader textShader = new LinearGradient(0, 0, width, registerTextView.getTextSize(),
                new int[]{
                        Color.parseColor("#0000FF"),
                        Color.parseColor("#FF0000"),}, null, Shader.TileMode.CLAMP);
        registerTextView.getPaint().setShader(textShader);
        // While a shader is set on the paint it supplies the drawn colour, so the red text colour
        // mostly affects alpha rather than hue.
        registerTextView.setTextColor(getResources().getColor(R.color.red));
        registerTextView.getPaint().setShader(textShader);
        registerTextView.setTextColor(getResources().getColor(R.color.red));
        login.getPaint().setShader(textShader);
        login.setTextColor(getResources().getColor(R.color.red));
        // rooted device chcking
        RootBeer rootBeer = new RootBeer(getApplicationContext());

        // Any single positive check is enough to treat the device as rooted; the click listener
        // and validation rules in the else branch are then never set.
        if (rootBeer.checkForRootNative() || rootBeer.checkForDangerousProps() || rootBeer.checkSuExists() ||
                rootBeer.isRootedWithoutBusyBoxCheck() || rootBeer.checkForDangerousProps()
                || rootBeer.checkForRWPaths() || rootBeer.checkForSuBinary()
                || rootBeer.detectRootCloakingApps()
                || rootBeer.detectRootManagementApps()) {
            rooted();

        } else {
            countryCodePicker.enableHint(false);
            // Allows letters and whitespace with at most one dot, which may not come first: "J.
            // Smith" passes, ".Smith" and "J..S" fail.
            validation.addValidation(loginUserName, "^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", "Enter valid Name");
            // Accepts only 6 to 15 digits with no sign or spaces: "9876543210" passes, while
            // "12345" and "+91 98765" fail.
            validation.addValidation(loginPhoneNumber, "^^[0-9]{6,15}$", "Enter valid Phone Number");
            validation.addValidation(etSchool, "^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$", "Enter valid School Name");
            login.setOnClickListener(this);

        }


    }

    @Override
    public void onClick(View view) {
        // Empty fields are caught first and answered with one toast; validate() then applies the
        // three regex rules, and the address is only checked for being non-empty.
        if (!emptyFields(loginUserName, loginPhoneNumber, etSchool, loginAddress)) {

            if (validation.validate()) {
                Intent intent = new Intent(Login.this, OtpVerificaction.class);
                intent.putExtra("userName", loginUserName.getText().toString());
                // The phone extra joins the picker's getFullNumberWithPlus value with the digits
                // typed into the phone field.
                intent.putExtra("phoneNumber", countryCodePicker.getFullNumberWithPlus() + loginPhoneNumber.getText().toString());
                intent.putExtra("schoolName", etSchool.getText().toString());
                intent.putExtra("address", loginAddress.getText().toString());
                startActivity(intent);

            }
        } else {
            Toast.makeText(this, "All fields are mandatory", Toast.LENGTH_SHORT).show();
        }

    }

    //method checking text field are empty or not
    private boolean emptyFields(EditText loginUserName, EditText loginPhoneNumber, EditText etSchool, EditText loginAddress) {

        // Returns true when any of the four fields has no text; the parameters shadow the fields
        // of the same names, so the caller decides which views are checked.
        return (TextUtils.isEmpty(loginUserName.getText().toString()) ||
                TextUtils.isEmpty(loginPhoneNumber.getText().toString()) ||
                TextUtils.isEmpty(etSchool.getText().toString())
                )
                ||
                TextUtils.isEmpty(loginAddress.getText().toString());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only when the activity handles the configuration change itself; the layout is not
        // reinflated, so the background chosen in init is refreshed here.
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //land mode
            constraintLayoutLogin.setBackgroundResource(R.mipmap.bg2_l2);
        } else {
            constraintLayoutLogin.setBackgroundResource(R.mipmap.bg2);
        }
    }

    //Asking for permissions
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void permissionCheck() {
        if (!hasPermission(Constants.permissions)) {
            // The request code must match the case in onRequestPermissionsResult.
            requestPermissions(Constants.permissions, Constants.PERMISSION_READ_WRITE_PHONE_STATE);
        }
    }

    //Checking if all permissions are granted
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean hasPermission(String... permissions) {
        // Returns false at the first permission not yet granted, so later entries go unchecked;
        // below M, permissions are granted at install time and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(permission);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSION_READ_WRITE_PHONE_STATE:
                // Reads the first three results, so Constants.permissions must request at least
                // three permissions. A request cut short comes back with no results.
                hasPermissions = (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED);
                break;
        }

    }
}
