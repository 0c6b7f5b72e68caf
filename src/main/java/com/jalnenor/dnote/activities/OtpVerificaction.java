/*
 * Runs Firebase phone-number verification for a user whose phone number, name, school and address
 * arrive as intent extras, then records the user and opens the home screen. init hides the OTP
 * widgets and, when NetworkCheckReceiver reports a connection, sendCode starts verification. The
 * callbacks built in setUpPhoneVerificationCallback reveal the input, start a three-minute
 * countdown and keep the verification id and resend token. A typed or auto-retrieved credential
 * goes through signInWithPhoneAuthCredential; on success the details go to preferences and under
 * "user", and a database value is stored in DnoteKeyStore and Constants before HomeScreen1 starts
 * and earlier screens finish. otpSend and verificationStarted decide whether a reconnect sends or
 * resends.
 */
package com.jalnenor.dnote.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.model.User;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.utils.DnoteKeyStore;
import com.jalnenor.dnote.utils.NetworkCheckReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mukesh.OtpView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Receives clicks from the submit and resend views and connectivity changes from
 * NetworkCheckReceiver, so one instance drives the whole verification flow.
 */
public class OtpVerificaction extends AppCompatActivity  implements View.OnClickListener,NetworkCheckReceiver.ConnectivityReceiverListener {

    private static final String TAG = "OtpVerificaction";

    // Refrences and Instances
    private FirebaseAuth auth;
    /**
     * Verification id from onCodeSent; verifyOtp pairs it with the typed code, so it stays null
     * until a code has been sent.
     */
    private String phoneVerificationId;
    /**
     * Token from onCodeSent that resendCode passes back to ask for another SMS on the same
     * verification.
     */
    private PhoneAuthProvider.ForceResendingToken resendingToken;
    /**
     * Built by sendCode and reused by resendCode, so resendCode relies on sendCode having run
     * first.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationStateChangedCallbacks;

    DnoteKeyStore dnoteKeyStore;


    // Widgets
    private ConstraintLayout constraintLayoutOtp;
    private TextView text1,text2,text3;
    private OtpView otpBox;
    private Button otpSubmit;
    private TextView otpResend;
    private TextView errorBox,timer;
    private ProgressBar progressOtpWait;
    private TextView codeTextView;


    //Variables

    public String userName = "",phoneNumber = "",schoolName = "";
    private String OTP;
    private String address = "";

    /**
     * Preferences file "prefstatuses": addItemsToDb reads "class" from it, and a successful
     * sign-in writes "uName" and "phoneNumber" into it.
     */
    SharedPreferences PrefStatus;

    // Network Check Variables
    NetworkCheckReceiver networkCheckReceiver;
    /**
     * Set once onCodeSent fires; after that onNetworkConnectionChanged no longer sends or resends
     * on reconnect.
     */
    boolean otpSend = false;
    /**
     * Set by sendCode; onNetworkConnectionChanged uses it to choose resendCode over a fresh
     * sendCode.
     */
    boolean verificationStarted = false;
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays while
        // the code is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_otp_verificaction);

        dnoteKeyStore = new DnoteKeyStore();

        PrefStatus = getSharedPreferences("prefstatuses",MODE_PRIVATE);
        // The launching screen must supply the phoneNumber, userName, schoolName and address
        // extras; phoneNumber goes straight to verifyPhoneNumber and is saved with the user
        // record.
        phoneNumber = getIntent().getExtras().getString("phoneNumber");

        userName = getIntent().getExtras().getString("userName");

        schoolName = getIntent().getExtras().getString("schoolName");

        address = getIntent().getExtras().getString("address");


        // Network Receiver
        networkCheckReceiver = new NetworkCheckReceiver();
        // Lets the receiver call onNetworkConnectionChanged on this activity when connectivity
        // changes.
        networkCheckReceiver.setConnectivityReceiverListener(this);

