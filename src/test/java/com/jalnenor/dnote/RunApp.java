/*
 * Starts the local server on sample data, launches UserSelection and prints the visible text of
 * its window and of any dialog showing over it. try/finally stops the server even if the launch
 * fails. print walks the view tree depth first, printing each non-empty TextView.
 */
package com.jalnenor.dnote;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnenor.dnote.activities.UserSelection;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portalstandin.PortalServer;

/**
 * Not a test: the README's start command. Starts the server stand-in with sample data in
 * target/portal-data and launches the app's launcher screen under Robolectric, printing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        TestSupport.freshPhone();
        // The sample data is written under target/portal-data and stays there after the run.
        PortalServer server = TestSupport.startServer(TestSupport.demoData(new File("target/portal-data")));
        try {
            Activity screen = Robolectric.buildActivity(UserSelection.class).setup().get();
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // Returning early on a view that is not VISIBLE also skips all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
