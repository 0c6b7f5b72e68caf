/*
 * Hosts, in one container, either the syllabus PDF or the question-year picker, chosen by the
 * "click" extra. A back press first stops a playing JCVideoPlayer video and clears the app's files
 * directory, then pops fragments or closes the activity.
 */
package com.jalnenor.dnote.activities;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.fragment.QuestionBank;
import com.jalnenor.dnote.fragment.QuestionYearSelector;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;

public class QuestionAndSyllabus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_question_and_syllabus);

        // Any value other than "syllabus" opens the year selector; a missing "click" extra leaves
        // clickType null.
        String clickType = getIntent().getExtras().getString("click");

        if(clickType.equals("syllabus")) {
            // The syllabus is opened with false as the second argument, whereas
            // QuestionYearSelectionActivity passes true when it opens a paper.
            QuestionBank syllabus = QuestionBank.newInstance("syllabus.pdf", false);
            getSupportFragmentManager().beginTransaction().add(R.id.continerQuestionAndSyllabus, syllabus).addToBackStack("questionPdf").commit();
        } else {
            QuestionYearSelector qys = QuestionYearSelector.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.continerQuestionAndSyllabus, qys).addToBackStack(null).commit();
        }


    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Counts the fragments currently attached, not the entries on the back stack.
        int fragCount = fm.getFragments().size();
        try {
            // Querying the media player can throw IllegalStateException; catching it lets the back
            // handling below still run.
            if(JCMediaManager.instance().mediaPlayer.isPlaying()) {
                JCVideoPlayer.backPress();
                deleteFiles();
            }
        }catch(IllegalStateException ilex) {
            ilex.printStackTrace();
        }

        // With more than one fragment, the top one is popped asynchronously. With one or none, the
        // stack is popped at once and the default back handling closes the activity.
        if(fragCount > 1) {
            fm.popBackStack();
        } else {
            fm.popBackStackImmediate();
            super.onBackPressed();
        }

    }

    private void deleteFiles() {
        // Deletes each entry directly inside the files directory; File.delete fails on a non-empty
        // subdirectory and leaves it in place.
        File rootFiles = new File(this.getFilesDir().getPath());
        File filesFile[] = rootFiles.listFiles();
        if(filesFile.length > 0)
            for (File file: filesFile) {
                file.delete();
            }
    }
}
