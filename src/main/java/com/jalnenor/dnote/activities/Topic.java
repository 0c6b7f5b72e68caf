/*
 * Lists the topics of one Part, received through the launching Intent, in a vertical RecyclerView.
 * onCreate reads the stored user name and demo flag from the "prefstatuses" preferences and
 * unpacks the Part from a nested bundle. It stores the part name in Constants and sets the
 * headings for full or demo mode. It then paints two headings with a blue-to-red gradient and
 * builds TopicRecyclerAdapter from the topics, the module, chapter and chapter-number extras, and
 * the demo flag. In demo mode a buy button is shown that opens OrderNow.
 */
package com.jalnenor.dnote.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.adapter.TopicRecyclerAdapter;
import com.jalnenor.dnote.model.Part;
import com.jalnenor.dnote.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class Topic extends AppCompatActivity {
    private static final String TAG = "Topic";
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    Part part;
    private TextView textViewCourse;
    private TextView textViewInfo;
    private TextView textViewSelect;
    private TextView textViewName;
    SharedPreferences sharedPreferences;
    private int chapterNumber;

    /**
     * Fully qualified because this activity is itself named Topic and would shadow the model
     * class.
     */
    List<com.jalnenor.dnote.model.Topic> topicList;
    public Topic() {
        // Only a placeholder; onCreate replaces it with the Part's own list.
        this.topicList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_topic);

        textViewCourse = findViewById(R.id.textViewCourse);
        textViewInfo = findViewById(R.id.textViewInfo);
        textViewSelect = findViewById(R.id.textViewSelect);
        textViewName = findViewById(R.id.textViewName);
        sharedPreferences = getSharedPreferences("prefstatuses", Context.MODE_PRIVATE);
        // With no stored name the default is an empty string, so the greeting reads "Hi, ".
        textViewName.setText("Hi, " + sharedPreferences.getString("uName", ""));

        Bundle bundle = this.getIntent().getExtras();
        // The extras must hold a bundle under "list" that itself holds a serializable Part under
        // "list". If either is absent, a null is dereferenced here and onCreate throws.
        part = (Part) bundle.getBundle("list").getSerializable("list");
        topicList = part.getTopicList();
        // Stored in Constants so that other code, and the branch below, can read the part name
        // back.
        Constants.setPartName(part.getPartName());

        boolean isDemo = sharedPreferences.getBoolean("isDemo", false);

        TextView buy = findViewById(R.id.buy);

        // Full mode shows the part name and sets the course heading to "Topic". Demo mode replaces
        // the info text and reveals the buy button, and leaves the course heading with its layout
        // text.
        if (!isDemo) {
            textViewInfo.setText(Constants.getPartName());
            textViewCourse.setText("Topic");
        } else {
            textViewInfo.setText("Demo Version");
            buy.setVisibility(View.VISIBLE);

        }

        final String moduleName = this.getIntent().getExtras().getString("moduleName");
        final String chapterName = this.getIntent().getExtras().getString("chapterName");

        final  int chapterNumber = this.getIntent().getExtras().getInt("chapterNumber");

        // Measured after the branch above, so the gradient width matches the heading text actually
        // shown.
        float width = textViewCourse.getPaint().measureText(textViewCourse.getText().toString());

        // The gradient runs from the origin to (text width, text size), blue to red. CLAMP extends
        // the end colours past that box. The same shader, sized by the course heading, is reused
        // for the select heading.
        Shader textShader = new LinearGradient(0, 0, width, textViewCourse.getTextSize(),
                new int[]{Color.parseColor("#0000FF"), Color.parseColor("#FF0000"),},
                null, Shader.TileMode.CLAMP);

        textViewCourse.getPaint().setShader(textShader);
        textViewCourse.setTextColor(getResources().getColor(R.color.red));

        textViewSelect.getPaint().setShader(textShader);
        textViewSelect.setTextColor(getResources().getColor(R.color.red));

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the order screen from the application context, on top of this activity.
                startActivity(new Intent(getApplicationContext(), OrderNow.class));
            }
        });

        recyclerView = findViewById(R.id.recyclerTopic);
        layoutManager  = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the Part's topic list together with the module, chapter and
        // chapter-number extras and the demo flag.
        adapter = new TopicRecyclerAdapter(this,topicList,moduleName,chapterName,chapterNumber,isDemo);
        recyclerView.setAdapter(adapter);

    }
}
