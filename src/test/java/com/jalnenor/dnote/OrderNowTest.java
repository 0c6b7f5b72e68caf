/*
 * Robolectric tests of the order screen, opened from the buy button of a demo topic against a
 * local portal server started from demo data. The server is started before each test and stopped
 * after it. openFromDemoTopic waits until the class spinner and the price are loaded. One test
 * fills every field and checks the reply and the order recorded in the data folder, and the other
 * leaves a field empty and checks that no order file is written.
 */
package com.jalnenor.dnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnenor.dnote.activities.OrderNow;
import com.jalnenor.dnote.activities.Topic;
import com.jalnenor.dnote.model.Part;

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

import portalstandin.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class OrderNowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PortalServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        // The server serves from this folder and writes orders.txt into it, so the tests read
        // orders from the same place.
        data = TestSupport.demoData(folder.newFolder("portal"));
        server = TestSupport.startServer(data);
        RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0).edit()
                .putBoolean("isDemo", true).putString("phoneNumber", "+919876543210").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OrderNow openFromDemoTopic() {
        Part part = new Part();
        part.setPartName("Motion");
        Bundle list = new Bundle();
        // The topic screen reads its part from a Bundle passed in the "list" extra, and the buy
        // button needs only the part name.
        list.putSerializable("list", part);
        Topic topic = Robolectric.buildActivity(Topic.class, new Intent(RuntimeEnvironment.getApplication(), Topic.class)
                .putExtra("list", list).putExtra("moduleName", "PHYSICS").putExtra("chapterName", "Motion")).setup().get();
        topic.findViewById(R.id.buy).performClick();
        // The Intent started by the buy button is passed to OrderNow as is, so any extras the
        // button sets reach the order screen.
        OrderNow order = Robolectric.buildActivity(OrderNow.class, shadowOf(topic).getNextStartedActivity()).setup().get();
        Spinner classes = order.findViewById(R.id.classSpinner);
        TextView price = order.findViewById(R.id.tvPrice);
        // The class list and the price come from the server, so the form is usable only after both
        // have arrived.
        TestSupport.waitFor(() -> classes.getAdapter() != null && price.getText().length() > 0);
        return order;
    }

    @Test
    public void orderIsSentAndRecorded() throws Exception {
        OrderNow order = openFromDemoTopic();
        Spinner classes = order.findViewById(R.id.classSpinner);
        // The demo data offers three classes; index 1 is recorded as "Class 9" once the order is
        // sent.
        assertEquals(3, classes.getAdapter().getCount());
        assertEquals("Price: 1499", ((TextView) order.findViewById(R.id.tvPrice)).getText().toString());
        classes.setSelection(1);
        set(order, R.id.etName, "Asha Menon");
        set(order, R.id.etEmail, "asha@example.org");
        set(order, R.id.etPhone, "9876543210");
        set(order, R.id.etAddress, "Calicut");
        set(order, R.id.etSchool, "Govt High School");
        order.findViewById(R.id.btnOrder).performClick();

        TextView result = order.findViewById(R.id.tvResult);
        TestSupport.waitFor(() -> result.getText().length() > 0);
        // This is the first order the server records here, so its number is 1.
        assertEquals("Order received (number 1), we will contact you", result.getText().toString());
        String recorded = new String(Files.readAllBytes(new File(data, "orders.txt").toPath()));
        assertTrue(recorded.contains("\"subject\":\"Class 9\""));
        // The order carries the phone number saved in the preferences in setUp as
        // "registeredNumber".
        assertTrue(recorded.contains("\"registeredNumber\":\"+919876543210\""));
    }

    @Test
    public void emptyFieldIsCaughtBeforeSending() {
        OrderNow order = openFromDemoTopic();
        set(order, R.id.etName, "Asha Menon");
        order.findViewById(R.id.btnOrder).performClick();
        // The email field is the first empty one after the name, so the check puts its error
        // there.
        assertNotNull(((EditText) order.findViewById(R.id.etEmail)).getError());
        TestSupport.waitFor(() -> true);
        // No order file means nothing reached the server.
        assertFalse(new File(data, "orders.txt").exists());
    }

    private static void set(OrderNow order, int id, String text) {
        ((EditText) order.findViewById(id)).setText(text);
    }
}
