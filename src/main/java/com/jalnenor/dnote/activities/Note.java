/*
 * Shows one topic's note and its scribe files in a tabbed pager, after making sure the files are
 * on disk and decrypting them. onCreate reads the topic data from the intent, then either
 * downloads missing files with PRDownloader (demo mode) or only checks the card and reports
 * missing files (full mode). Once the files are present, BackgroundDecrypt turns them into byte
 * arrays and gives the first note array to NoteViewPagerAdapter. BackgroundDownload is a second,
 * HTTP-based download path that the retry actions in error(), the dialogs and the network listener
 * run. The fields fileArrayDownload, fileArrayDecrypt, noteByteArrays and downloadsLeft carry
 * state between these steps, while status and progressView show which step the screen is on.
 */
package com.jalnenor.dnote.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.adapter.NoteViewPagerAdapter;
import com.jalnenor.dnote.adapter.TopicRecyclerAdapter;
import com.jalnenor.dnote.model.Topic;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.utils.DbHelper;
import com.jalnenor.dnote.utils.Decryption;
import com.jalnenor.dnote.utils.DnoteAppllication;
import com.jalnenor.dnote.utils.NetworkCheckReceiver;
import com.jalnenor.dnote.utils.WriteToFile;
import com.jalnenor.dnote.views.DnotePlayer;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements onItemClick so the topic list can switch topics, and ConnectivityReceiverListener so
 * network changes reach this screen once onResume registers it.
 */
public class Note extends AppCompatActivity implements TopicRecyclerAdapter.onItemClick, NetworkCheckReceiver.ConnectivityReceiverListener{

    /**
     * Set when the network drops while BackgroundDownload runs; on reconnect the "Network
     * Available" snackbar then offers a RETRY action.
     */
    boolean downloadInterrupted=false;
    private TabLayout tabLayout;
    private TextView status;

    private DrawerLayout drawer;
    private ViewPager mViewPager;
    private WriteToFile writeToFile;
    private List<Topic> topicList = new ArrayList<>();
    private List<String> scribeList= new ArrayList<>();
    /**
     * fileArrayDownload holds the names found missing in onCreate and is what every retry
     * downloads again; fileArrayDecrypt holds the names given to the latest decrypt run.
     */
    private String[] fileArrayDownload,fileArrayDecrypt;
    private NoteViewPagerAdapter adapter;

    /**
     * An AsyncTask can execute only once, so most retry paths build a new instance before calling
     * execute.
     */
    private BackgroundDownload backgroundDownload;
    private BackgroundDecrypt backgroundDecrypt;
    private RelativeLayout progressView;
    private DbHelper dbHelper;

    private String note;
    int downloadId;
    ProgressBar progressBarStatus;
    /**
     * Set by BackgroundDownload when it is cancelled, to the name of the file it was on, with
     * spaces restored; onBackPressed deletes that file from the matching directory.
     */
    String fileNameToDelete=null;
    /**
     * Read from the "prefstatuses" preferences; it chooses between the download path and the
     * card-only path in onCreate.
     */
    private boolean isDemo=false;

