/*
 * Exercises the parent screens and the app's broadcast receivers under Robolectric. Each test
 * starts from TestSupport.freshPhone, which wipes external storage, grants permissions and clears
 * the signed-in user and the database contents, so no test sees another's state. The tile test
 * clicks each home tile by its view tag, checks the intent it starts and builds the target screen
 * from that intent to inspect its list. The other tests drive the parent login form, a
 * connectivity broadcast that reaches the application's listener, and media broadcasts that reach
 * HomeScreen1, where the stored "isDemo" preference decides whether the missing-card message
 * shows.
 */
package com.jalnenor.dnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnenor.dnote.activities.HomeScreen1;
import com.jalnenor.dnote.activities.ParentHomeScreen;
import com.jalnenor.dnote.activities.ParentLogin;
import com.jalnenor.dnote.activities.ParentOtp;
import com.jalnenor.dnote.activities.StudentAttendance;
import com.jalnenor.dnote.activities.StudentFees;
import com.jalnenor.dnote.activities.StudentMarks;
import com.jalnenor.dnote.activities.StudentMessages;
import com.jalnenor.dnote.activities.StudentProfile;
import com.jalnenor.dnote.model.Message;
import com.jalnenor.dnote.utils.DnoteAppllication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ParentAndReceiversTest {

    @Before
    public void setUp() throws Exception {
        // Resets storage, permissions, the Firebase user and the database root before every test,
        // so the tests can run in any order.
        TestSupport.freshPhone();
    }

    @Test
    public void parentTilesOpenTheirScreensWithTheirData() {
        ParentHomeScreen home = Robolectric.buildActivity(ParentHomeScreen.class).setup().get();
        View root = home.findViewById(android.R.id.content);
        // Each row holds the tile's view tag, the activity it must start and the id of that
        // screen's expandable list; 0 marks the fees screen, whose launch is checked but which has
        // no list to inspect.
        Object[][] tiles = {{"messages", StudentMessages.class, R.id.expListMsg}, {"marks", StudentMarks.class, R.id.expListMarks},
                {"attendance", StudentAttendance.class, R.id.expListAttendance}, {"fees", StudentFees.class, 0},
                {"profile", StudentProfile.class, R.id.expListProfile}};
        for (Object[] tile : tiles) {
            // The click should queue exactly one started intent, and getNextStartedActivity
            // consumes it, so the next tile's check sees only its own intent.
            root.findViewWithTag(tile[0]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), opened.getComponent().getClassName());
            // The screen is built from the very intent the tile sent, so any extras the tile adds
            // reach it as they would in the app; the cast is unchecked because the table holds
            // Objects.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) tile[1], opened).setup().get();
            if ((int) tile[2] != 0) {
                ExpandableListView list = screen.findViewById((int) tile[2]);
                // The lists show data built into each screen, so at least one group is expected
                // without any server.
                assertTrue(tile[0] + " has its fixed data", list.getExpandableListAdapter().getGroupCount() > 0);
                list.expandGroup(0);
                assertTrue(list.getExpandableListAdapter().getChildrenCount(0) > 0);
                if (screen instanceof StudentMessages) {
                    // each of the five fixed messages is shown once
                    Set<Object> shown = new HashSet<>();
                    // Walks every group and child of the messages list. HashSet.add returns false
                    // on a repeat, so a message shown twice fails here, and the final count of 5
                    // catches a missing one.
                    for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
                        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                            assertTrue(shown.add(((Message) list.getExpandableListAdapter().getChild(g, c)).getMsgContent()));
                        }
                    }
                    assertEquals(5, shown.size());
                }
            }
        }
    }

    @Test
    public void parentLoginChecksTheNumber() {
        // Three inputs in turn: an empty field, a five-digit number that fails validation, and a
        // ten-digit number that passes it and goes on to authentication.
        ParentLogin login = Robolectric.buildActivity(ParentLogin.class).setup().get();
        EditText phone = login.findViewById(R.id.parentLoginPhoneEdittext);
        View button = login.findViewById(R.id.btnParentLogin);
        button.performClick();
        assertEquals("Please enter a phone number", phone.getError().toString());
        phone.setText("98765");
        button.performClick();
        assertEquals("Please enter a valid phone number", phone.getError().toString());

        phone.setText("9876543210");
        button.performClick();
        // The button is disabled as soon as the request starts, before the failure dialog is
        // answered.
        assertTrue(!button.isEnabled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ten-digit number is refused, and the failure is reported in an alert with this
        // title.
        assertEquals("Authentication Failed", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper once so the work posted by the dialog's button handler is done
        // before the button and progress bar are checked.
        TestSupport.waitFor(() -> true);
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.parentLoginprogressbar).getVisibility());

        // A fresh ParentOtp with no extras shows only the verify button, with resend hidden.
        ParentOtp otp = Robolectric.buildActivity(ParentOtp.class).setup().get();
        assertEquals(View.VISIBLE, otp.findViewById(R.id.btnParentOtpVerify).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.btnParentOtpResend).getVisibility());
    }

    @Test
    public void connectivityChangesReachTheListener() {
        // A one-element array lets the lambda store the result; null means the listener has not
        // been called yet, so waitFor can tell "no call" apart from a false report.
        final Boolean[] told = {null};
        DnoteAppllication.getInstance().setConnectivityListener(isConnected -> told[0] = isConnected);
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the phone look offline, so the CONNECTIVITY_ACTION broadcast
        // that follows should be reported to the listener as false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> told[0] != null);
        assertEquals(Boolean.FALSE, told[0]);
    }

    @Test
    public void cardRemovedOutsideDemoShowsTheMissingCardMessage() {
        // HomeScreen1 needs a signed-in user and a stored class before it is built.
        TestSupport.signIn("+919876543210");
        RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0).edit().putString("class", "8").commit();
        Bundle user = new Bundle();
        user.putString("userName", "Asha");
        user.putString("phoneNumber", "+919876543210");
        HomeScreen1 home = Robolectric.buildActivity(HomeScreen1.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeScreen1.class).putExtra("bundleUserData", user)).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        TextView error = home.findViewById(R.id.errorMessage);

        // Robolectric matches manifest receivers on their actions only, so these broadcasts carry no file: data
        // in demo mode the card's removal is not reported
        app.getSharedPreferences("prefstatuses", 0).edit().putBoolean("isDemo", true).commit();
        // With "isDemo" true, the removal broadcast must leave the error view hidden; a single
        // looper pass lets the receiver's work run before the check.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED));
        TestSupport.waitFor(() -> true);
        assertEquals(View.GONE, error.getVisibility());

        app.getSharedPreferences("prefstatuses", 0).edit().putBoolean("isDemo", false).commit();
        // With demo off, ACTION_MEDIA_EJECT, a different action from the first broadcast, also
        // reaches the receiver, and the looper runs until the error view turns visible.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT));
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("You must insert a D-NOTE memory card to use this app \n Click here for Sample Lectures", error.getText().toString());
    }
}
