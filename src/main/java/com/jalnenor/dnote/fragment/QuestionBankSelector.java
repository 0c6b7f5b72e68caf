/*
 * Shows a single Question Bank entry whose label, icon and surrounding layout all share one click
 * handler. A click reads the isDemo flag from the prefstatuses preferences. In the full version it
 * opens QuestionYearSelectionActivity with the extra click set to question; in the demo version it
 * shows a toast instead.
 */
package com.jalnenor.dnote.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.jalnenor.dnote.activities.QuestionYearSelectionActivity;

public class QuestionBankSelector extends Fragment implements View.OnClickListener
{

    public QuestionBankSelector() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_question_bank_selector, container, false);
        TextView question_bank = view.findViewById(R.id.questionName);
        ImageView question_icon = view.findViewById(R.id.questionIcon);
        LinearLayout question_selector = view.findViewById(R.id.questionSelector);

        question_bank.setText("Question Bank");
        // With all three views registered, a tap anywhere on the row starts the same flow.
        question_bank.setOnClickListener(this);
        question_icon.setOnClickListener(this);
        question_selector.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
         // A missing isDemo key counts as the full version.
         boolean isDemo =getContext().getSharedPreferences("prefstatuses", Context.MODE_PRIVATE).getBoolean("isDemo", false);
        if(!isDemo)
        {
        Intent questionSelection = new Intent(getContext(), QuestionYearSelectionActivity.class);

            questionSelection.putExtra("click", "question");
        startActivity(questionSelection); }
        else{
            Toast.makeText(getContext(), "This Feature Not Avalable on Demo Version", Toast.LENGTH_SHORT).show();
        }
    }
}
