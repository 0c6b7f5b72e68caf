/*
 * Fragment that only inflates and shows the fragment_about_us layout, with no arguments, state or
 * listeners.
 */
package com.jalnenor.dnote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnenor.dnote.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class AboutUs extends Fragment {

public AboutUs() {}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_about_us, container, false);
}

}
