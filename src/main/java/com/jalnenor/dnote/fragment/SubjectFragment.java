/*
 * Builds a subject tile whose icon depends on the subject name held in Constants, and whose taps
 * open lecture content. newInstance packs the subject and its module list into the arguments,
 * onCreate unpacks them, and onCreateView inflates the layout and wires the tile's views. On a
 * tap, the "isDemo" flag in the "prefstatuses" preferences picks the route. When the flag is set,
 * the first part of the first module opens in Topic; otherwise the whole module list opens in
 * Module.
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

import androidx.fragment.app.Fragment;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.activities.Module;
import com.jalnenor.dnote.activities.Topic;
import com.jalnenor.dnote.model.Modules;
import com.jalnenor.dnote.model.Part;
import com.jalnenor.dnote.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends Fragment implements View.OnClickListener {
    TextView subjectName;

    LinearLayout subjectSelector;
    ImageView subjectIcon;

    String mSubject;

    /**
     * Read from preferences when the view is built; onClick reads the flag again, so a change made
     * after that still takes effect on the next tap.
     */
    boolean isDemo = false;

    List<Modules> modulesList = new ArrayList<>();

    /**
     * The cast to Serializable throws ClassCastException unless the list's runtime type is
     * serializable, as ArrayList is, so callers must pass such a list.
     */
    public static SubjectFragment newInstance(String subject, List<Modules> list) {
        SubjectFragment selectSubjectFragment = new SubjectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subject", subject);
        bundle.putSerializable("list", (Serializable) list);
        selectSubjectFragment.setArguments(bundle);
        return selectSubjectFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubject = (String) getArguments().get("subject");
            // Overwrites the empty default list, and becomes null if the "list" key is missing
            // from the arguments.
            modulesList = (List<Modules>) getArguments().getSerializable("list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subject, container, false);

        SharedPreferences preferences = getContext().getSharedPreferences("prefstatuses", 0);
        isDemo = preferences.getBoolean("isDemo", false);

        init(view);

        return view;
    }

    private void init(View view) {
        subjectIcon = view.findViewById(R.id.subjectIcon);
        // The icon comes from Constants.getSubjectName(), not from mSubject. The name must not be
        // null, since equals is called on it. Only these three exact names change the image; any
        // other name keeps the image set in the layout.
        String subject = Constants.getSubjectName();
        if (subject.equals("Engineering Physics")) {
            subjectIcon.setImageResource(R.drawable.physics);
        } else if (subject.equals("Engineering Chemistry")) {
            subjectIcon.setImageResource(R.drawable.chemistry);
        } else if (subject.equals("Engineering")) {
            subjectIcon.setImageResource(R.drawable.science);
        }
        subjectSelector = view.findViewById(R.id.subjectSelector);
        subjectName = view.findViewById(R.id.subjectName);
        subjectName.setText("Lectures");

        // All three views share one listener, so a tap anywhere on the tile behaves the same.
        subjectName.setOnClickListener(this);
        subjectIcon.setOnClickListener(this);
        subjectSelector.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        SharedPreferences preferences = getContext().getSharedPreferences("prefstatuses", 0);
        // The demo branch needs a non-empty module list whose first module has at least one part,
        // because it reads index 0 of both lists.
        if (preferences.getBoolean("isDemo", false)) {
            List<Part> parts = modulesList.get(0).getPartList();
            Intent i = new Intent(getContext(), Topic.class);
            Bundle bundle = new Bundle();
            // The Part itself goes into a nested Bundle under "list", so Part must be serializable
            // for putSerializable to accept it.
            bundle.putSerializable("list", parts.get(0));
            i.putExtra("list", bundle);
            i.putExtra("moduleName", modulesList.get(0).getModuleName());
            i.putExtra("chapterName", parts.get(0).getPartName());
            // The first part is always reported as chapter 1, because this branch only ever opens
            // parts.get(0).
            i.putExtra("chapterNumber", 1);
            startActivity(i);
        } else {
            Intent intent = new Intent(getContext(), Module.class);
            Bundle bundle = new Bundle();
            // The full module list and the subject travel together in a nested Bundle, which is
            // put on the intent under the extra key "list".
            bundle.putSerializable("list", (Serializable) modulesList);
            bundle.putString("subject", mSubject);
            intent.putExtra("list", bundle);
            getContext().startActivity(intent);
        }

    }
}
