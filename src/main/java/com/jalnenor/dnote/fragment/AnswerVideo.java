/*
 * Fragment with no arguments or state that inflates the fragment_answer_video layout; newInstance
 * just calls the empty constructor, which the framework also needs in order to recreate it.
 */
package com.jalnenor.dnote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnenor.dnote.R;

public class AnswerVideo extends Fragment
{

    public static AnswerVideo newInstance()
    {
        AnswerVideo fragment = new AnswerVideo();
        return fragment;
    }

    public AnswerVideo() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_answer_video, container, false);
        return view;
    }
}
