/*
 * Lists question papers by year from a JSON file on external storage and opens the chosen paper.
 * onCreateView reads the file into a string, and parseQuestionBank appends one QuestionBankModel
 * per year entry to questionBankModelList. The inner adapter binds that list to the RecyclerView.
 * Tapping a row adds a QuestionBank fragment for that row's file, in decryption mode, to
 * containerQuestion on the child fragment manager, with a back stack entry.
 */
package com.jalnenor.dnote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.model.QuestionBankModel;
import com.jalnenor.dnote.utils.Constants;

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

/**
 * A simple {@link Fragment} subclass.
 */
public class QuestionYearSelector extends Fragment
{

    /**
     * Filled by parseQuestionBank and passed to the adapter by reference.
     */
    List<QuestionBankModel> questionBankModelList = new ArrayList<>();


    public QuestionYearSelector() {}

    public static QuestionYearSelector newInstance()
    {
        QuestionYearSelector fragment = new QuestionYearSelector();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_queation_year_selector, container, false);
        RecyclerView rv_QuestionBank = view.findViewById(R.id.questionYearRecycler);
        rv_QuestionBank.setLayoutManager(new LinearLayoutManager(getContext()));
        // On any read failure this is an empty string, which the JSON parser rejects, so the list
        // stays empty.
        String questionJson = getJsonFiletoString();

        parseQuestionBank(questionJson);
        QuestionYearRecyclerAdapter adapter = new QuestionYearRecyclerAdapter(questionBankModelList);
        rv_QuestionBank.setAdapter(adapter);
        return view;
    }

    private String getJsonFiletoString()
    {

        FileInputStream inputStream = null;
        try
        {
            // The file name comes from the questionBankFile string resource and is appended to the
            // external root.
            inputStream = new FileInputStream(new File(Constants.getFileRootExternal() + getContext().getResources().getString(R.string.questionBankFile)));
            StringWriter writer = new StringWriter();
            IOUtils.copy(inputStream, writer, "UTF-8");
            return writer.toString();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // closeQuietly ignores a null stream, which is what remains when the file could not be
            // opened.
            IOUtils.closeQuietly(inputStream);
        }
        return "";
    }

    private void parseQuestionBank(String questionBank) {

        try
        {
            // Expects an object under question_bank whose keys are "1" to n, n being its key
            // count; with three keys they are "1", "2" and "3".
            JSONObject jsonObject = new JSONObject(questionBank);
            JSONObject qbJsonObject= jsonObject.getJSONObject("question_bank");

            int count=0;
            while(count<qbJsonObject.length()){

                QuestionBankModel questionBankModel = null;
                // Incrementing before the lookup makes the keys start at "1"; a missing key throws
                // JSONException, which ends the parse and keeps the years already added.
                count++;
                JSONObject yearQuestionObject= qbJsonObject.getJSONObject(String.valueOf(count));
                // If a year object is empty this loop does not run, so null is added for that
                // year.
                for(int i = 0;i< yearQuestionObject.length();i++){

                    String questionName= yearQuestionObject.getString("name");
                    String questionYear= yearQuestionObject.getString("year");
                    String questionFile= yearQuestionObject.getString("file_name");

                     questionBankModel = (new QuestionBankModel(questionYear,questionName,questionFile));
                }

                questionBankModelList.add(questionBankModel);

            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


    }


    /**
     * Binds each QuestionBankModel to a row showing its year and name.
     */
    private class QuestionYearRecyclerAdapter extends RecyclerView.Adapter<QuestionYearRecyclerAdapter.ViewHolder>
    {


        List<QuestionBankModel> questionBankModelList;

        public QuestionYearRecyclerAdapter(List<QuestionBankModel> questionBankModelList)
        {

            this.questionBankModelList = questionBankModelList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.question_year_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            QuestionBankModel qbModel= questionBankModelList.get(position);
            holder.year.setText(qbModel.getQuestionYear());
            holder.name.setText(qbModel.getQuestionName());
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // true makes QuestionBank decrypt this file in the background instead of
                    // loading it from the Syllabus folder.
                    QuestionBank questionBank = QuestionBank.newInstance(qbModel.getQuestionFile(),true);
                    // The child fragment manager places the paper inside this fragment's
                    // containerQuestion, and back navigation removes it.
                    getChildFragmentManager().beginTransaction().add(R.id.containerQuestion, questionBank).addToBackStack("questionPdf").commit();

                }
            });

        }


        @Override
        public int getItemCount()
        {
            return questionBankModelList.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {


            TextView name;
            TextView year;

            /**
             * Looks up the name and year views once per holder.
             */
            public ViewHolder(@NonNull View itemView)
            {
                super(itemView);
                name= itemView.findViewById(R.id.yearselectionQName);
                year= itemView.findViewById(R.id.yearselectionQYear);
            }

        }
    }
}
