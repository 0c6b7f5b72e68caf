/*
 * Builds a fixed set of exam results and shows them in an expandable list, one group per term. The
 * constructor creates an ordered list of term names and an insertion-ordered map. onCreate fills
 * both, with each term name as the key for its rows, and hands them to MarksExpandableAdapter.
 * Every term's rows begin with one shared heading row, followed by three subject rows.
 */
package com.jalnenor.dnote.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.adapter.MarksExpandableAdapter;
import com.jalnenor.dnote.model.Marks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class StudentMarks extends AppCompatActivity {
    private static final String TAG = "StudentMarks";
    private ExpandableListView marksExpList;
    private List<String> termMarksList;
    /**
     * Typed as HashMap but set to a LinkedHashMap in the constructor, so iterating it yields terms
     * in the order they were put.
     */
    private HashMap<String, List<Marks>> marksList;

    public StudentMarks() {
        this.termMarksList = new ArrayList<String>();
        this.marksList = new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view. It
        // is set before setContentView so the layout is never shown without it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_student_marks);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView imgBackButton = findViewById(R.id.imgBackButton);
        TextView toolbarHeading = findViewById(R.id.tvToolBarHeading);
        toolbarHeading.setText("Marks");

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls AppCompatActivity's own back handling from inside the anonymous listener,
                // so the toolbar arrow behaves like the system back key.
                StudentMarks.super.onBackPressed();
            }
        });

        marksExpList = findViewById(R.id.expListMarks);

        // These names are both group labels and map keys, so they must stay distinct. A repeated
        // name would make a later put replace the earlier term's rows.
        termMarksList.add("I Mid Term Test");
        termMarksList.add("Quarterly Exam");
        termMarksList.add("Half Early Exam");
        termMarksList.add("Annual Exam");


        // This one instance becomes row 0 of all four lists, so the adapter can render it as a
        // column heading. Changing its fields would change the heading in every term.
        Marks head = new Marks("Subject", "Max. Marks", "Marks");
        List<Marks> tx1 = new ArrayList<Marks>();
        Marks m1 = new Marks("English", "100", "90");
        Marks m2 = new Marks("Malayalam", "100", "91");
        Marks m3 = new Marks("Mathematics", "100", "88");


        tx1.add(head);
        tx1.add(m1);
        tx1.add(m2);
        tx1.add(m3);

        List<Marks> tx2 = new ArrayList<Marks>();
        Marks l1 = new Marks("English", "100", "90");
        Marks l2 = new Marks("Malayalam", "100", "91");
        Marks l3 = new Marks("Mathematics", "100", "88");


        tx2.add(head);
        tx2.add(l1);
        tx2.add(l2);
        tx2.add(l3);

        List<Marks> tx3 = new ArrayList<Marks>();
        Marks n1 = new Marks("English", "100", "90");
        Marks n2 = new Marks("Malayalam", "100", "91");
        Marks n3 = new Marks("Mathematics", "100", "88");


        tx3.add(head);
        tx3.add(n1);
        tx3.add(n2);
        tx3.add(n3);

        List<Marks> tx4 = new ArrayList<Marks>();
        Marks s1 = new Marks("English", "100", "90");
        Marks s2 = new Marks("Malayalam", "100", "91");
        Marks s3 = new Marks("Mathematics", "100", "88");


        tx4.add(head);
        tx4.add(s1);
        tx4.add(s2);
        tx4.add(s3);

        // Keys are taken by index, so entry i of termMarksList always receives list tx(i+1).
        // Reordering the names changes which rows each term shows.
        marksList.put(termMarksList.get(0), tx1);
        marksList.put(termMarksList.get(1), tx2);
        marksList.put(termMarksList.get(2), tx3);
        marksList.put(termMarksList.get(3), tx4);

        MarksExpandableAdapter marksExpandableAdapter = new MarksExpandableAdapter(termMarksList, marksList, this);
        marksExpList.setAdapter(marksExpandableAdapter);
    }

}
