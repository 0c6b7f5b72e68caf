/*
 * Listens for storage media broadcasts and, on eject, removal or bad removal, tells a statically
 * held OnSdMount listener that the card is no longer mounted, unless shared preferences mark the
 * app as a demo.
 */
package com.jalnenor.dnote.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalnenor.dnote.api.OnSdMount;

public class SdMount extends BroadcastReceiver {
    private static final String EJECTED = "android.intent.action.MEDIA_EJECT";
    private static final String MOUNTED = "android.intent.action.MEDIA_MOUNTED";
    private static final String UNMOUNTED = "android.intent.action.MEDIA_UNMOUNTED";
    private static final String REMOVED = "android.intent.action.MEDIA_REMOVED";
    private static final String BAD_REMOVAL = "android.intent.action.MEDIA_BAD_REMOVAL";
    /**
     * Static, so setOnSdMount on any instance sets the listener that every instance reports to.
     */
    public static OnSdMount onSdMount;
    boolean isDemo = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("SDCARD", intent.getAction());
        if (intent.getAction() != null) {
            // Only these three actions lead to a report, and the report is always false; other
            // actions only reach the log line above.
            if (intent.getAction().equals(EJECTED) || intent.getAction().equals(REMOVED) || intent.getAction().equals(BAD_REMOVAL)) {
                SharedPreferences preferences = context.getSharedPreferences("prefstatuses", Context.MODE_PRIVATE);
                // Read again on each matching broadcast, so a change to the preference applies
                // from the next event; a missing key counts as not demo.
                isDemo = preferences.getBoolean("isDemo", false);
                if (!isDemo) {
                    onSdMount.isMounted(false);
                }
            }
        }
    }

    public void setOnSdMount(OnSdMount onSdMounted) {
        onSdMount = onSdMounted;
    }

}
