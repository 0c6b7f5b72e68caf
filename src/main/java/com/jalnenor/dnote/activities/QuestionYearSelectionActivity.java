/*
 * Lists past question papers read from a JSON file on external storage and opens the chosen paper
 * as a QuestionBank fragment. onCreate reads the file into a string, parses it into
 * questionBankModelList, and hands that list to the inner adapter. Clicking a row adds a fragment
 * to R.id.containerQuestion on the back stack, on top of the list. Back handling stops a playing
 * video and clears the files directory, then pops a fragment or leaves the screen.
 */
package com.jalnenor.dnote.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.fragment.QuestionBank;
import com.jalnenor.dnote.model.QuestionBankModel;
import com.jalnenor.dnote.utils.Constants;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionYearSelectionActivity extends AppCompatActivity {

    /**
     * Filled once by parseQuestionBank and shared by reference with the adapter, which reads it
     * for every row.
     */
    List<QuestionBankModel> questionBankModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_question_year_selection);

        RecyclerView yearRecycler = findViewById(R.id.questionYearRecycler);
        yearRecycler.setLayoutManager(new LinearLayoutManager(this));
        // A missing or unreadable file yields an empty string. The JSONObject constructor then
        // throws, the exception is caught, and the list stays empty.
        String jsonData = getJsonFiletoString();
        parseQuestionBank(jsonData);
        QuestionYearRecyclerAdapter mAdapter = new QuestionYearRecyclerAdapter(questionBankModelList);
        yearRecycler.setAdapter(mAdapter);
    }

    private String getJsonFiletoString() {
        String data = "";
        try {
            // The root and the file name are joined with no separator added, so the root value
            // must end with one.
            String root = Constants.getFileRootExternal();
            String fileName = getResources().getString(R.string.questionBankFile);
            try (FileInputStream inputStream = new FileInputStream(new File(root + fileName))) {
                StringWriter stringWriter = new StringWriter();
                // IOUtils.copy decodes the bytes as UTF-8 into the writer, and try-with-resources
                // closes the stream afterwards.
                IOUtils.copy(inputStream, stringWriter, "UTF-8");
                data = stringWriter.toString();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void parseQuestionBank(String jsonData) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
            // Expected shape: a "question_bank" object whose entries are keyed "1", "2", and so
            // on, each holding name, year and file_name strings.
            jsonObject = jsonObject.getJSONObject("question_bank");
            String qName, qYear, qPath;
            int i = 0;
            // i is incremented before the lookup, so an object with n keys reads keys "1" to "n".
            // With 3 entries it reads "1", "2" and "3". A missing key throws, which ends parsing
            // but keeps the entries already added.
            while(i < jsonObject.length()) {
                i++;
                JSONObject jsonObject1 = jsonObject.getJSONObject(String.valueOf(i));
                QuestionBankModel questionBankModel = null;
                // Each pass reads the same three fields, so the model that gets added is the same
                // as one built from them once.
                for (int j = 0; j < jsonObject1.length(); j++) {
                    qName = jsonObject1.getString("name");
                    qYear = jsonObject1.getString("year");
                    qPath = jsonObject1.getString("file_name");
                    // The constructor takes year first, then name, then file name.
                    questionBankModel = new QuestionBankModel(qYear, qName, qPath);
                }
                questionBankModelList.add(questionBankModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int fragLayerCount = fm.getFragments().size();
        try {
            if(JCMediaManager.instance().mediaPlayer.isPlaying()) {
                JCVideoPlayer.backPress();
                deleteFiles();
            }
        }catch(IllegalStateException ilex) {
            ilex.printStackTrace();
        }

        // More than one fragment: pop the top one asynchronously. None: the default back handling
        // closes the activity. Exactly one: pop it at once. For example, after one paper is opened
        // the count is 1, so that paper closes and the year list shows again.
        if(fragLayerCount > 1) {
            fm.popBackStack();
        } else if(fragLayerCount == 0) {
            super.onBackPressed();
        } else {
            fm.popBackStackImmediate();
        }
    }

    private void deleteFiles() {
        File rootFiles = new File(this.getFilesDir().getPath());
        File filesFile[] = rootFiles.listFiles();
        if(filesFile.length > 0)
            for (File file: filesFile) {
                file.delete();
            }
    }

    private class QuestionYearRecyclerAdapter extends RecyclerView.Adapter<QuestionYearRecyclerAdapter.ViewHolder> {

        List<QuestionBankModel> questionBankModelList;

        public QuestionYearRecyclerAdapter(List<QuestionBankModel> questionBankModelList) {
            this.questionBankModelList = questionBankModelList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the activity as context and not attached; RecyclerView adds the row to
            // the parent itself.
            View view = LayoutInflater.from(QuestionYearSelectionActivity.this).inflate(R.layout.question_year_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final QuestionBankModel qbModel = questionBankModelList.get(position);
            holder.year.setText(qbModel.getQuestionYear());
            holder.name.setText(qbModel.getQuestionName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionBank questionBank = QuestionBank.newInstance(qbModel.getQuestionFile(), true);
                    // add rather than replace keeps the year list underneath, and back pops the
                    // paper off it.
                    getSupportFragmentManager().beginTransaction().add(R.id.containerQuestion, questionBank).addToBackStack("questionPdf").commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return questionBankModelList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position returns its own view type, so a row holder is never reused for a
            // different position.
            return position;
        }

        /**
         * Holds the name and year text views of one row, looked up once when the holder is
         * created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView year;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.yearselectionQName);
                year = itemView.findViewById(R.id.yearselectionQYear);
            }
        }
    }
}
