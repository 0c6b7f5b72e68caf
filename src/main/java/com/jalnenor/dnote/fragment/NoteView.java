/*
 * Displays one PDF note held in memory: newInstance stores the bytes in the arguments, onCreate
 * reads them back, and onCreateView loads them into the PDFView.
 */
package com.jalnenor.dnote.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnenor.dnote.R;
import com.github.barteksc.pdfviewer.PDFView;

public class NoteView extends Fragment
{
    private static final String NOTE = "param1";
    /**
     * Raw PDF bytes; stays null when the fragment has no arguments.
     */
    private byte[] mParam1;
    PDFView pdfView;

    public static NoteView newInstance(byte[] note)
    {
        NoteView fragment = new NoteView();
        Bundle args = new Bundle();
        args.putByteArray(NOTE, note);
        fragment.setArguments(args);
        return fragment;
    }

    public NoteView()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getByteArray(NOTE);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_note_view, container, false);
        pdfView = view.findViewById(R.id.pdfNote);

        // Loading runs each time the view is created, so a recreated view re-reads the PDF from
        // the stored bytes.
        pdfView.fromBytes(mParam1).load();


        return view;
    }

    /**
     * Only defers to the superclass; no view state changes on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
