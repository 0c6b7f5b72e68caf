/*
 * Shows the current time, AM/PM marker, month with day, and weekday name in four text views, then
 * keeps them current while the fragment is started. onCreateView fills all four once through init.
 * onStart registers two broadcast receivers on the hosting activity: one refreshes the time on
 * each minute tick, the other refreshes the date when the date changes. onStop unregisters both.
 * The receivers write into the TextViews found by init, so they rely on onCreateView having run
 * before onStart, which the fragment lifecycle ensures.
 */
package com.jalnenor.dnote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnenor.dnote.R;

import java.text.SimpleDateFormat;

public class HomeClockFragment extends Fragment {
    /**
     * Produces text such as "03:07 PM"; callers split it on the single space, taking index 0 as
     * the clock and index 1 as the marker.
     */
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("hh:mm aa");
    TextView hourClock, amPm, monthDateCalendar, dayCalendar;

    BroadcastReceiver broadcastReceiverTime = null;
    BroadcastReceiver broadcastReceiverDate = null;

    /**
     * The flag is stored in the arguments under the key sdCardFailed.
     */
    public static HomeClockFragment newInstance(boolean sdCardFailed) {
        HomeClockFragment frag = new HomeClockFragment();
        Bundle args = new Bundle();
        args.putBoolean("sdCardFailed", sdCardFailed);
        frag.setArguments(args);
        return frag;
    }

    public HomeClockFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_clock, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        hourClock = view.findViewById(R.id.hourClock);
        amPm = view.findViewById(R.id.amPm);
        monthDateCalendar = view.findViewById(R.id.monthDateCalendar);
        dayCalendar = view.findViewById(R.id.dayCalendar);

        String month = new SimpleDateFormat("MMM").format(new java.util.Date());
        String day = new SimpleDateFormat("dd").format(new java.util.Date());

        String timeDate[] = _sdfWatchTime.format(new java.util.Date()).split(" ");
        amPm.setText(timeDate[1]);
        hourClock.setText(timeDate[0]);
        monthDateCalendar.setText(month + "  " + day);
        dayCalendar.setText(new SimpleDateFormat("EEEE").format(new java.util.Date()));
    }

    @Override
    public void onStart() {
        try {
            broadcastReceiverTime = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter given at registration already limits this receiver to
                    // ACTION_TIME_TICK, which the system sends once a minute; this check is a
                    // second guard on the action.
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        String timeDate[] = _sdfWatchTime.format(new java.util.Date()).split(" ");
                        amPm.setText(timeDate[1]);
                        hourClock.setText(timeDate[0]);
                    }
                }
            };

            // Refreshes only the month, day and weekday views; the time views are left to the tick
            // receiver.
            broadcastReceiverDate = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_DATE_CHANGED) == 0) {

                        String month = new SimpleDateFormat("MMM").format(new java.util.Date());
                        String day = new SimpleDateFormat("dd").format(new java.util.Date());

                        monthDateCalendar.setText(month + " " + day);
                        dayCalendar.setText(new SimpleDateFormat("EEEE").format(new java.util.Date()));
                    }
                }
            };
            // Both receivers are registered on the activity, so onStop must unregister them from
            // that same activity; any exception here is printed and the fragment still starts.
            getActivity().registerReceiver(broadcastReceiverTime, new IntentFilter(Intent.ACTION_TIME_TICK));
            getActivity().registerReceiver(broadcastReceiverDate, new IntentFilter(Intent.ACTION_DATE_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null checks cover the case where onStart never created the receivers.
        if (broadcastReceiverTime != null)
            getActivity().unregisterReceiver(broadcastReceiverTime);
        if (broadcastReceiverDate != null)
            getActivity().unregisterReceiver(broadcastReceiverDate);
    }
}
