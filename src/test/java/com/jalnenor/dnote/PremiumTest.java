/*
 * Drives paid activation from HomeScreen1's chain of dialogs into LicenceKey against a local
 * server, with a temporary folder served through a storage provider acting as the memory card.
 * setUp resets the phone, starts the server on class 8 demo data, signs a user in, stores the
 * class and card passphrase, fixes ANDROID_ID and registers the provider over the card folder;
 * tearDown stops the server. The answer helper checks a dialog's title, presses a button and
 * returns the dialog that follows. licenceRefused follows a started LicenceKey through a refused
 * key and a back press until HomeScreen1 shows "Not Activated".
 */
package com.jalnenor.dnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnenor.dnote.activities.HomeScreen1;
import com.jalnenor.dnote.activities.LicenceKey;
import com.jalnenor.dnote.utils.DnoteKeyStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portalstandin.PortalServer;
import storageprovider.LocalStorageProvider;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * TemporaryFolder gives every test fresh "portal" and "card" directories and deletes them
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PortalServer server;
    private File card;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        // Serves the demo data written into the "portal" folder; startServer binds ports 80 and
        // 443.
        server = TestSupport.startServer(TestSupport.demoData(folder.newFolder("portal")));
        TestSupport.signIn("+919876543210");
        RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0).edit()
                .putString("class", "8").commit();
        // what registration stores, and the id every phone has
        new DnoteKeyStore().put(RuntimeEnvironment.getApplication(), "token2", "CARD_PASSPHRASE");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the phone's storage provider, over a folder that stands for the memory card
        card = folder.newFolder("card");
        // Set before the provider is created below, so the card folder's path is in place when it
        // starts.
        System.setProperty("storage.provider.root", card.getPath());
        // Registered under AUTHORITY, so the tree URI the tests build from AUTHORITY and ROOT_ID
        // resolves to this provider.
        Robolectric.buildContentProvider(LocalStorageProvider.class).create(LocalStorageProvider.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Stopping the server frees ports 80 and 443 for the next test's setUp.
        server.stop();
    }

    /**
     * Builds HomeScreen1 as login hands off to it, with the name and phone in a bundle under
     * "bundleUserData"; the tests read its first dialog straight after setup returns.
     */
    private static HomeScreen1 home() {
        Bundle user = new Bundle();
        user.putString("userName", "Asha Menon");
        user.putString("phoneNumber", "+919876543210");
        return Robolectric.buildActivity(HomeScreen1.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeScreen1.class).putExtra("bundleUserData", user)).setup().get();
    }

    /** Presses a button of the dialog on top and returns the title of the dialog that follows. */
    private static AlertDialog answer(String title, int button) {
        // The title is checked before the click, so a chain of answers fails at the first dialog
        // that differs; one looper pass lets the button's handler show the next dialog before it
        // is read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        TestSupport.waitFor(() -> true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // AlertDialog shows its body text in the view android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** LicenceKey as HomeScreen1 opened it: the key is sent, the server refuses, back gives up. */
    private static void licenceRefused(HomeScreen1 home, String mode) {
        // Consumes the intent HomeScreen1 started; its nested "mode" tells which path opened
        // LicenceKey.
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(LicenceKey.class.getName(), request.getComponent().getClassName());
        assertEquals(mode, request.getBundleExtra("bundleUserData").getString("mode"));
        LicenceKey licence = Robolectric.buildActivity(LicenceKey.class, request).setup().get();
        ((EditText) licence.findViewById(R.id.etLicenceKey)).setText("DNOTE-8-0001");
        licence.findViewById(R.id.btnActivate).performClick();
        TextView refusal = licence.findViewById(R.id.tvMessage);
        // The server's answer arrives off the main thread, so the looper runs until the message
        // view has text.
        TestSupport.waitFor(() -> refusal.getText().length() > 0);
        assertEquals("Licence key not accepted", refusal.getText().toString());
        // After a refusal LicenceKey stays open for another try and only gives up on back.
        assertTrue(!licence.isFinishing());

        licence.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(licence).getResultCode());
        // Activities built separately get no results delivered between them, so the canceled
        // result is handed to HomeScreen1 by hand.
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not Activated", ((TextView) refused.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void offlineCardGoesToLicenceCheckAndIsRefused() throws Exception {
        // The card's database sits at DNOTE/files/dnote.db under the card root, encrypted with the
        // passphrase put in the key store in setUp; it holds one key row that is not activated,
        // with counter 0 and max_counter 2.
        File db = new File(card, "DNOTE/files/dnote.db");
        TestSupport.sqlcipherDb(db, "CARD_PASSPHRASE",
                "create table Dnote_app (_key text, counter integer, max_counter integer, secure_id text, is_activated integer, json text)",
                "insert into Dnote_app values ('CARD-0001', 0, 2, null, 0, '')");
        // A copy of the same database is placed beside it as dnote.bak.
        Files.copy(db.toPath(), new File(card, "DNOTE/files/dnote.bak").toPath());

        HomeScreen1 home = home();
        // Yes to a licence key, negative on the mode dialog (the offline path, as the "offline"
        // mode checked later shows), yes to having a card, then the storage choice.
        AlertDialog next = answer("Got a License Key?", DialogInterface.BUTTON_POSITIVE);
        next = answer("Choose Subscription Mode", DialogInterface.BUTTON_NEGATIVE);
        next = answer("Got D-NOTE memory card ?", DialogInterface.BUTTON_POSITIVE);
        answer("Select Storage", DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(home).getNextStartedActivity();
        // Choosing storage opens the system folder picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // The picker's answer is the tree URI of the provider's root, which is the card folder.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(LocalStorageProvider.AUTHORITY, LocalStorageProvider.ROOT_ID)));
        // The card is read in the background; peekNextStartedActivity waits for the LicenceKey
        // intent without consuming it, so licenceRefused can take it.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        licenceRefused(home, "offline");
    }

    @Test
    public void onlineSubscriptionIsRefused() {
        HomeScreen1 home = home();
        answer("Got a License Key?", DialogInterface.BUTTON_POSITIVE);
        // A positive answer on the mode dialog takes the online path straight to LicenceKey,
        // without the card steps.
        answer("Choose Subscription Mode", DialogInterface.BUTTON_POSITIVE);
        licenceRefused(home, "online");
    }

    @Test
    public void emptyKeyIsNotSent() {
        Bundle user = new Bundle();
        user.putString("mode", "online");
        // LicenceKey is built directly, carrying only the mode in its bundle.
        LicenceKey licence = Robolectric.buildActivity(LicenceKey.class,
                new Intent(RuntimeEnvironment.getApplication(), LicenceKey.class).putExtra("bundleUserData", user)).setup().get();
        licence.findViewById(R.id.btnActivate).performClick();
        assertNotNull(((EditText) licence.findViewById(R.id.etLicenceKey)).getError());
        // An empty key sets an error on the field and leaves the progress bar hidden.
        assertEquals(View.GONE, licence.findViewById(R.id.progressLicence).getVisibility());
    }

    @Test
    public void folderWithoutCardIsInvalidStorage() {
        HomeScreen1 home = home();
        answer("Got a License Key?", DialogInterface.BUTTON_POSITIVE);
        answer("Choose Subscription Mode", DialogInterface.BUTTON_NEGATIVE);
        answer("Got D-NOTE memory card ?", DialogInterface.BUTTON_POSITIVE);
        answer("Select Storage", DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(home).getNextStartedActivity();
        // The card folder here holds no DNOTE files, and the dialog read right after the result
        // reports the storage as invalid.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(LocalStorageProvider.AUTHORITY, LocalStorageProvider.ROOT_ID)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid or Unknown Storage", message(dialog));
    }
}
