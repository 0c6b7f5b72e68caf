/*
 * Shows a fixed student profile and a fixed guardian profile as two groups of label–value rows in
 * an expandable list. The constructor prepares an ordered list of group titles and an
 * insertion-ordered map. onCreate fills the map with one row list per title and passes both to
 * ProfileExpandableAdapter.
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
import com.jalnenor.dnote.adapter.ProfileExpandableAdapter;
import com.jalnenor.dnote.model.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class StudentProfile extends AppCompatActivity {
    private final String TAG = "StudentProfile";
    private List<String> profileList;
    /**
     * Holds a LinkedHashMap, so groups are iterated in put order: student first, then guardian.
     */
    private HashMap<String, List<Profile>> detailsMap;
    private ExpandableListView expProfile;

    public StudentProfile() {
        this.profileList = new ArrayList<>();
        this.detailsMap = new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the window secure before any profile data is drawn.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_student_profile);

        Log.d(TAG, "onCreate: Called");

        expProfile = findViewById(R.id.expListProfile);

        ImageView imgBackButton = findViewById(R.id.imgBackButton);
        TextView toolbarHeading = findViewById(R.id.tvToolBarHeading);

        toolbarHeading.setText("Profile");

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the superclass back handling to close the screen.
                StudentProfile.super.onBackPressed();
            }
        });


        // The titles double as map keys. Index 0 receives the student rows and index 1 the
        // guardian rows.
        profileList.add("Student Profile");
        profileList.add("Guardian Profile");

        // Each Profile is a label and a display value, both plain strings, and rows appear in the
        // order they are added.
        Profile d1 = new Profile("Name", "Valentino");
        Profile d2 = new Profile("Standard", "I");
        Profile d3 = new Profile("Section", "A");
        Profile d4 = new Profile("Gender", "Male");
        Profile d5 = new Profile("Date of birth", "01-01-2000");
        Profile d6 = new Profile("Blood Group", "A+");
        Profile d7 = new Profile("Dayscholoar", "Yes");
        Profile d8 = new Profile("Bus No", "5");
        Profile d9 = new Profile("Adm No", "1234");
        Profile d10 = new Profile("Address", "Flat 203, Sm Street, Calicut, Kerala");
        Profile d11 = new Profile("Phone Number", "9876543210");
        // Eleven student rows, added in the same order as created, d1 through d11.
        List<Profile> studentDetails = new ArrayList<Profile>();
        studentDetails.add(d1);
        studentDetails.add(d2);
        studentDetails.add(d3);
        studentDetails.add(d4);
        studentDetails.add(d5);
        studentDetails.add(d6);
        studentDetails.add(d7);
        studentDetails.add(d8);
        studentDetails.add(d9);
        studentDetails.add(d10);
        studentDetails.add(d11);
        // Keyed by the title at index 0, so renaming a title needs no change here.
        detailsMap.put(profileList.get(0), studentDetails);

        List<Profile> guardianDetails = new ArrayList<Profile>();
        Profile d21 = new Profile("Name", "Charles");
        Profile d22 = new Profile("Occupation", "Advocate");
        Profile d23 = new Profile("Mobile", "9876543210");
        guardianDetails.add(d21);
        guardianDetails.add(d22);
        guardianDetails.add(d23);
        detailsMap.put(profileList.get(1), guardianDetails);

        // Unlike the marks and messages adapters, this one takes the context first, then the
        // titles, then the map.
        ProfileExpandableAdapter profileExpandableAdapter = new ProfileExpandableAdapter(this, profileList, detailsMap);
        expProfile.setAdapter(profileExpandableAdapter);


    }

}
