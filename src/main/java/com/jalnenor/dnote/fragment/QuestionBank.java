/*
 * Shows one question paper or syllabus PDF. When isQuestion is true, onCreateView starts
 * BackgroundDecrypt, which decrypts the named file off the main thread into noteByteArrays. It
 * then loads the first array into the PDFView, with itself as the link handler. Otherwise the file
 * is loaded straight from the DNOTE/Syllabus folder under external storage. Tapping a web link in
 * a decrypted paper opens a VideoPopUp on the activity's fragment manager, named by the link text.
 */
package com.jalnenor.dnote.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.utils.Decryption;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionBank extends Fragment implements LinkHandler
{
    String fileName;
    PDFView question;
    /**
     * Stays empty unless decryption returns at least one byte array, in which case the whole list
     * is replaced.
     */
    private List<byte[]> noteByteArrays = new ArrayList<>();

    boolean isQuestion;
    FragmentManager fragmentManager;

    public static QuestionBank newInstance(String questionFile, boolean isQuestion)
    {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", questionFile);
        bundle.putBoolean("isQuestion", isQuestion);
        QuestionBank questionBank = new QuestionBank();
        questionBank.setArguments(bundle);
        return questionBank;
    }

    public QuestionBank() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null) {
            fileName = getArguments().getString("fileName");
            isQuestion = getArguments().getBoolean("isQuestion");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Taken here so the link handler can add the video popup to the activity's containerPopUp
        // rather than inside this fragment.
        fragmentManager = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.fragment_question_bank, container, false);
        question = view.findViewById(R.id.questionBank);
        if(isQuestion){
            new BackgroundDecrypt().execute();
        }else {
            question.fromFile(new File(Constants.getFileRootExternal() + "DNOTE/Syllabus/" + fileName)).load();
        }
        return view;
    }

    class BackgroundDecrypt extends AsyncTask<Void, Void, Void> implements LinkHandler
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // Any failure is printed and leaves noteByteArrays empty, so onPostExecute loads
                // nothing.
                Decryption decryption = new Decryption(getContext());
                decryption.decrypt(fileName, false, true);

                if (!(decryption.getNoteByteArrays().size() == 0))
                {
                    noteByteArrays = decryption.getNoteByteArrays();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Only the first decrypted array is shown.
            if (!noteByteArrays.isEmpty())
                question.fromBytes(noteByteArrays.get(0)).linkHandler(this).load();

        }

        @Override
        public void handleLinkEvent(LinkTapEvent event)
        {
            question.setEnabled(true);
            String uri = event.getLink().getUri();
            // A link to a page inside the paper has no URI and names no video.
            if (uri == null) {
                return;
            }
            uri = uri.replace("http://", "");
            uri = uri.replace("/","");
            VideoPopUp videoPopUp = VideoPopUp.newInstance(uri);

            fragmentManager.beginTransaction().add(R.id.containerPopUp, videoPopUp).addToBackStack("video").commit();
        }
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event)
    {
    }
}
