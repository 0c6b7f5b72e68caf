/*
 * Reports whether the device has an active network, either on demand through the static check or
 * on each connectivity broadcast. The broadcast path works out the same connected-or-connecting
 * flag and passes it to a single listener held in a static field.
 */
package com.jalnenor.dnote.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheckReceiver extends BroadcastReceiver {
    /**
     * Static, so the listener set through any receiver instance is the one every instance calls,
     * and each set replaces the last; while it is null, broadcasts are received but not forwarded.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    /**
     * Needs no caller context because it uses the application instance; a missing service or no
     * active network both give false.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                DnoteAppllication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;

        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }

        return activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();

        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public void setConnectivityReceiverListener(ConnectivityReceiverListener listener) {
        connectivityReceiverListener = listener;

    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