    /**
     * Filled by BackgroundDecrypt; only element 0 is passed to the adapter.
     */
    private List<byte[]> noteByteArrays=new ArrayList<>();
    private int showNotes;
    // LectureView skips one configuration change while this is set, then clears it.
    public static boolean onBackPressed;
    // downloads started and not yet ended; the content is decrypted once all have ended
    private int downloadsLeft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE stops the window content from appearing in screenshots and on non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.nav_drawer);

        drawer = findViewById(R.id.drawer_layout);

        mViewPager = findViewById(R.id.container);

        tabLayout = findViewById(R.id.tabs);

        // Block touches on the second tab until the content has been loaded
        LinearLayout linearLayout = (LinearLayout)(tabLayout).getChildAt(0);
        // Child 0 of the TabLayout is the strip that holds the tab views, so index 1 is the second
        // tab; returning true consumes every touch on it.
        linearLayout.getChildAt(1).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                return true;
            }

        });

        status=findViewById(R.id.status);
        progressView=findViewById(R.id.progressView);
        progressBarStatus=findViewById(R.id.progressStatus);

        dbHelper=new DbHelper(this);
        showNotes=dbHelper.showNotes();

        writeToFile =new WriteToFile(this);

        List<String> filesMissing=new ArrayList<>();
        List<String> filesNotMissing=new ArrayList<>();

        SharedPreferences sharedPreferences=getSharedPreferences("prefstatuses",MODE_PRIVATE);
        isDemo = sharedPreferences.getBoolean("isDemo", false);
        // This adapter has no content; BackgroundDecrypt replaces it and sets it on the pager.
        adapter = new NoteViewPagerAdapter(getSupportFragmentManager());

        // Callers must put a Bundle under "bundle" with partName, note, topicList and list, plus
        // moduleName and chapterName for the doubt screens; onItemClick builds this bundle when
        // switching topics.
        Bundle bundle=getIntent().getExtras();
        bundle=bundle.getBundle("bundle");
        String partName=bundle.getString("partName");
        note = bundle.getString("note");
        topicList=(List<Topic>) bundle.getSerializable("topicList");
        scribeList=(List<String>) bundle.getSerializable("list");

        // the drawer's doubt items open the doubts of this topic
        final Bundle doubt=new Bundle();
        doubt.putString("moduleName",bundle.getString("moduleName"));
        doubt.putString("chapterName",bundle.getString("chapterName"));
        doubt.putString("topicName",partName);
        View.OnClickListener openDoubts=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both drawer items, and the view id picks the screen:
                // navAskDoubt opens AddPostActivity and navMyDoubts opens PostActivity.
                Class<?> screen=view.getId()==R.id.navAskDoubt ? AddPostActivity.class : PostActivity.class;
                startActivity(new Intent(Note.this,screen).putExtras(doubt));
            }
        };
        findViewById(R.id.navAskDoubt).setOnClickListener(openDoubts);
        findViewById(R.id.navMyDoubts).setOnClickListener(openDoubts);

        backgroundDownload=new BackgroundDownload();
        backgroundDecrypt=new BackgroundDecrypt();

        // Demo mode looks for the note under Constants.fileNote and each scribe file under
        // Constants.fileScribe, then splits the names into missing and present.
        if(isDemo){

            if (!new File(Constants.fileNote + "/" + note).exists()) {
                filesMissing.add(note);
            }else{
                filesNotMissing.add(note);
            }

            for(String s:scribeList){
                if (!new File(Constants.fileScribe+"/"+s).exists()) {
                    filesMissing.add(s);
                } else {
                    filesNotMissing.add(s);
                }
            }


            // With files missing and a connection, all missing files are downloaded. With no
            // connection, only the present files are decrypted, and only if there are any.
            if(!filesMissing.isEmpty()){

                fileArrayDownload=new String[filesMissing.size()];
                fileArrayDownload=filesMissing.toArray(fileArrayDownload);

                if(checkConnection()){

                    if (isMemoryAvailable()){


                        PRDownloader.initialize(getApplicationContext());
                        // The counter is set before any download starts, so the completion
                        // callbacks count down from the full number. For example, a missing note
                        // plus two missing scribe files gives 3.
                        downloadsLeft=fileArrayDownload.length;

                        for (String s:fileArrayDownload) {
                            // Spaces are encoded for the URL and restored for the saved name, so
                            // "Part 1.dnote" is fetched as "Part%201.dnote" but saved as "Part
                            // 1.dnote".
                            String downloadName = s.replace(" ", "%20");
                            String url = "http://content-server.example/"+downloadName;
                            String dirPath;

                            // Names that contain ".dnote" go to DNOTE/video on external storage;
                            // all other names go to DNOTE/note.
                            if(downloadName.contains(".dnote")){
                                dirPath = Environment.getExternalStorageDirectory()+"/DNOTE/video/";
                            }else {
                                dirPath = Environment.getExternalStorageDirectory()+"/DNOTE/note/";
                            }

                            download(url, dirPath, downloadName.replace("%20", " "));
                        }

                    }else{
                        // isMemoryAvailable has already shown the MEMORY_FULL dialog here; error
                        // also puts the message on screen and makes it tap-to-retry.
                        error("Your Phone has insufficient \nStorage to download contents");
                    }

                }else if(!filesNotMissing.isEmpty()){

                    fileArrayDecrypt=new String[filesNotMissing.size()];
                    fileArrayDecrypt=filesNotMissing.toArray(fileArrayDecrypt);

                    backgroundDecrypt.execute(fileArrayDecrypt);
                }

            }else{
                // Nothing is missing, so the list holds at least the note and decryption starts at
                // once.
                fileArrayDecrypt=filesNotMissing.toArray(new String[0]);
                backgroundDecrypt.execute(fileArrayDecrypt);
            }
        }else{

                // Full mode looks only on the card, under the external root plus the NoteFile and
                // ScribeFile resource strings, and never downloads.
                if (!new File(Constants.getFileRootExternal() + getResources().getString(R.string.NoteFile) + note).exists()) {
                    filesMissing.add(note);
                }else{
                    filesNotMissing.add(note);
                }

                filesNotMissing.add(note);

                for(String s:scribeList){
                    if (!new File(Constants.getFileRootExternal()+getResources().getString(R.string.ScribeFile)+ s).exists()) {
                        filesMissing.add(s);
                    } else {
                        filesNotMissing.add(s);
                    }
                }

                // Any missing file stops loading: the spinner is hidden and the message stays on
                // screen.
                if(!filesMissing.isEmpty()){
                    progressBarStatus.setVisibility(View.INVISIBLE);
                    status.setVisibility(View.VISIBLE);

                    status.setText("Files are missing from your card");

                } else if(!filesNotMissing.isEmpty()){

                    fileArrayDecrypt=new String[filesNotMissing.size()];
                    fileArrayDecrypt=filesNotMissing.toArray(fileArrayDecrypt);

                    backgroundDecrypt.execute(fileArrayDecrypt);
                }

        }

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public void onBackPressed() {
        // The branch applies when the video player reports that it consumed the press; in
        // landscape the screen is turned back to portrait and nothing else happens.
        if (JCVideoPlayer.backPress()) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }

        } else {

            // Removes a partial file left behind by a cancelled BackgroundDownload; ".dnote" names
            // live under fileScribe and all others under fileNote.
            if(fileNameToDelete!=null) {

                if (fileNameToDelete.contains(".dnote")) {
                    File file = new File(Constants.fileScribe + "/" + fileNameToDelete);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    File file = new File(Constants.fileNote + "/" + fileNameToDelete);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            }

            DnotePlayer jcd = (DnotePlayer) JCVideoPlayerManager.getCurrentJcvd();

            // While the drawer is open, back only closes it.
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {

                AsyncTask.Status downloadStatus=backgroundDownload.getStatus();

                // While BackgroundDownload is running, back asks for confirmation first. This
                // check does not see downloads started through PRDownloader.
                if(downloadStatus==(AsyncTask.Status.RUNNING)){
                    alertDialogDownloadInterrupt("continue downloding","cancel downloading",Constants.DOWNLOAD_INTERRUPTED);
                }else {

                    super.onBackPressed();

                    if (jcd != null) {

                        // Stops and releases the player, whether it is playing or paused, before
                        // the activity goes away.
                        if (JCMediaManager.instance().mediaPlayer.isPlaying()) {
                            JCMediaManager.instance().mediaPlayer.stop();
                            jcd.release();
                            super.onBackPressed();
                        } else if (jcd.currentState == JCVideoPlayer.CURRENT_STATE_PAUSE) {
                            JCMediaManager.instance().mediaPlayer.stop();
                            jcd.release();
                            super.onBackPressed();
                        }

                    } else {
                        super.onBackPressed();
                    }

                    // Clears the app's internal files directory once the screen is left.
                    deleteFiles();
                }
            }
        }
    }

    private void download(String url,String dPath,String fileName){

        // Starts one PRDownloader request and keeps its id in downloadId. Only the start/resume
        // and end callbacks do any work.
        downloadId = PRDownloader.download(url, dPath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        progressView.setVisibility(View.VISIBLE);
                        progressBarStatus.setVisibility(View.VISIBLE);
                        status.setText("Downloading Content...");
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progress) {
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Every end of a download, success or error, counts down, and only the
                        // last one goes on. With 3 downloads, the calls return at 2 and at 1 and
                        // continue at 0.
                        if (--downloadsLeft > 0) return;

                        // without the note the topic can't be shown: a download failed, so offer to retry
                        if(!new File(Constants.fileNote+"/"+note).exists()){
                            error("Downloading failed\nTry again");
                            return;
                        }

                        List<String> filesNotMissing=new ArrayList<>();

                        // The guard above makes sure the note exists, so the list starts with the
                        // note; scribe files that did not arrive are skipped, and the topic loads
                        // with the ones that did.
                        if(new File(Constants.fileNote+"/"+note).exists()){
                            filesNotMissing.add(note);
                        }

                        for (String s:scribeList){
                            if(new File(Constants.fileScribe+"/"+s).exists()){
                                filesNotMissing.add(s);
                            }
                        }

                        if (!filesNotMissing.isEmpty()){

                            fileArrayDecrypt=new String[filesNotMissing.size()];
                            fileArrayDecrypt=filesNotMissing.toArray(fileArrayDecrypt);

                            // A new BackgroundDecrypt is created because an AsyncTask can execute
                            // only once.
                            backgroundDecrypt=new BackgroundDecrypt();
                            backgroundDecrypt.execute(fileArrayDecrypt);
                        }

                        status.setText("Loading Content...");
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // A failed download counts the same as a finished one, so the counter
                        // still reaches zero; the note-file check then decides whether to show the
                        // error.
                        onDownloadComplete();
                    }
                });
    }

    /**
     * Builds a custom dialog from dialog_test, and dialogType chooses both the message and what
     * each button does. NETWORK_FAILED, DOWNLOAD_INTERRUPTED and MEMORY_FULL each have their own
     * text; any other type, NETWORK_RETRY included, shows the storage text.
     */
    void alertDialogDownloadInterrupt(String button1,String button2,int dialogType) {

        final AlertDialog alert = new AlertDialog.Builder(Note.this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.dialog_test, null);



        final TextView message=subView.findViewById(R.id.message);
        Button positive = subView.findViewById(R.id.positive);
        Button negetive=subView.findViewById(R.id.negetive);

        alert.setView(subView);
        positive.setText(button1);
        negetive.setText(button2);

        if(dialogType==Constants.NETWORK_FAILED){
            message.setText("Your Network is facing problem");
        }else if(dialogType==Constants.DOWNLOAD_INTERRUPTED){
            message.setText("Your going to cancel the download");
        }else if(dialogType==Constants.MEMORY_FULL){
            message.setText("Your phone memory seems to be below 100Mb");
        }else{
            message.setText("Your Phone has insufficient storage to download contents");
        }

        alert.setTitle("Download interrupted");

        // Positive button. NETWORK_FAILED opens a second dialog of type NETWORK_RETRY.
        // DOWNLOAD_INTERRUPTED dismisses the dialog and lets the download go on. NETWORK_RETRY
        // runs backgroundDownload again if there is space. Any other type shows the storage error
        // and opens the storage settings.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialogType==Constants.NETWORK_FAILED){
                    alertDialogDownloadInterrupt("retry","cancel",Constants.NETWORK_RETRY);
                }else if(dialogType==Constants.DOWNLOAD_INTERRUPTED){
                    alert.dismiss();
                }else if(dialogType==Constants.NETWORK_RETRY){
                    if (isMemoryAvailable()){
                        backgroundDownload.execute(fileArrayDownload);
                    }

                } else{
                    error("Your Phone has insufficient \nStorage to download contents");

                    startActivity(new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                }

            }
        });

        // Negative button. cancel(true) interrupts the task, and doInBackground checks isCancelled
        // after each file, deletes that file and stops. DOWNLOAD_INTERRUPTED also closes the
        // screen, and MEMORY_FULL closes the screen without cancelling.
        negetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(dialogType==Constants.NETWORK_FAILED){
                    alert.dismiss();

                    status.setText("Downloading failed");

                    backgroundDownload.cancel(true);

                }else if (dialogType==Constants.DOWNLOAD_INTERRUPTED){

                    alert.dismiss();

                    backgroundDownload.cancel(true);
                    finish();

                    }else if (dialogType==Constants.NETWORK_RETRY){
                    // This local status shadows the status TextView field inside this block.
                    AsyncTask.Status status=backgroundDownload.getStatus();

                    if(status==(AsyncTask.Status.RUNNING)){
                        error("Network Lost & Downloading failed\nTry again");
                    }

                }else if (dialogType==Constants.MEMORY_FULL){
                    finish();
                }

            }
        });

        alert.show();

    }

    @Override
    public void onItemClick(List<String> list, String note, String partName) {


        // Pauses playback and clears the internal files only when the player is playing at that
        // moment.
        if (JCMediaManager.instance().mediaPlayer.isPlaying()) {
            JCMediaManager.instance().mediaPlayer.pause();
            deleteFiles();
        }

        finish();

        overridePendingTransition(0,0);

        Intent intent=new Intent(this,Note.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("topicList", (Serializable) topicList);
        bundle.putSerializable("list", (Serializable) list);
        bundle.putString("note",note);
        bundle.putString("partName",partName);
        intent.putExtra("bundle",bundle);

        startActivity(intent);

        overridePendingTransition(0,0);

    }

    /**
     * Deletes each entry in getFilesDir(); File.delete fails on a non-empty directory, so such
     * subdirectories stay.
     */
    private void deleteFiles() {
        File[] files = getFilesDir().listFiles();
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Downloads the names in fileArrayDownload one after another with plain HttpURLConnection
     * GETs; WriteToFile stores ".dnote" names as SCRIBE and all others as NOTE.
     */
    class BackgroundDownload extends AsyncTask<String[],String, Void> {

        boolean isSecondAttempt=false;

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
            progressBarStatus.setVisibility(View.VISIBLE);
            status.setText("Downloading Content...");
        }

        HttpURLConnection urlConnection=null;

        @Override
        protected Void doInBackground(String[]... params) {

            // params[0] is the array passed to execute, which is fileArrayDownload itself, so the
            // %20 replacement below writes back into that field. A later run is unaffected because
            // no spaces remain.
            String[] arr = params[0];

            try
            {

                for (int i = 0; i < arr.length; i++) {

                    arr[i] = arr[i].replace(" ", "%20");

                    URL url = new URL("http://content-server.example/" + arr[i]);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    int statusCode = urlConnection.getResponseCode();

                    // Responses other than 200 are skipped without a message, and the loop moves
                    // to the next name.
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        InputStream inputStream = urlConnection.getInputStream();

                        if(arr[i].contains(".dnote")){
                            writeToFile.writeToFile(Constants.SCRIBE, inputStream, arr[i]);
                        }else{
                            writeToFile.writeToFile(Constants.NOTE, inputStream, arr[i]);
                        }

                    }
                    urlConnection.disconnect();

                    // Cancellation is checked only after a file has finished. The name is decoded,
                    // that file is deleted from its directory, and the name is kept for
                    // onBackPressed.
                    if(isCancelled()){
                        fileNameToDelete=arr[i].replace("%20", " ");
                        new File(fileNameToDelete.contains(".dnote") ? Constants.fileScribe : Constants.fileNote, fileNameToDelete).delete();
                        return null;
                    }

                }

            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            isSecondAttempt=false;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Collects the files now present, as the PRDownloader completion does, but does not
            // require the note first; without it, BackgroundDecrypt ends with "Loading failed".
            List<String> filesNotMissing=new ArrayList<>();

            if(new File(Constants.fileNote+"/"+note).exists()){
                filesNotMissing.add(note);
            }

            for (String s:scribeList){
                if(new File(Constants.fileScribe+"/"+s).exists()){
                    filesNotMissing.add(s);
                }
            }

            if (!filesNotMissing.isEmpty()){

                fileArrayDecrypt=new String[filesNotMissing.size()];
                fileArrayDecrypt=filesNotMissing.toArray(fileArrayDecrypt);

                backgroundDecrypt=new BackgroundDecrypt();
                backgroundDecrypt.execute(fileArrayDecrypt);
            }

            status.setText("Loading Content...");

        }
    }

    class BackgroundDecrypt extends AsyncTask<String[], Void, Void>{

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
            status.setText("Loading Content...");

        }

        @Override
        protected Void doInBackground(String[]... params) {

            // Decrypts each name in order with a new Decryption, keeping the last non-empty
            // getNoteByteArrays result. For [note, a.dnote], if only the note yields arrays,
            // noteByteArrays holds the note's arrays.
            String[] arr = params[0];
            try {
                for(String x:arr){
                    Decryption decryption=new Decryption(getApplicationContext());
                    decryption.decrypt(x,isDemo,false);

                    if(decryption.getNoteByteArrays().size()!=0) {

                        noteByteArrays = decryption.getNoteByteArrays();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // the note could not be read or decrypted: there is nothing to show
            if(noteByteArrays.isEmpty() || noteByteArrays.get(0)==null){
                progressBarStatus.setVisibility(View.INVISIBLE);
                status.setText("Loading failed");
                return;
            }

            // The pager shows the first decrypted note array alongside the scribe list, the
            // DbHelper showNotes value and the "offline" mode string.
            adapter = new NoteViewPagerAdapter(getSupportFragmentManager(),noteByteArrays.get(0),scribeList,showNotes,"offline");

            adapter.notifyDataSetChanged();
            mViewPager.setAdapter(adapter);
            progressView.setVisibility(View.GONE);

            // These two listeners link the pager and the tabs both ways: swiping selects the tab,
            // and tapping a tab moves the pager.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

            TextView topic=findViewById(R.id.navTopic);
            TextView module=findViewById(R.id.navModule);
            if (isDemo){
                topic.setText("Selected topics");
                module.setText("Demo Version");
            }else{
                // The drawer header takes the names from the Constants getters, not from the
                // partName in the intent.
                topic.setText(Constants.getPartName());
                module.setText(Constants.getModuleName());
            }


            // Content is loaded, allow the second tab to be touched again
            LinearLayout linearLayout = (LinearLayout)(tabLayout).getChildAt(0);
            linearLayout.getChildAt(1).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1)
                {
                    return false;
                }

            });

        }
    }

    /**
     * Shows the message in the progress view with the spinner hidden and makes the text
     * tap-to-retry BackgroundDownload with fileArrayDownload.
     */
    void error(String message){
        progressView.setVisibility(View.VISIBLE);
        progressBarStatus.setVisibility(View.INVISIBLE);

        status.setText(message);

        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The message is compared by exact text. The storage message retries once there is
                // space, and any other message also needs a connection, so callers must pass
                // exactly this string to get the storage behaviour.
                if (!message.equals("Your Phone has insufficient \nStorage to download contents")) {

                    if (checkConnection()) {
                        if (isMemoryAvailable()) {
                            backgroundDownload=new BackgroundDownload();
                            backgroundDownload.execute(fileArrayDownload);
                        }
                    }
                }else{
                    if(isMemoryAvailable()){
                        backgroundDownload=new BackgroundDownload();
                        backgroundDownload.execute(fileArrayDownload);
                    }
                }
            }
        });
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if(!isConnected){

            // Only BackgroundDownload is checked here. Losing the network during it marks the
            // download as interrupted and shows a retry message; otherwise only a snackbar
            // appears.
            AsyncTask.Status downloadStatus=backgroundDownload.getStatus();

            if(downloadStatus==(AsyncTask.Status.RUNNING)){
                downloadInterrupted=true;
                error("Network Lost & Downloading failed\nTry again");
            }else {

                    Snackbar.make(mViewPager, "Network Disconnected", Snackbar.LENGTH_LONG)
                            .show();
            }

        }else{
            // After an interrupted download, the reconnect snackbar offers RETRY, which starts a
            // new BackgroundDownload with the same names.
            if(downloadInterrupted){
                Snackbar.make(mViewPager, "Network Available", Snackbar.LENGTH_LONG)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                backgroundDownload=new BackgroundDownload();
                                backgroundDownload.execute(fileArrayDownload);
                            }
                        })
                        .show();
            }else{
                Snackbar.make(mViewPager, "Network Available", Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }

    private boolean checkConnection() {
        // Reads the connection state from NetworkCheckReceiver's static method.
        return NetworkCheckReceiver.isConnected();
    }

    @Override
    protected void onPause() {
        // getCurrentJcvd gives null when no player is active; the catch covers that case, and a
        // playing video is released when the screen leaves the foreground.
        DnotePlayer jcd = (DnotePlayer) JCVideoPlayerManager.getCurrentJcvd();
        try {
            if (jcd.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                JCVideoPlayer.releaseAllVideos();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers again on each resume so network callbacks reach the screen that is now
        // visible.
        DnoteAppllication.getInstance().setConnectivityListener(this);

    }

    boolean isMemoryAvailable(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes are block size times available blocks on external storage. For example, 4096
        // × 20,000 = 81,920,000, which is under the 100,000,000-byte limit, so this returns false.
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

        if (bytesAvailable > 100000000){
            return true;
        }else{
            // Shows the MEMORY_FULL dialog itself before returning false, so each caller that gets
            // false has already triggered it.
            alertDialogDownloadInterrupt("clear some space","cancel some space",Constants.MEMORY_FULL);
            return false;
        }
    }

}
