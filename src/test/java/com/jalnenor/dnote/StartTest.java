/*
 * Launches UserSelection and checks that its version label shows 2.3.23.
 */
package com.jalnenor.dnote;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalnenor.dnote.activities.UserSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsVersion() {
        UserSelection screen = Robolectric.buildActivity(UserSelection.class).setup().get();
        TextView version = screen.findViewById(R.id.tvVersonName);
        // contains rather than equals, so any text around the version number does not matter.
        assertTrue(version.getText().toString().contains("2.3.23"));
    }
}
