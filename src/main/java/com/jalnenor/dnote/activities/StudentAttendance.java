/*
 * Shows attendance by year in an ExpandableListView, where each year is a group and its month rows
 * are the children. The years and rows are fixed values built in onCreate. Both the year list and
 * a map from year to rows go to AttendanceExpandableAdapter. The map is a LinkedHashMap filled in
 * the same order as the list, so iterating either gives the years in the same order.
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
import androidx.appcompat.widget.Toolbar;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.adapter.AttendanceExpandableAdapter;
import com.jalnenor.dnote.model.MonthAttendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class StudentAttendance extends AppCompatActivity {

    private static final String TAG = "StudentAttendance";
    private ExpandableListView attendanceExpList;
    private List<String> attendanceYearList = new ArrayList<>();
    /**
     * Declared as HashMap, but the LinkedHashMap instance keeps keys in insertion order: 2017,
     * 2018, 2019.
     */
    HashMap<String, List<MonthAttendance>> monthList = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_student_attendance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Log.d(TAG, "Oncreate called");
        attendanceExpList = findViewById(R.id.expListAttendance);
        ImageView imgBackButton = findViewById(R.id.imgBackButton);
        TextView tvToolBarHeading = findViewById(R.id.tvToolBarHeading);

        tvToolBarHeading.setText("Attendance");

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentAttendance.super.onBackPressed();
            }
        });

        // The order of groups in the list follows the order in which years are added here.
        attendanceYearList.add("2017");
        attendanceYearList.add("2018");
        attendanceYearList.add("2019");

        // The first row of every year holds column titles rather than counts. The same instance
        // sits in all three lists, so changing it changes the header of each year.
        MonthAttendance monthDetail1 = new MonthAttendance("Month", "Present", "Absent");
        MonthAttendance monthDetail2 = new MonthAttendance("june", "20", "21");
        MonthAttendance monthDetail3 = new MonthAttendance("july", "22", "23");

        List<MonthAttendance> monthList1 = new ArrayList<>();
        monthList1.add(monthDetail1);
        monthList1.add(monthDetail2);
        monthList1.add(monthDetail3);

        // Rows are given as strings, present then absent, after the month name.
        MonthAttendance monthDetail1_1 = new MonthAttendance("july", "24", "25");
        MonthAttendance monthDetail1_2 = new MonthAttendance("july", "26", "27");

        List<MonthAttendance> monthList2 = new ArrayList<>();
        monthList2.add(monthDetail1);
        monthList2.add(monthDetail1_1);
        monthList2.add(monthDetail1_2);

        MonthAttendance monthDetail2_1 = new MonthAttendance("july", "28", "29");
        MonthAttendance monthDetail2_2 = new MonthAttendance("july", "30", "31");

        List<MonthAttendance> monthList3 = new ArrayList<>();
        monthList3.add(monthDetail1);
        monthList3.add(monthDetail2_1);
        monthList3.add(monthDetail2_2);

        // Keys are taken from attendanceYearList, so each group label matches its map key exactly.
        monthList.put(attendanceYearList.get(0), monthList1);
        monthList.put(attendanceYearList.get(1), monthList2);
        monthList.put(attendanceYearList.get(2), monthList3);

        // The adapter receives the year list, the map and this activity as context.
        AttendanceExpandableAdapter attendanceExpandableAdapter = new AttendanceExpandableAdapter(attendanceYearList, monthList, this);
        attendanceExpList.setAdapter(attendanceExpandableAdapter);
    }
}
