/*
 * Covers a student's path from first launch to the home screen: the privacy dialog on
 * UserSelection, class choice, the Login form, phone-code verification through Firebase auth, and
 * the records written to the Realtime Database. setUp resets the phone and keeps prefs pointed at
 * the "prefstatuses" preferences where the screens store their choices. The main test builds each
 * screen from the intent the previous one started, enters the code given by
 * PhoneAuthProvider.lastSentCode, then reads the whole "user" node once to check the new record
 * beside an earlier one. The other tests cover the policy link and not asking again, the form's
 * validation messages, and a wrong code.
 */
package com.jalnenor.dnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnenor.dnote.activities.ClassSelection;
import com.jalnenor.dnote.activities.HomeScreen1;
import com.jalnenor.dnote.activities.Login;
import com.jalnenor.dnote.activities.OtpVerificaction;
import com.jalnenor.dnote.activities.PrivacyPolicy;
import com.jalnenor.dnote.activities.UserSelection;
import com.jalnenor.dnote.utils.DnoteKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0);
    }

    @Test
    public void newStudentRegistersAndReachesHome() {
        // The value stored here must end up in DnoteKeyStore under "token2" once registration is
        // done, as checked at the end.
        FirebaseDatabase.getInstance().getReference().child("CRED_FIRE_PLACEHOLDER").child("p").setValue("card-passphrase");
        // a student registered earlier; the record before it was deleted
        FirebaseDatabase.getInstance().getReference("user").child("user2").child("phoneNumber").setValue("+919000000002");

        // On first launch UserSelection shows the privacy dialog; accepting it must store
        // policy_accepted.
        UserSelection start = Robolectric.buildActivity(UserSelection.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.btnAccept).performClick();
        assertTrue(prefs.getBoolean("policy_accepted", false));

        start.findViewById(R.id.studentLayout).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        // Each screen is built from the intent the previous screen started, so extras pass along
        // the chain as in the app.
        ClassSelection classes = Robolectric.buildActivity(ClassSelection.class, next).setup().get();
        classes.findViewById(R.id.class9).performClick();
        assertEquals("9", prefs.getString("class", ""));

        Login login = Robolectric.buildActivity(Login.class, shadowOf(classes).getNextStartedActivity()).setup().get();
        fillForm(login, "Asha Menon", "9876543210");
        login.findViewById(R.id.loginAction).performClick();
        Intent otpIntent = shadowOf(login).getNextStartedActivity();
        // Login turns the ten-digit number into "+91" followed by the number.
        assertEquals("+919876543210", otpIntent.getStringExtra("phoneNumber"));

        OtpVerificaction otp = Robolectric.buildActivity(OtpVerificaction.class, otpIntent).setup().get();
        // The code box becomes visible only once the code has been sent, which happens in the
        // background.
        TestSupport.waitFor(() -> otp.findViewById(R.id.otpBox).getVisibility() == View.VISIBLE);
        ((EditText) otp.findViewById(R.id.otpBox)).setText(PhoneAuthProvider.lastSentCode("+919876543210"));
        otp.findViewById(R.id.otpSubmit).performClick();
        // Sign-in and the database writes finish in the background, so the looper runs until a
        // screen has been started.
        TestSupport.waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);

        assertEquals(HomeScreen1.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("card-passphrase", new DnoteKeyStore().get(otp, "token2"));
        // The listener writes the node's value into this one-element holder; null means it has not
        // answered yet.
        final Object[] users = new Object[1];
        FirebaseDatabase.getInstance().getReference("user").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                users[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        TestSupport.waitFor(() -> users[0] != null);
        Map<?, ?> all = (Map<?, ?>) users[0];
        assertEquals("+919000000002", ((Map<?, ?>) all.get("user2")).get("phoneNumber"));
        // Exactly two records: the earlier "user2", whose number is unchanged, and the new one,
        // whose key is not known beforehand and is found as the entry that is not "user2".
        assertEquals(2, all.size());
        Map<?, ?> user = (Map<?, ?>) all.entrySet().stream().filter(e -> !e.getKey().equals("user2")).findFirst().get().getValue();
        assertEquals("+919876543210", user.get("phoneNumber"));
        assertEquals("9", user.get("userClass"));
        // The registration screens must all be finishing once the home screen opens.
        assertTrue(login.isFinishing() && classes.isFinishing() && otp.isFinishing());
    }

    @Test
    public void privacyLinkOpensPolicyAndAcceptedPolicyIsNotAskedAgain() {
        UserSelection start = Robolectric.buildActivity(UserSelection.class).setup().get();
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.textview_alert_body);
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) body.getText())
                .getSpans(57, 71, android.text.style.ClickableSpan.class);
        links[0].onClick(body);
        Intent policyIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), policyIntent.getComponent().getClassName());
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, policyIntent).setup().get();
        android.webkit.WebView page = policy.findViewById(R.id.wbPrivacy);
        // PrivacyPolicy loads its page as data, and the shadow WebView records the last data
        // loaded.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<h2>D-NOTE Privacy Policy</h2>"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        // Clearing the recorded dialog means a null afterwards shows the second launch opened no
        // dialog at all.
        ShadowDialog.reset();
        Robolectric.buildActivity(UserSelection.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginFormErrors() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // An empty form is reported with a toast rather than field errors.
        login.findViewById(R.id.loginAction).performClick();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());

        // A name containing a digit and a five-digit number each get their own field error.
        fillForm(login, "Asha3", "98765");
        login.findViewById(R.id.loginAction).performClick();
        assertEquals("Enter valid Name", ((EditText) login.findViewById(R.id.loginUserName)).getError().toString());
        assertEquals("Enter valid Phone Number", ((EditText) login.findViewById(R.id.loginPhoneNumber)).getError().toString());
        // No screen is started while the form is invalid.
        assertNull(shadowOf(login).getNextStartedActivity());

        // a permission request cut short (e.g. by a turn of the phone) comes back with no results
        login.onRequestPermissionsResult(101, new String[0], new int[0]);
    }

    @Test
    public void wrongCodeIsRefused() {
        // The extras match those Login puts on the intent it starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtpVerificaction.class)
                .putExtra("phoneNumber", "+919000000001").putExtra("userName", "Ravi")
                .putExtra("schoolName", "GHS").putExtra("address", "Calicut");
        OtpVerificaction otp = Robolectric.buildActivity(OtpVerificaction.class, intent).setup().get();
        EditText box = otp.findViewById(R.id.otpBox);
        TestSupport.waitFor(() -> box.getVisibility() == View.VISIBLE);

        // An empty code is refused before any sign-in is tried.
        otp.findViewById(R.id.otpSubmit).performClick();
        assertEquals("Please enter valid OTP", box.getError().toString());

        String code = PhoneAuthProvider.lastSentCode("+919000000001");
        // Picks a six-digit code that differs from the one sent.
        box.setText(code.equals("000000") ? "111111" : "000000");
        // Clearing the error lets waitFor notice the new error set when the failed sign-in
        // returns.
        box.setError(null);
        otp.findViewById(R.id.otpSubmit).performClick();
        TestSupport.waitFor(() -> box.getError() != null);
        assertEquals("Please enter valid OTP", box.getError().toString());
        // After the refusal no user is signed in and no screen has been started.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    /**
     * Fills the four Login fields; school and address are fixed, only name and phone vary.
     */
    private static void fillForm(Login login, String name, String phone) {
        ((EditText) login.findViewById(R.id.loginUserName)).setText(name);
        ((EditText) login.findViewById(R.id.loginPhoneNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.etSchool)).setText("Govt High School");
        ((EditText) login.findViewById(R.id.loginAddress)).setText("Calicut");
    }
}
