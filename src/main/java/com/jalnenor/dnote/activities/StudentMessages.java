/*
 * Shows a fixed set of messages grouped by sender in an expandable list. The constructor creates
 * an ordered list of group headings and an insertion-ordered map from heading to messages.
 * onCreate fills both and passes them to MessageExpandableAdapter, then logs how many groups the
 * map holds.
 */
package com.jalnenor.dnote.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.adapter.MessageExpandableAdapter;
import com.jalnenor.dnote.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class StudentMessages extends AppCompatActivity {
    private static final String TAG = "StudentMessages";
    private ExpandableListView messageList;
    private List<String> msgHeaderList;
    /**
     * Holds the LinkedHashMap from the constructor, so map order follows put order.
     */
    private HashMap<String, List<Message>> msgBodyMap;

    public StudentMessages() {
        this.msgHeaderList = new ArrayList<String>();
        msgBodyMap = new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same secure-window flag as the other screens, applied before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_student_messages);

        messageList = findViewById(R.id.expListMsg);

        ImageView imgBackButton = findViewById(R.id.imgBackButton);
        TextView toolbarHeading = findViewById(R.id.tvToolBarHeading);

        toolbarHeading.setText("Messages");
        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the superclass back handling, which closes this screen as the system back
                // key would.
                StudentMessages.super.onBackPressed();
            }
        });


        // Each heading's text is also its map key, so each heading appears once and group order
        // comes from this list.
        msgHeaderList.add("Teacher");
        msgHeaderList.add("HeadMaster");
        msgHeaderList.add("Principal");
        msgHeaderList.add("PTA");

        List<Message> m1 = new ArrayList<>();
        // Each Message takes the text first and then a day-first date string, stored as given
        // without parsing.
        Message x1 = new Message("Tomorrow Test", "09/04/2019");
        m1.add(x1);
        List<Message> m2 = new ArrayList<>();
        Message x2 = new Message("Tomorrow leave", "19/05/2019");
        m2.add(x2);

        List<Message> m3 = new ArrayList<>();
        Message x3 = new Message("10 days Christmas holiday", "18/12/2019");
        m3.add(x3);

        List<Message> m4 = new ArrayList<>();
        Message x4 = new Message("Will have PTA meeting on 26th Nov", "15/11/2019");
        m4.add(x4);

        List<Message> m5 = new ArrayList<>();
        Message x5 = new Message("All students must submit hindi assignments tomorrow", "18/12/2019");
        m5.add(x5);

        // Index i of the header list pairs with list m(i+1), so reordering the headers moves which
        // messages each group shows. m5, a second Teacher message, joins m1.
        msgBodyMap.put(msgHeaderList.get(0), m1);
        msgBodyMap.put(msgHeaderList.get(1), m2);
        msgBodyMap.put(msgHeaderList.get(2), m3);
        msgBodyMap.put(msgHeaderList.get(3), m4);
        // This still reaches the Teacher group after the put, because the map holds the same list
        // object m1. The Teacher group ends with two messages, so this must run before the adapter
        // is built.
        m1.addAll(m5);

        MessageExpandableAdapter messageExpandableAdapter = new MessageExpandableAdapter(msgHeaderList, msgBodyMap, this);
        messageList.setAdapter(messageExpandableAdapter);

        // Logs 4, because m5 is merged into an existing list rather than added under a new key.
        Log.d(TAG, "onCreate:" + msgBodyMap.size());
    }
}