        // Runs after the extras are read because init may call sendCode(phoneNumber) immediately.
        init();



    }


    private void init()
    {
        constraintLayoutOtp = findViewById(R.id.constraintOtp);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        otpBox = findViewById(R.id.otpBox);
        otpSubmit = findViewById(R.id.otpSubmit);
        otpResend = findViewById(R.id.otpResend);
        errorBox = findViewById(R.id.errorBox);
        progressOtpWait = findViewById(R.id.progressOtpWait);
        codeTextView = findViewById(R.id.codeTextView);
        timer = findViewById(R.id.timer);

        // The OTP box, submit and resend start disabled and hidden; onCodeSent enables the first
        // two once a verification id exists, so nothing can be submitted without one.
        otpBox.setEnabled(false);
        otpSubmit.setEnabled(false);
        otpResend.setEnabled(false);


        otpResend.setOnClickListener(this);
        otpSubmit.setOnClickListener(this);

        otpBox.setVisibility(View.GONE);
        otpSubmit.setVisibility(View.GONE);
        otpResend.setVisibility(View.GONE);
        text3.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);

        text2.setVisibility(View.GONE);

        // The gradient runs from blue at the text's top-left to red at its measured width and text
        // height, so it spans the text as currently set; CLAMP holds the end colours beyond that
        // range.
        float textWidth = codeTextView.getPaint().measureText(codeTextView.getText().toString());
        Shader textShader = new LinearGradient(0,0,textWidth,codeTextView.getTextSize(),
                new int[]{
                        Color.parseColor("#0000FF"),
                        Color.parseColor("#FF0000")
                },null, Shader.TileMode.CLAMP);
        codeTextView.getPaint().setShader(textShader);
        codeTextView.setTextColor(getResources().getColor(R.color.red));

        // When offline at start, only the error line shows and verificationStarted stays false, so
        // a later reconnect in onNetworkConnectionChanged makes the first sendCode call.
        if(checkConnection())
        {
            sendCode(phoneNumber);
        }
        else
        {
            progressOtpWait.setVisibility(View.INVISIBLE);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            text3.setVisibility(View.GONE);
            otpBox.setVisibility(View.GONE);
            otpSubmit.setVisibility(View.GONE);
            otpResend.setVisibility(View.GONE);
            errorBox.setVisibility(View.VISIBLE);
            errorBox.setText("No Network Found");
        }



    }


    private void setUpPhoneVerificationCallback() {
        verificationStateChangedCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        // Fires when Firebase verifies the number without manual entry (instant
                        // verification or SMS auto-retrieval), so the credential goes straight to
                        // sign-in.
                        Log.d(TAG, "onVerificationCompleted: True");


                        signInWithPhoneAuthCredential(phoneAuthCredential);

                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Log.d(TAG, "onVerificationFailed: " + e.getMessage());

                        e.printStackTrace();

                        // Each failure branch hides the spinner, enables resend and shows a
                        // message; only the message depends on the exception type.
                        if(e instanceof FirebaseAuthInvalidCredentialsException)
                        {
                           errorBox.setVisibility(View.VISIBLE);
                           progressOtpWait.setVisibility(View.INVISIBLE);
                           otpResend.setEnabled(true);
                           errorBox.setText("Invalid Credentials... ");
                        }
                        else if(e instanceof FirebaseTooManyRequestsException)
                        {
                           errorBox.setVisibility(View.VISIBLE);
                            progressOtpWait.setVisibility(View.INVISIBLE);
                            otpResend.setEnabled(true);
                           errorBox.setText("Too Many Requests... ");
                        }
                        else
                        {
                            errorBox.setVisibility(View.VISIBLE);
                            progressOtpWait.setVisibility(View.INVISIBLE);
                            otpResend.setEnabled(true);
                            errorBox.setText("Server related errors... ");
                        }

                    }

                    @Override
                    public void onCodeSent(String verifyId, PhoneAuthProvider.ForceResendingToken token) {
                        Log.d(TAG, "onCodeSent: True");
                        // Marks the code as delivered so reconnects no longer trigger another
                        // send.
                        otpSend = true;
                        text3.setVisibility(View.VISIBLE);
                        otpBox.setVisibility(View.VISIBLE);
                        otpSubmit.setVisibility(View.VISIBLE);
                        // Called on every onCodeSent, including after a resend, so each new code
                        // gets a fresh three-minute countdown.
                        setTimer();

                        errorBox.setVisibility(View.VISIBLE);

                        errorBox.setText("OTP Code Sent");
                        otpBox.setEnabled(true);
                        otpSubmit.setEnabled(true);

                        progressOtpWait.setVisibility(View.INVISIBLE);
                        // Kept for resendCode and verifyOtp; a resend overwrites both with the
                        // newer values.
                        resendingToken = token;
                        phoneVerificationId = verifyId;
                    }
                };
    }

    /**
     * Any running countdown is cancelled first so only one timer updates the label; when it
     * finishes, the resend option appears.
     */
    void setTimer()
    {

        timer.setVisibility(View.VISIBLE);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 3*60*1000 = 180000 ms in total, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(3*60*1000,1000){
            @Override
            public void onTick(long l) {
                String sec;
                int minit;
                // The cast binds to l before the division, which holds because l stays under
                // 180000. Example: l = 125000 gives minit = 125000/60000 = 2 and sec = (125000 -
                // 120000)/1000 = 5, padded to "05", so the label reads "02:05".
                minit = (int)l/(1000*60);
                sec = (int)(l-(minit*60*1000))/(1000)+"";

                if(sec.length() < 2)
                {
                    sec = "0"+sec;
                }

                // The fixed "0" prefix fits because minutes never exceed 3 in this countdown.
                timer.setText("0"+minit+":"+sec);
            }

            @Override
            public void onFinish() {
                // Swaps the countdown label for an enabled, visible resend option.
                timer.setVisibility(View.GONE);
                otpResend.setVisibility(View.VISIBLE);
                otpResend.setEnabled(true);
            }
        }.start();
    }

    /**
     * Uses auth, which sendCode assigns, so this runs only after sendCode; manual entry and
     * auto-verification both end here.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential phoneAuthCredential) {
        auth.signInWithCredential(phoneAuthCredential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {



                            // Shows the code carried by the credential; getSmsCode can be null, so
                            // the cursor is moved to the end only when a code exists.
                            otpBox.setText(phoneAuthCredential.getSmsCode());
                            if(phoneAuthCredential.getSmsCode()!=null)
                            {
                                otpBox.setSelection(phoneAuthCredential.getSmsCode().length());
                            }


                            // Each edit commits separately with apply, which writes
                            // asynchronously.
                            PrefStatus.edit().putString("uName",userName).apply();
                            PrefStatus.edit().putString("phoneNumber",phoneNumber).apply();
                            // Both calls start independent asynchronous database reads; navigation
                            // in readingFromFireBase does not wait for the user record to be
                            // written.
                            addItemsToDb(phoneAuthCredential.getSmsCode());
                            readingFromFireBase();
                        }
                        else
                        {
                            // Both branches re-enable resend and hide the spinner; only the error
                            // text on the OTP box changes with connectivity.
                            if(checkConnection())
                            {
                                otpBox.setError("Please enter valid OTP",getDrawable(R.drawable.ic_error));
                                otpResend.setEnabled(true);
                                progressOtpWait.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                otpBox.setError("Invalid or Expired OTP",getDrawable(R.drawable.ic_error));
                                otpResend.setEnabled(true);
                                progressOtpWait.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
    }


    void addItemsToDb(String sms)
    {
        // The snapshot of "user" is not used; the single read only leads into the write inside
        // onDataChange, and a cancelled read shows a toast instead. Every successful sign-in
        // pushes a new child under a fresh key, so the same number signing in twice gets two
        // entries.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("user");
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                Calendar calendar = Calendar.getInstance();
                // Timestamp in device local time, using a 24-hour pattern.
                SimpleDateFormat tt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String date = tt.format(calendar.getTime());

                // Class chosen earlier and kept in preferences; empty if none was stored.
                String className = PrefStatus.getString("class","");

                Log.d(TAG, "onDataChange: date"+date);


                User user = new User(phoneNumber,userName,sms,date,schoolName,className,address);

                mDatabase.push().setValue(user);



            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Your details could not be saved", Toast.LENGTH_LONG).show();
            }
        });


    }


    void readingFromFireBase()
    {

        // One-time read of the child whose name comes from the cred_fire string resource.
        FirebaseDatabase.getInstance().getReference().child(getResources().getString(R.string.cred_fire)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String passPhrase = null;
                try
                {
                    // Each child overwrites passPhrase, so the last child's value wins; with no
                    // children it stays null and is stored as null.
                    for(DataSnapshot d:snapshot.getChildren())
                    {

                        passPhrase = d.getValue(String.class);
                    }

                    // The value is stored under "token2" in DnoteKeyStore and is also set on
                    // Constants for in-memory use.
                    dnoteKeyStore.put(getApplicationContext(),"token2",passPhrase);
                    dnoteKeyStore.put(getApplicationContext(),"ksliff","YOUR_KSLIFF_KEY");

                    Constants.setPASSPHRASE(passPhrase);


                    // User data travels as a nested Bundle under "bundleUserData", so HomeScreen1
                    // must unwrap that bundle to read userName and phoneNumber.
                    Intent intent = new Intent(getApplicationContext(), HomeScreen1.class);
                    Bundle b = new Bundle();
                    b.putString("userName",userName);
                    b.putString("phoneNumber",phoneNumber);
                    intent.putExtra("bundleUserData",b);
                    startActivity(intent);
                    // Runs after startActivity, so the new screen is already requested before this
                    // screen and earlier ones close.
                    killAllActivity();
                }
                catch (NullPointerException exception)
                {
                    exception.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Hides the spinner and shows a server error; the user stays on this screen.
                progressOtpWait.setVisibility(View.INVISIBLE);
                errorBox.setVisibility(View.VISIBLE);
                errorBox.setText("Server related errors... ");
            }
        });

    }

    /**
     * Finishes Login if its static reference is set, then ClassSelection and this activity, so
     * back navigation from HomeScreen1 does not return to the sign-up screens.
     */
    private void killAllActivity()
    {
        if (Login.loginActivity != null)
            Login.loginActivity.finish();
        ClassSelection.classSelectionActivity.finish();
        finish();
    }

    /**
     * Needs phoneVerificationId from onCodeSent, and the submit button is enabled only after that.
     * An empty code sets an error and returns without contacting Firebase.
     */
    private void verifyOtp(String otp)
    {


        if(checkConnection())
        {
            if (otp.isEmpty()) {

                otpBox.setError("Please enter valid OTP",getDrawable(R.drawable.ic_error));


            } else {
                progressOtpWait.setVisibility(View.VISIBLE);



                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(phoneVerificationId, otp);
                signInWithPhoneAuthCredential(credential);
            }
        }
        else
        {
            Snackbar.make(constraintLayoutOtp,"Network Disconnected pls try",Snackbar.LENGTH_SHORT).show();
        }

    }


    /**
     * Checks mobile, then Wi-Fi, and returns true on the first CONNECTED one; a missing
     * ConnectivityManager or any exception yields false.
     */
    private boolean isNetworkAvailable() {
        int []networkTypes = {ConnectivityManager.TYPE_MOBILE,ConnectivityManager.TYPE_WIFI};
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            for(int networkType : networkTypes){
                NetworkInfo networkInfo;
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getNetworkInfo(networkType);
                    if(networkInfo!=null &&
                            networkInfo.getState()== NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }




    // Sending Code to the Phone
    void sendCode(String phoneNumber)
    {
        // Assigns auth and builds the callbacks that signInWithPhoneAuthCredential and resendCode
        // depend on. The 60-second value is the auto-retrieval timeout, and passing this activity
        // ties the callbacks to it.
        progressOtpWait.setVisibility(View.VISIBLE);
        verificationStarted = true;
        auth = FirebaseAuth.getInstance();
        setUpPhoneVerificationCallback();
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(phoneNumber, 60L, TimeUnit.SECONDS, this,
                        verificationStateChangedCallbacks);
    }

    void resendCode(String phoneNumber)
    {
        progressOtpWait.setVisibility(View.VISIBLE);
        // Same request as sendCode plus resendingToken; its onCodeSent restarts the timer and
        // replaces the id and token.
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(phoneNumber, 60L, TimeUnit.SECONDS, this,
                        verificationStateChangedCallbacks,resendingToken);
    }

    /**
     * Lets the user edit the number before resending. The edited value replaces the phoneNumber
     * field, so it is also what gets saved to preferences and the database after sign-in.
     */
    private void resendAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm the number");


        View view = LayoutInflater.from(this).inflate(R.layout.resend_dialog,null);

        builder.setView(view);

        EditText phone = view.findViewById(R.id.resendPhone);

        phone.setText(phoneNumber);
        // Places the cursor after the prefilled number.
        phone.setSelection(phoneNumber.length());


        builder.setPositiveButton("RESEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                phoneNumber = phone.getText().toString();

                resendCode(phoneNumber);
                dialogInterface.dismiss();
            }
        });


        builder.show();



    }


    @Override
    public void onClick(View view) {
        // Only otpSubmit and otpResend register this listener.
        switch (view.getId())
        {
            case R.id.otpSubmit:
                verifyOtp(otpBox.getText().toString());
                break;

            case R.id.otpResend:
                resendAlert();
                break;
            default:
                Toast.makeText(this,"No Inputs from You!!!", Toast.LENGTH_SHORT).show();
        }


    }

    // Network connection Updation
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Example: if the device was offline at launch, sendCode never ran, so a reconnect calls
        // sendCode. If it went offline after sendCode but before onCodeSent, a reconnect calls
        // resendCode. Once otpSend is true, a reconnect does nothing.
        if(!isConnected)
        {

            Snackbar.make(constraintLayoutOtp,"Network Disconnected",Snackbar.LENGTH_SHORT).show();
        }
       else
        {
            if(!otpSend)
            {
                if(verificationStarted)
                {
                    resendCode(phoneNumber);
                }
                else
                {
                    sendCode(phoneNumber);
                }

                Snackbar.make(constraintLayoutOtp,"Network Available",Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    private boolean checkConnection() {
        // Uses the receiver's static connectivity state rather than isNetworkAvailable.
        return NetworkCheckReceiver.isConnected();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not update views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
