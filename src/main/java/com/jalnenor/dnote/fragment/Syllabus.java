/*
 * Shows a syllabus PDF stored on external storage. newInstance stores the file name in the
 * arguments, onCreate reads it back, and onCreateView loads the file into a PDFView.
 */
package com.jalnenor.dnote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.utils.Constants;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class Syllabus extends Fragment {

    private String pdfFile;

    public static Syllabus newInstance(String file) {
        Syllabus syllabus = new Syllabus();
        Bundle bundle = new Bundle();
        bundle.putString("file", file);
        syllabus.setArguments(bundle);

        return syllabus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // If no arguments were set, pdfFile stays null, and the path built below ends with the
            // text "null".
            this.pdfFile = getArguments().getString("file");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_syllabus, container, false);

        PDFView pdfView = view.findViewById(R.id.pdfSyllabus);
        // The path is the external root from Constants, then "/DNOTE/syllabus/", then the file
        // name. For example, the name "a.pdf" resolves to <root>/DNOTE/syllabus/a.pdf.
        pdfView.fromFile(new File(Constants.getFileRootExternal() + "/DNOTE/syllabus/" + this.pdfFile))
                .load();

        return view;
    }

}
