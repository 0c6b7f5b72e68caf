/*
 * Shows a tile labelled "Syllabus" that leads to the syllabus screen. Tapping any of its three
 * views checks the "isDemo" flag in the "prefstatuses" preferences. When the flag is clear, it
 * starts QuestionAndSyllabus with the extra "click" set to "syllabus". When the flag is set, it
 * shows a short toast instead.
 */
package com.jalnenor.dnote.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.activities.QuestionAndSyllabus;

public class SyllabusSelector extends Fragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here: the fragment manager adds the returned layout to the container.
        View view = inflater.inflate(R.layout.fragment_syllabus_selector, container, false);
        LinearLayout selector = view.findViewById(R.id.syllabusSelector);
        TextView selectorName = view.findViewById(R.id.syllabusName);
        selectorName.setText("Syllabus");
        ImageView selectorIcon = view.findViewById(R.id.syllabusIcon);

        // One listener covers the container, the label and the icon, so each one gives the same
        // result.
        selector.setOnClickListener(this);
        selectorName.setOnClickListener(this);
        selectorIcon.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences preferences = getContext().getSharedPreferences("prefstatuses", 0);
        // The flag defaults to false, so a missing preference counts as the full version and opens
        // the screen.
        if (!preferences.getBoolean("isDemo", false)) {
            Intent intent = new Intent(getContext(),
                    QuestionAndSyllabus.class);
            // This extra tells QuestionAndSyllabus which content the tap asked for.
            intent.putExtra("click", "syllabus");
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "This Feature Not Avalable on Demo Version", Toast.LENGTH_SHORT).show();
        }
    }
}
