/*
 * Runs the home screen: it checks for a signed-in Firebase user and a non-rooted device, then
 * picks between demo content and licensed content. Licensed content comes either from a server,
 * checked by license key and device ID, or from a database file on a memory card that the user
 * picks through the Storage Access Framework. Card checks and license entry run through background
 * tasks, a separate activation activity and chained dialogs whose titles decide what each button
 * does. Whichever source is used, parseJSON must first fill subjectList, and only then can
 * showPages build the pager and the expandable module list. Progress is kept across launches in
 * the "prefstatuses" preferences (isDemo, activatedMode, is_Activated, filePath) and in the key
 * store entries "URI" and "uri".
 */
package com.jalnenor.dnote.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.Retrofit.ApiInterface;
import com.jalnenor.dnote.Retrofit.ContentResponse;
import com.jalnenor.dnote.adapter.HomeViewPagerAdapter;
import com.jalnenor.dnote.adapter.ModuleExpandableAdapter;
import com.jalnenor.dnote.api.DownloadEventListener;
import com.jalnenor.dnote.api.OnSdMount;
import com.jalnenor.dnote.model.Modules;
import com.jalnenor.dnote.model.Part;
import com.jalnenor.dnote.model.Subject;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.utils.DbHelper;
import com.jalnenor.dnote.utils.DnoteAppllication;
import com.jalnenor.dnote.utils.DnoteKeyStore;
import com.jalnenor.dnote.utils.DownloadFile;
import com.jalnenor.dnote.utils.NetworkCheckReceiver;
import com.jalnenor.dnote.utils.RetrofitClient;
import com.jalnenor.dnote.utils.SdMount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.rd.PageIndicatorView;
import com.scottyab.rootbeer.RootBeer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Startup, dialogs, background task results, activity results and network callbacks all lead back
 * into one of three endings: showPages(true) with parsed content, an error text that may carry a
 * click action, or another dialog.
 */
public class HomeScreen1 extends AppCompatActivity implements DownloadEventListener, NetworkCheckReceiver.ConnectivityReceiverListener,
        ExpandableListView.OnChildClickListener, View.OnClickListener, OnSdMount {

    private static final String TAG = "HomeScreen1";
    AlphaAnimation inAnimation;
    AlphaAnimation outAnimation;
    ProgressBar progressBarActivation;
    FrameLayout progressBarHolder;
    /**
     * Holds the second app-specific external files directory, which is treated as removable
     * storage; its path up to "Android" becomes the stored file root.
     */
    File fileExternal;
    private ViewPager mViewPager;
    private RecyclerView recyclerView;
    private TextView errorMessage;
    private TextView errorMessage2;
    private String userClass;
    private String userName;
    private ExpandableListView expandableListView;
    private String phoneNumber;
    private TextView serverErrorMessage;
    private DbHelper dbHelper;
    /**
     * Read again from preferences in onCreate and showPages. Its default is true, so a first
     * launch counts as demo until activation clears it.
     */
    private boolean isDemo = false;
    private TextView textViewInfo;
    private TextView textViewCourse;
    private TextView textViewSelect;
    private TextView textViewName;
    private boolean hasPermissions = true;
    /**
     * Preferences read and written by many methods here, with keys such as isDemo, class,
     * activatedMode, licence_key, activated_class, is_Activated, filePath, isDemoOver, uName and
     * phoneNumber.
     */
    private SharedPreferences PrefStatus;
    /**
     * Set from the card database inside the background tasks, then compared with this device's
     * ANDROID_ID.
     */
    private String secureID;
    private FloatingActionButton fabToday;
    /**
     * A single download task shared by the retry paths in mErrorMessage and goWithDemo;
     * onPostExecuteDownload reports its outcome.
     */
    private DownloadFile downloadFile = new DownloadFile();
    /**
     * Created once in onCreate and started from checkingActivation, activateCard and the
     * network-retry snackbar; onBackPressed reads its status.
     */
    private ValidateCardForActivation validateCardForActivation;
    private PageIndicatorView mIndicator;
    /**
     * Set when the connection drops while card activation runs, so the next "connected" event
     * offers a retry.
     */
    private boolean activationInterrupted = false;
    /**
     * Set when the connection drops during a download, so that reconnecting offers to start the
     * download again.
     */
    private boolean downloadInterrupted = false;
    private ConstraintLayout clFabContainer;
    /**
     * Either "online" or "offline". It is loaded from preferences in checkingActivatedMode or
     * taken from the activation result, and showPages uses it to choose where the class label
     * comes from.
     */
    private String activatedMode;
    /**
     * Subject titles in parse order, handed to the pager adapter together with subjectList.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Module names in display order; a group position in the expandable list is an index into this
     * list.
     */
    private List<String> listHeader = new ArrayList<>();
    /**
     * Module name to its flattened list of parts. The linked map keeps insertion order, and a
     * repeated name replaces the earlier entry while listHeader keeps both headers.
     */
    private HashMap<String, List<Part>> map = new LinkedHashMap<>();
    private TextView buyOption;
    private boolean isDbUpdated = false;
    private Dialog popUpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and keeps the window content off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Without a signed-in user, the screen forwards to UserSelection and finishes with no
        // transition animation.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Created before the user check because onActivityResult and the card-walking methods read
        // the stored tree URI through it.
        dnoteKeyStore = new DnoteKeyStore();
        if (firebaseUser != null) {
            setContentView(R.layout.activity_home_screen);

            initViews();

            // The preferences must be loaded before getExtrasFromIntents, whose fallback branch
            // reads from them.
            PrefStatus = getSharedPreferences("prefstatuses", MODE_PRIVATE);
            validateCardForActivation = new ValidateCardForActivation();
            RootBeer rootBeer = new RootBeer(getApplicationContext());
            // If any RootBeer check reports root, only the error texts are shown; dbHelper, the
            // user data and the whole activation flow are then never set up.
            if (rootBeer.checkForRootNative()
                    || rootBeer.checkForDangerousProps()
                    || rootBeer.checkSuExists()
                    || rootBeer.isRootedWithoutBusyBoxCheck()
                    || rootBeer.checkForDangerousProps()
                    || rootBeer.checkForRWPaths()
                    || rootBeer.checkForSuBinary()
                    || rootBeer.detectRootCloakingApps()
                    || rootBeer.detectRootManagementApps()) {
                mErrorMessage("Device is rooted or Potentially dangerous apps found");
                setErrorMessage2("This App will not work on ROOTED phone");
            } else {
                dbHelper = new DbHelper(this);

                getExtrasFromIntents(getIntent());

                // A first run has no stored value, so it starts in demo mode and is first asked
                // about a license key.
                isDemo = PrefStatus.getBoolean("isDemo", true);
                userClass = PrefStatus.getString("class", "");

                DnoteAppllication.getInstance().setConnectivityListener(this);
                // Registers for mount events; if the card is reported as unmounted, isMounted
                // shows an error whose click switches to the demo.
                new SdMount().setOnSdMount(this);

                // Stores the messaging token under the user's ID. This runs apart from the
                // permission and activation flow below.
                updateFcmTokenInFirebase(firebaseUser.getUid());

                // Runtime permission requests exist only from Android 6.0 on; older versions hold
                // install-time permissions and go straight to the demo check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionCheck();
                } else {
                    checkingForDemo();
                }
            }

        } else {
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), UserSelection.class));
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // At least three results are needed and the first three must all be granted; a shorter
        // result array counts as a denial and shows the settings hint instead of continuing.
        if (requestCode == Constants.PERMISSION_READ_WRITE_PHONE_STATE) {
            if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                hasPermissions = true;
                checkingForDemo();

            } else {
                hasPermissions = false;
                mErrorMessage("Permissions not Granted. Please enable permissions from App permissions in settings.");
            }
        }
    }

    /**
     * Requests the permission set only when something is missing; when all are granted, the flow
     * goes on at once without a dialog.
     */
    private void permissionCheck() {
        if (!hasPermission(Constants.permissions)) {
            requestPermissions(Constants.permissions, Constants.PERMISSION_READ_WRITE_PHONE_STATE);
        } else {
            checkingForDemo();
        }
    }

    private void updateFcmTokenInFirebase(final String userId) {
        // The token lookup is asynchronous; a failed lookup is only logged and the rest of startup
        // does not wait for it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                // Get the Instance ID token
                String token = task.getResult().getToken();
                // Writes the token to fcm_tokens/<userId>/token in the Realtime Database,
                // replacing any earlier value; success and failure are only logged.
                FirebaseDatabase.getInstance().getReference().child("fcm_tokens")
                        .child(userId).child("token").setValue(token)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d(TAG, "onSuccess: FCM_TOKEN: true");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "onFailure: FCM_TOKEN: " + e.getMessage());
                    }
                });
            }
        });
    }

    private void getExtrasFromIntents(Intent intent) {
        // An intent with no action is an explicit start from another screen carrying
        // "bundleUserData"; an intent with an action, such as a launcher start, falls back to the
        // stored name and phone number.
        if (intent.getAction() == null) {
            Bundle bundle = intent.getBundleExtra("bundleUserData");

            assert bundle != null;
            userName = bundle.getString("userName");
            phoneNumber = bundle.getString("phoneNumber");

        } else {

            userName = PrefStatus.getString("uName", "");
            phoneNumber = PrefStatus.getString("phoneNumber", "");
        }
    }

    private void initViews() {
        ConstraintLayout constraintLayout = findViewById(R.id.constraintHome);
        // Picks the background image for landscape or portrait once, at creation time.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintLayout.setBackgroundResource(R.mipmap.bg2_l2);
        } else {
            constraintLayout.setBackgroundResource(R.mipmap.bg2);
        }
        mViewPager = findViewById(R.id.container);
        mIndicator = findViewById(R.id.pageIndicatorView);
        errorMessage = findViewById(R.id.errorMessage);
        errorMessage2 = findViewById(R.id.errorMessage2);
        serverErrorMessage = findViewById(R.id.serverErrorMessage);
        progressBarActivation = findViewById(R.id.progressActivation);
        recyclerView = findViewById(R.id.recyclerTopicHome);
        recyclerView.setVisibility(View.GONE);

        expandableListView = findViewById(R.id.expandableHome);
        expandableListView.setVisibility(View.GONE);

        textViewCourse = findViewById(R.id.textViewCourse);
        textViewInfo = findViewById(R.id.textViewInfo);
        textViewSelect = findViewById(R.id.textViewSelect);
        textViewName = findViewById(R.id.textViewName);
        textViewInfo.setVisibility(View.GONE);
        textViewName.setVisibility(View.GONE);
        textViewSelect.setVisibility(View.GONE);
        textViewCourse.setVisibility(View.GONE);

        buyOption = findViewById(R.id.buy);
        buyOption.setOnClickListener(this);

        progressBarHolder = findViewById(R.id.progressBarHolder);
        fabToday = findViewById(R.id.fabToday);
        clFabContainer = findViewById(R.id.clFabContainer);

        // The gradient runs from blue to red over the width of the label's text at inflation time,
        // measured before later setText calls change that text to "Topic" or "Subject".
        float textWidth = textViewCourse.getPaint().measureText(textViewCourse.getText().toString());
        LinearGradient gradient = new LinearGradient(0, 0, textWidth, textViewCourse.getTextSize(), new int[]{
                Color.parseColor("#0000FF"),
                Color.parseColor("#FF0000"),}, null, Shader.TileMode.CLAMP);
        // With a shader on the paint, the gradient supplies the drawn colour, and the red text
        // colour set next adds only its alpha.
        textViewCourse.getPaint().setShader(gradient);
        textViewCourse.setTextColor(getResources().getColor(R.color.red));

        // The same gradient object is shared, so the select label is shaded over the width
        // measured for the course label.
        textViewSelect.getPaint().setShader(gradient);
        textViewSelect.setTextColor(getResources().getColor(R.color.red));

    }

    /**
     * Stops at the first permission not granted and returns false. If the system says a rationale
     * should be shown, which happens after an earlier denial, the settings hint is displayed as
     * well. Below Android 6.0 it returns true.
     */
    public boolean hasPermission(String... permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String s : permission) {

                if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(s)) {
                        mErrorMessage("Permissions not Granted. Please enable permissions from App permissions in settings.");
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private void checkingForDemo() {

        // Demo users, including every first run, are asked whether they hold a license; the others
        // go straight on to check their stored activation mode.
        if (isDemo) {

            alertBoxes("Got a License Key?",
                    "If you purchased our product go for premium. If not choose demo lectures",
                    "Premium",
                    "Demo Lectures",
                    false,
                    "");
        } else {

            checkingActivatedMode();

        }
    }

    private void checkingActivatedMode() {
        // Anything other than "online", including the default "offline", leads to the memory-card
        // check.
        activatedMode = PrefStatus.getString("activatedMode", "offline");
        if (activatedMode.equals("online")) {
            checkActivationOnline();
        } else {
            checkingActivation();
        }
    }

    /**
     * Asks the server for the licensed content using the stored license key and the device's
     * ANDROID_ID. The Retrofit callbacks run on the main thread, so they can update views
     * directly.
     */
    private void checkActivationOnline() {
        progressBarActivation.setVisibility(View.VISIBLE);

        String licenseKey = PrefStatus.getString("licence_key", "");
        String secure_id = getSecureIDPhone();

        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);
        Call<ContentResponse> call = apiService.getContent(licenseKey, secure_id);
        call.enqueue(new retrofit2.Callback<ContentResponse>() {
            @Override
            public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                progressBarActivation.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ContentResponse contentResponse = response.body();
                    // Only a "valid" message has a result string to parse; any other message shows
                    // a generic authentication error instead of the server's text.
                    if (contentResponse.getMessage().equals("valid")) {
                        // the body carries the content as a JSON string
                        String res = contentResponse.getResult();

                        // parseJSON appends to subjectList, so showPages right after it sees the
                        // subjects from this response.
                        parseJSON(res);
                        showPages(true);

                    } else {
                        serverErrorMessage.setVisibility(View.VISIBLE);
                        serverErrorMessage.setText("Authentication Error");
                    }

                } else {
                    serverErrorMessage.setVisibility(View.VISIBLE);
                    serverErrorMessage.setText("Server communication is unsuccessful");
                    return;
                }
            }

            @Override
            public void onFailure(Call<ContentResponse> call, Throwable t) {
                progressBarActivation.setVisibility(View.GONE);
                serverErrorMessage.setVisibility(View.VISIBLE);
                serverErrorMessage.setText("Server communication/response is unsuccessful");
            }
        });
    }

    /**
     * Shows the second error line. A click acts only when the text contains the sample-lectures
     * phrase: it then switches to demo mode, clears the cached database in Constants and loads the
     * demo content.
     */
    private void setErrorMessage2(final String message) {
        errorMessage2.setVisibility(View.VISIBLE);
        errorMessage2.setText(message);

        errorMessage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.contains("Click here for Sample Lectures")) {
                    // commit writes synchronously, so isDemo is saved before the demo flow begins.
                    PrefStatus.edit().putBoolean("isDemo", true).commit();
                    Constants.setDb(null);
                    goWithDemo2();
                }
            }
        });
    }

    /**
     * The message text doubles as the action key for a click. The network-retry case needs an
     * exact match, so callers must pass "No network found \n Retry" character for character, while
     * the other cases match on a contained phrase.
     */
    private void mErrorMessage(final String message) {
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        errorMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.equals("No network found \n Retry")) {
                    if (checkConnection()) {
                        errorMessage.setVisibility(View.GONE);
                        errorMessage2.setVisibility(View.GONE);
                        // Retries the shared download task once the network is back; its outcome
                        // reaches onPostExecuteDownload.
                        downloadFile.execute("https://files.example/dnote.dbase");

                    } else {
                        mErrorMessage("No network found \n Retry");
                    }
                } else if (message.contains("Click here for Sample Lectures")) {
                    PrefStatus.edit().putBoolean("isDemo", true).commit();
                    Constants.setDb(null);
                    goWithDemo2();
                } else if (message.contains("Click here to change Storage")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Opens the system folder picker; request code 201 is handled in
                                // onActivityResult, which stores the chosen tree.
                                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(i, 201);
                            } catch (Exception e) {

                            }
                        }
                    });
                } else if (message.contains("No network for activation D-NOTE memory card")) {
                    activateCard();
                }
            }
        });
    }

    /**
     * Expects {"subjects":[{"subject","icon","modules":[…]}]}. Module j carries its parts under
     * "module"+(j+1) and its name under "subjectName"; each entry of that array holds
     * "part"+(k+1), an array of {"part_title","topics"}. Each topic has "topic_name", "note_name"
     * and a "scribe" array. For example, the second module object must contain "module2" and its
     * first group must contain "part1". Any error is only printed, and subjects already added stay
     * in subjectList.
     */
    private void parseJSON(String response) {
        try{
        JSONArray subjectArray;
        JSONArray moduleArray;
        JSONArray scribeList;

        JSONObject jsonObject_1 = new JSONObject(response);
        subjectArray = (JSONArray) jsonObject_1.get("subjects");

        for (int i = 0; i < subjectArray.length(); i++) {
            JSONObject jsonObject2 = (JSONObject) subjectArray.get(i);
            String subjectName = jsonObject2.get("subject").toString();
            String icons = jsonObject2.get("icon").toString();
            // Called once per subject, so Constants ends up holding the name of the last subject
            // parsed.
            Constants.setSubjectName(subjectName);
            Subject subject = new Subject(subjectName, icons, null);
            moduleArray = (JSONArray) jsonObject2.get("modules");

            List<Modules> modulesList = new ArrayList<>();
            for (int j = 0; j < moduleArray.length(); j++) {
                JSONObject modulesJSONObject = (JSONObject) moduleArray.get(j);
                // The key depends on position, so reordering modules in the JSON means renaming
                // their keys as well.
                JSONArray partGroupArray = (JSONArray) modulesJSONObject.get("module" + (j + 1));

                String modulesName = modulesJSONObject.get("subjectName").toString();
                Modules modules = new Modules(modulesName);
                List<Part> partList = new ArrayList<>();
                // Every part from every part group of this module goes into one flat partList, and
                // that list becomes the children of the module's group in the list view.
                for (int k = 0; k < partGroupArray.length(); k++) {
                    JSONObject partJSONObject = (JSONObject) partGroupArray.get(k);
                    JSONArray partArray = partJSONObject.getJSONArray("part" + (k + 1));
                    for (int jp = 0; jp < partArray.length(); jp++) {
                        JSONObject partObject = partArray.getJSONObject(jp);

                        String partName = partObject.get("part_title").toString();
                        JSONArray topicArray = partObject.getJSONArray("topics");
                        Part part = new Part();
                        part.setPartName(partName);

                        List<com.jalnenor.dnote.model.Topic> topicList = new ArrayList<>();
                        for (int l = 0; l < topicArray.length(); l++) {
                            com.jalnenor.dnote.model.Topic topic = new com.jalnenor.dnote.model.Topic();
                            JSONObject topicJSONObject = (JSONObject) topicArray.get(l);

                            String topicName = topicJSONObject.get("topic_name").toString();
                            String noteName = topicJSONObject.get("note_name").toString();
                            scribeList = topicJSONObject.getJSONArray("scribe");
                            topic.setTopicName(topicName);
                            topic.setTopicNote(noteName);
                            List<String> list = new ArrayList<>();
                            // setScribList is called on each pass with the same list object; a
                            // topic with an empty "scribe" array never gets the call at all.
                            for (int z = 0; z < scribeList.length(); z++) {
                                list.add(scribeList.get(z).toString());
                                topic.setScribList(list);
                            }
                            topicList.add(topic);
                        }
                        part.setTopicList(topicList);
                        partList.add(part);
                    }
                }
                modules.setPartList(partList);
                modulesList.add(modules);
            }
            subject.setModulesList(modulesList);
            // Adds to the field without clearing it first, so every call adds more subjects behind
            // the ones already present.
            subjectList.add(subject);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

}


    /**
     * Filled by parseJSON and read by showPages and showModules; it must hold at least one subject
     * before showModules runs.
     */
    private List<Subject> subjectList = new ArrayList<>();

    /**
     * true fills the header texts, the pager and the module list from subjectList; false only
     * hides the content views, for error states.
     */
    public void showPages(boolean showPage) {

        errorMessage.setVisibility(View.GONE);
        errorMessage2.setVisibility(View.GONE);
        if (showPage) {

            textViewInfo.setVisibility(View.VISIBLE);
            textViewSelect.setVisibility(View.VISIBLE);
            textViewCourse.setVisibility(View.VISIBLE);
            textViewName.setVisibility(View.VISIBLE);

            // Greets with the first word of the user name; for example "A B" is shown as "Hi, A".
            String uName = userName;
            if (uName.contains(" ")) {
                int i = userName.indexOf(" ");
                uName = userName.substring(0, i);
            }
            textViewName.setText("Hi, " + uName);

            // Read again because the dialog and activation paths change this flag after onCreate.
            isDemo = PrefStatus.getBoolean("isDemo", true);

            // Adds titles to the list field without clearing it, in the same order as subjectList.
            for (Subject s : subjectList) {
                list.add(s.getTitle());
            }
            mViewPager.setAdapter(new HomeViewPagerAdapter(getSupportFragmentManager(), list, subjectList));

            // Demo mode shows the buy option and the user's chosen class; licensed mode hides the
            // floating button container and takes the class from the server activation or from the
            // card database.
            if (isDemo) {
                buyOption.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.VISIBLE);
                textViewCourse.setText("Topic");
                textViewInfo.setText("Demo Version - Class " + userClass);

                showModules(list, subjectList);
            } else {

                clFabContainer.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
                textViewCourse.setText("Subject");
                // The online class comes from preferences, while the offline class is read from
                // the card database through dbHelper.
                if (activatedMode.equals("online")) {
                    textViewInfo.setText("Class " + PrefStatus.getString("activated_class", ""));

                } else {
                    textViewInfo.setText("Class " + dbHelper.getCardClass());
                }
                showModules(list, subjectList);
            }
        } else {
            mIndicator.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the expandable list from the modules of the first subject only. Each module name
     * becomes a group header and its part list becomes the children. An empty subjectList makes
     * get(0) throw.
     */
    private void showModules(List<String> list, List<Subject> subjectList) {
        List<Modules> l = subjectList.get(0).getModulesList();
        for (int i = 0; i < l.size(); i++) {
            Modules modules = l.get(i);
            listHeader.add(modules.getModuleName());
            List<Part> partList = modules.getPartList();
            map.put(modules.getModuleName(), partList);

        }

        ModuleExpandableAdapter adapter = new ModuleExpandableAdapter(listHeader, map, this);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(this);

    }

    /**
     * Opens the topic screen for the clicked part. The module label is built from the 1-based
     * group position, so group 0 becomes "Module 1", and chapterNumber is likewise childPosition +
     * 1.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(this, Topic.class);
        Bundle bundle = new Bundle();
        Constants.setModuleName("Module " + (groupPosition + 1));
        // The Part object travels serialized inside a nested bundle under "list"; the same map
        // lookup also supplies the chapter title.
        bundle.putSerializable("list", map.get(listHeader.get(groupPosition)).get(childPosition));
        intent.putExtra("list", bundle);
        intent.putExtra("moduleName", listHeader.get(groupPosition));
        intent.putExtra("chapterName", map.get(listHeader.get(groupPosition)).get(childPosition).getPartName());
        intent.putExtra("chapterNumber", childPosition + 1);
        startActivity(intent);
        return false;
    }

    /**
     * Shows a dialog that cannot be cancelled, and whose title picks what each button does.
     * Callers must use the exact titles checked below: some are matched by contains and others by
     * equals. An empty button label hides that button, so the only way out is the other one.
     */
    private void alertBoxes(
            final String title,
            String message,
            String positiveBtn,
            String negativeBtn,
            boolean showView,
            String view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);

        // When showView is true, the card-selection layout is inflated as the dialog body.
        if (showView) {
            View chooseSdView = LayoutInflater.from(HomeScreen1.this).inflate(R.layout.layout_chose_sd_card, null);
            alertDialogBuilder.setView(chooseSdView);
        }

        if (showView) {
            View chooseSdView = LayoutInflater.from(HomeScreen1.this).inflate(R.layout.layout_chose_sd_card, null);
            alertDialogBuilder.setView(chooseSdView);
        }

        alertDialogBuilder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Positive-button routing. The same title can lead into the license flow,
                // activation or the demo, depending on which caller opened the dialog.
                if (title.contains("Got a License Key?")) {
                    onGotLicenseKeyDialogEvent(true);
                } else if (title.contains("Choose Subscription Mode")) {
                    // Online subscription opens the activation screen with counter 1.
                    openActivationActivity("online", 1);
                } else if (title.contains("Got D-NOTE memory card ?")) {
                    onDemoDialogEvent(true);
                } else if (title.contains("Select Storage")) {
                    onFullVersionDialogEvent(true);
                } else if (title.equals("Activation Failed")) {
                    goWithDemo2();
                } else if (title.equals("Not Activated")) {
                    onGotLicenseKeyDialogEvent(true);
                } else if (title.equals("Invalid Card Found")) {
                    goWithDemo2();
                } else if (title.contains("Card Activation")) {
                    // Matched by contains, so both the "not activated" prompt and the "trial
                    // period is over" dialog, which share this title, start card activation here.
                    cardActivation(true);
                } else if (title.equals("Activation Warning")) {
                    dialog.dismiss();
                } else if (title.equals("Device Error")) {
                    goWithDemo2();
                } else if (title.equals("Data Insufficient")) {
                    goWithDemo2();
                }
            }
        });

        alertDialogBuilder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Negative-button routing. "Offline" in the subscription dialog leads on to the
                // memory-card question rather than to the demo.
                if (title.contains("Got a License Key?")) {
                    onGotLicenseKeyDialogEvent(false);
                } else if (title.contains("Choose Subscription Mode")) {
                    alertBoxes("Got D-NOTE memory card ?", "Do you have the D-NOTE memory card in your device ?", "Yes, I have", "No, Demo Please", false, "");
                } else if (title.contains("Got D-NOTE memory card ?")) {
                    onDemoDialogEvent(false);
                } else if (title.contains("Select Storage")) {
                    onFullVersionDialogEvent(false);
                } else if (title.equals("Activation Failed")) {
                    // Several failure dialogs close the whole process through closeApp, which
                    // first marks the app as demo.
                    closeApp();
                } else if (title.equals("Not Activated")) {
                    onGotLicenseKeyDialogEvent(false);
                } else if (title.equals("Invalid Card Found")) {
                    closeApp();
                } else if (title.contains("Card Activation")) {
                    goWithDemo2();
                } else if (title.contains("Device Error")) {
                    closeApp();
                } else if (title.equals("Data Insufficient")) {
                    closeApp();
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Yes leads to the choice between online and offline subscription; no loads the demo content.
     */
    private void onGotLicenseKeyDialogEvent(boolean answer) {
        if (answer) {
            alertBoxes("Choose Subscription Mode",
                    "For online subscription choose online, or if you have D-NOTE memory card choose offline",
                    "Online Subscription",
                    "Offline",
                    false,
                    "");
        } else {
            goWithDemo2();
        }
    }

    /**
     * Starts the activation screen with the user data, the ANDROID_ID, the device identifier from
     * getImei, an activation counter, the class and the mode. Its result arrives under request
     * code 301.
     */
    private void openActivationActivity(String mode, int counter) {
        Intent intent = new Intent(getApplicationContext(), LicenceKey.class);
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("secure_id", getSecureIDPhone());
        bundle.putInt("counter", counter);
        bundle.putString("userClass", userClass);
        bundle.putString("imei", getImei());
        bundle.putString("mode", mode);
        intent.putExtra("bundleUserData", bundle);
        startActivityForResult(intent, 301);
    }

    @Override
    public void onBackPressed() {
        // Leaving while an error text shows first resets the app to demo mode for the next launch.
        if (errorMessage2.getVisibility() == View.VISIBLE || errorMessage.getVisibility() == View.VISIBLE) {
            PrefStatus.edit().putBoolean("isDemo", true).apply();
            super.onBackPressed();
            return;
        }

        // Back is refused while card activation runs, so the activity is not closed in the middle
        // of the card check.
        if (validateCardForActivation.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(this, "You cannot go back while activation is going... otherwise card " +
                    "may tampered", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Handles two request codes. 201 is the storage-tree picker and 301 is the activation screen.
     * Any exception, such as a null intent, is only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String activationStatus;
        int activationCode = -1;
        try {
            if (resultCode == RESULT_OK && requestCode == 201) {

                treeUri = data.getData();
                grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Taking a persistable grant lets the stored tree URI keep working after restarts,
                // not only in this session.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The key store keeps the tree root under "URI"; getPathToDb stores the database
                // document inside it under the separate key "uri".
                dnoteKeyStore.put(getApplicationContext(), "URI", treeUri.toString());
                Constants.setTreeUri(treeUri.toString());
                Log.i("treeuri", treeUri.toString());

                // Deletes the cached database copy so the next card check reads a fresh copy from
                // the newly chosen storage.
                File file = new File(getCacheDir() + "/dnote.db");
                if (file.exists())
                    file.delete();

                checkingActivation();

            } else if (resultCode == RESULT_OK && requestCode == 301) {

                HashMap<String, String> hashMap = (HashMap<String, String>) data
                        .getSerializableExtra("result");
                activationStatus = hashMap.get("response");
                activatedMode = hashMap.get("activatedMode");


                // Turns the activation screen's status text into a code. Any text not listed, or a
                // null one, ends with code -1 and the "already activated by another device"
                // dialog. The case "no input specified " has to match its trailing space.
                switch (activationStatus) {
                    case "Card Activated":
                        activationCode = 0;
                        break;
                    case "Card activation limit reached":
                        activationCode = 1;
                        break;
                    case "Card expired":
                        activationCode = 2;
                        break;
                    case "no input specified ":
                        activationCode = 3;
                        break;
                }

                switch (activationCode) {

                    case 0:

                        PrefStatus.edit().putBoolean("is_Activated", true).apply();
                        if (activatedMode.equals("offline")) {
                            // The offline branch writes the cached database back to the card
                            // document stored under "uri", using the copy that getPathToDb made
                            // earlier. After that, the content is parsed from the database.
                            storeDb(Uri.parse(dnoteKeyStore.get(getApplication(), "uri")), true);
                            loadJson();

                            File[] storageDir = ContextCompat.getExternalFilesDirs(getApplicationContext(), null);
                            File legacy = storageDir[0];

                            // The second external files directory is treated as the card; its path
                            // up to "Android" is the root, so ".../XXXX/Android/data/…/files"
                            // gives ".../XXXX/". With a single directory the primary root is used
                            // if it holds DNOTE/files; otherwise the configured paths are scanned.
                            if (storageDir.length > 1) {
                                fileExternal = storageDir[1];
                                if (fileExternal != null) {
                                    Constants.setFileRootExternal
                                            (fileExternal.getPath().split("Android")[0]);
                                    PrefStatus.edit().putString("filePath",
                                            fileExternal.getPath().split("Android")[0]).apply();
                                }
                            } else {
                                File fil = new File(legacy.getPath().split("Android")[0]
                                        + "/DNOTE/files");
                                if (fil.exists()) {
                                    PrefStatus.edit().putString("filePath",
                                            legacy.getPath().split("Android")[0]).apply();
                                } else {
                                    String filepath = getExternalSdCardPath();
                                    PrefStatus.edit().putString("filePath", filepath).apply();
                                }
                            }
                            showPages(true);
                        } else if (activatedMode.equals("online")) {
                            checkActivationOnline();
                        }

                        break;
                    case 1:
                        alertBoxes("Activation Failed", "License key Activation limit reached", "Continue with Demo", "Close", false, "");
                        break;
                    case 2:
                        alertBoxes("Activation Failed", "License key Expired", "Continue with Demo", "Close", false, "");
                        break;
                    case 3:
                        alertBoxes("Data Insufficient", "We trying to solve device specific errors", "Continue with Demo", "Close", false, "");
                        break;
                    default:
                        alertBoxes("Activation Failed", "License key already activated by another device", "Continue with Demo", "Close", false, "");

                        break;
                }

            } else if (resultCode == RESULT_CANCELED && requestCode == 201) {
                // Cancelling the folder picker opens the storage dialog again and also leaves a
                // clickable link to the sample lectures.
                alertBoxes("Got D-NOTE memory card ?", "Storage not selected", "Select Storage", "View Sample Lectures", false, "");
                setErrorMessage2("Click here for Sample Lectures");
            } else if (resultCode == RESULT_CANCELED && requestCode == 301) {


                // Cancelling the activation screen offers the license question again, this time
                // under a title routed as "Not Activated".
                alertBoxes("Not Activated",
                        "License Key verification is not successful. If you purchased our product go for premium. If not choose demo lectures",
                        "Premium",
                        "Demo Lectures",
                        false, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the cached database copy existed and was removed.
     */
    private boolean deleteFile() {
        File file = new File(getCacheDir() + "/dnote.db");
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Clears the error texts and shows the storage dialog with the card-selection instructions
     * inflated inside it.
     */
    private void goWithFullVersion() {
        errorMessage.setVisibility(View.GONE);
        errorMessage2.setVisibility(View.GONE);
        alertBoxes("Select Storage",
                "Follow the steps to select D-NOTE memory card as default",
                "Select storage",
                "cancel",
                true,
                "");
    }

    /**
     * Opening the picker is wrapped so that a device with no folder picker fails silently;
     * declining shows the memory-card question again.
     */
    private void onFullVersionDialogEvent(boolean answer) {
        if (answer) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(i, 201);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            alertBoxes("Got D-NOTE memory card ?", "Storage not selected", "Select Storage", "View Sample Lectures", false, "");
        }
    }

    /**
     * Decides, on a worker thread, whether this card can be activated on this device. Code 1 means
     * the card has no secure ID; 2 means the device ID is unavailable; 3 means the IDs match and
     * the counter is below 2; 4 means they match but the counter is 2 or more; 5 means the ID
     * belongs to another device. For example, a matching ID with counter 1 gives 3.
     */
    private class ValidateCardForActivation extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            progressBarActivation.setVisibility(View.VISIBLE);
            // Shows a progress text while the check runs; onPostExecute hides it again before
            // acting on the result.
            mErrorMessage("Activating Your Card...");
        }

        @Override
        protected Integer doInBackground(Void... values) {
            // Resets the database held in Constants before the dbHelper reads below.
            Constants.setDb(null);
            int cardCount = dbHelper.getCounter();
            secureID = dbHelper.getSecureID();
            if (secureID == null) {
                return 1;
            } else if (getSecureIDPhone() == null) {
                return 2;

            } else {
                if (secureID.equals(getSecureIDPhone())) {
                    if (cardCount < 2) {
                        return 3;
                    } else {
                        return 4;
                    }
                } else {
                    return 5;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressBarActivation.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            errorMessage2.setVisibility(View.GONE);
            clFabContainer.setVisibility(View.GONE);
            // Codes 1 and 3 both open license entry; the others show dialogs that lead to the demo
            // or close the app.
            switch (result) {
                case 1:
                case 3:
                    enterLicenseKey();
                    break;
                case 2:
                    alertBoxes("Device Error", "Card can't be activated on this device.", "View Sample Lectures", "Close", false, "");
                    break;
                case 4:
                    alertBoxes("Activation Failed", "Card Activation limit reached", "Continue with Demo", "Close", false, "");
                    break;
                case 5:
                    alertBoxes("Invalid Card Found", "D-NOTE memory card already activated by another device", "Continue with Demo", "Close", false, "");
                    break;
            }
        }
    }

    /**
     * Re-checks a card that was activated before: code 1 means the card has no secure ID, 2 means
     * it matches this device, 3 means it belongs to another device. isDemo is cleared at the
     * start, in the background, and code 3 sets it back.
     */
    private class DbCheckingForActivatedCard extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarActivation.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Constants.setDb(null);
            secureID = dbHelper.getSecureID();
            PrefStatus.edit().putBoolean("isDemo", false).apply();
            if (secureID == null) {
                return 1;
            } else {
                if (secureID.equals(getSecureIDPhone())) {
                    return 2;
                } else {
                    return 3;
                }

            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressBarActivation.setVisibility(View.GONE);
            switch (result) {
                case 1:
                    PrefStatus.edit().putBoolean("is_Activated", false).apply();
                    // The empty negative label hides that button, so "Activate Now" is the only
                    // choice.
                    alertBoxes("Card Activation", "Your card is not activated", "Activate Now", "", false, "");
                    break;
                case 2:
                    // The part of the license key from index 12 on decides the plan: if it equals
                    // the demo string resource, the trial path runs, otherwise the premium path.
                    // The key must be at least 12 characters long.
                    if (dbHelper.getLicenceKey().substring(12).equals(getResources().getString(R.string.demo)))
                        doIfFreebium();
                    else
                        doIfPremium();
                    break;
                case 3:
                    PrefStatus.edit().putBoolean("isDemo", true).apply();
                    // Deletes the cache directory itself; File.delete only removes an empty
                    // directory.
                    getCacheDir().delete();
                    alertBoxes("Got D-NOTE memory card ?", "Invalid Card Found", "Do you put D-NOTE memory card ?", "View Sample Lectures", false, "");
                    break;
            }
        }
    }

    /**
     * Acts on validatingCard: 0 means no storage chosen yet, 1 means the database file was not
     * found under the chosen tree, 2 means it was found. With 2, a card not yet activated goes to
     * activation and an activated one goes to the re-check task.
     */
    private void checkingActivation() {

        int resultFromValidatingCard = validatingCard();
        switch (resultFromValidatingCard) {
            case 0:
                alertBoxes("Got D-NOTE memory card ?", "Storage not selected", "Select Storage", "View Sample Lectures", false, "");
                break;
            case 1:
                File file = new File(getCacheDir() + "/dnote.db");
                if (file.exists())
                    file.delete();
                alertBoxes("Got D-NOTE memory card ?", "Invalid or Unknown Storage", "Select Storage", "View Sample Lectures", false, "");
                break;
            case 2:

                // Activation needs the network; an activated card is re-checked from its database
                // alone.
                if (!PrefStatus.getBoolean("is_Activated", false)) {
                    if (checkConnection()) {
                        validateCardForActivation.execute();
                    } else {
                        showPages(false);
                        mErrorMessage("No Network Found to Activate the Card");
                    }
                } else {
                    new DbCheckingForActivatedCard().execute();
                }


                break;
        }

    }


    /**
     * Stores the picked tree URI ("URI") and the card database document URI ("uri") across
     * launches.
     */
    DnoteKeyStore dnoteKeyStore;

    /**
     * Walks DNOTE/files/dnote.db under the chosen tree one name at a time. It returns 0 when no
     * tree URI is stored, 1 when any step is missing, and 2 otherwise. An exception during the
     * walk or the backup restore still returns 2.
     */
    private int validatingCard() {

        // The static treeUri is loaded from the key store only when no earlier call in this
        // process has set it.
        if (treeUri == null) {

            String path = dnoteKeyStore.get(getApplicationContext(), "URI");
            if (path != null && !path.equals("")) {
                treeUri = Uri.parse(dnoteKeyStore.get(getApplicationContext(), "URI"));
            } else {
                return 0;
            }
        }
        try {
            DocumentFile root = DocumentFile.fromTreeUri(this, Uri.parse(String.valueOf(treeUri)));
            for (String p : parts) {
                if (root != null) {

                    assert root != null;
                    root = root.findFile(p);
                    if (root == null) {

                        return 1;
                    }

                } else {

                    return 1;

                }

            }

            // a database smaller than 60 KB is restored from the backup copy on the card
            if (root.length() < 60 * 1024) {
                copyBackup(String.valueOf(root.getUri()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Folder and file names from the tree root to the card database, in walk order.
     */
    private static String[] parts = {"DNOTE", "files", "dnote.db"};

    /**
     * Copies the backup next to the card database over the database itself. The backup URI comes
     * from replacing every "dnote.db" in the document URI string with "dnote.bak". A missing
     * backup is only printed.
     */
    private void copyBackup(String uri) throws IOException {
        int len = 0;
        Uri backupFileUri = Uri.parse(uri.replace("dnote.db", "dnote.bak"));
        InputStream inputStream;
        OutputStream outputStream;
        try {


            inputStream = getContentResolver().openInputStream(backupFileUri);
            outputStream = getContentResolver().openOutputStream(Uri.parse(uri));
            // Copies in 8 KB chunks until read returns -1.
            byte[] buf = new byte[8192];
            while (true) {

                assert inputStream != null;
                len = inputStream.read(buf);
                if (len == -1) {
                    break;
                } else {
                    if (outputStream != null) {
                        outputStream.write(buf, 0, len);
                    }
                }
            }
            if (outputStream != null) {
                outputStream.flush();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the content JSON from the card database through dbHelper and appends the parsed
     * subjects to subjectList; showing them is left to the caller.
     */
    private void loadJson() {
        try {
            String db = dbHelper.getJson("");
            parseJSON(db);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true while today is on or before the target date plus one year. Both sides are
     * midnight timestamps, so the anniversary day itself still counts as valid.
     */
    public boolean dateComparison(String targetDate) {
        boolean hasDateGone = false;
        String now = getCurrentDate();
        long dateNow = timeStampConversion(now, false);
        long targetDateConv = timeStampConversion(targetDate, true);

        if (dateNow > targetDateConv) {
            hasDateGone = false;
        } else {
            hasDateGone = true;
        }

        return hasDateGone;
    }

    /**
     * Parses a yyyy-MM-dd string to epoch milliseconds at local midnight, one year later when add
     * is true. A parse failure returns 0.
     */
    private long timeStampConversion(String dateToSet, boolean add) {

        long dates = 0;
        try {
            if (add) {
                Date convertedDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateToSet);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(convertedDate);
                calendar.add(Calendar.YEAR, 1);
                Date addedDate = calendar.getTime();
                dates = new Timestamp(addedDate.getTime()).getTime();
            } else {
                Date convertedDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateToSet);

                dates = new Timestamp(convertedDate.getTime()).getTime();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dates;
    }

    /**
     * Refreshes the cached database copy from the card and then asks the database whether this
     * device identifier is activated; any exception gives false.
     */
    private boolean isActivated() {
        errorMessage.setVisibility(View.GONE);
        errorMessage2.setVisibility(View.GONE);
        String myImei;
        try {

            getPathToDb();
            myImei = getImei();

            return dbHelper.isActivated(myImei);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Static, so the chosen tree stays set across activity instances within the same process.
     */
    private static Uri treeUri;

    /**
     * Finds the card database the same way validatingCard does. If a step finds nothing, it shows
     * the insert-card error with the sample-lecture link. Once found, it stores the document URI
     * under "uri" and copies the file into the cache.
     */
    private void getPathToDb() {

        Constants.setDb(null);
        if (treeUri == null) {
            treeUri = Uri.parse(dnoteKeyStore.get(getApplicationContext(), "URI"));
        }

        try {
            DocumentFile root = DocumentFile.fromTreeUri(this, Uri.parse(String.valueOf(treeUri)));
            for (String p : parts) {
                if (root != null) {

                    assert root != null;
                    root = root.findFile(p);

                } else {
                    final String message = "You must insert a D-NOTE memory card to use this app \n Click here for Sample Lectures";

                    mErrorMessage(message);
                    break;
                }

            }
            // A missing last step leaves root null without an error text, so nothing is stored or
            // copied.
            if (root != null) {
                dnoteKeyStore.put(getApplicationContext(), "uri", root.getUri().toString());
                storeDb(root.getUri(), false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true copies the cached dnote.db onto the card document; false copies the card document into
     * the cache as dnote.db. Both copy in 8 KB chunks, and IO errors are only printed.
     */
    private void storeDb(Uri uri, boolean isFirstTime) {
        OutputStream outputStream;
        InputStream inputStream;
        if (isFirstTime) {
            try {
                inputStream = new FileInputStream(new File(getCacheDir() + "/dnote.db"));
                outputStream = getContentResolver().openOutputStream(uri);
                int len;
                byte[] buf = new byte[8192];
                while (true) {
                    assert inputStream != null;
                    len = inputStream.read(buf);
                    if (len == -1)
                        break;
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {


            try {
                inputStream = getContentResolver().openInputStream(uri);
                File cacheFile = new File(getCacheDir(), "dnote.db");
                outputStream = new FileOutputStream(cacheFile);

                int len;
                byte[] buf = new byte[8192];

                while (true) {
                    assert inputStream != null;
                    len = inputStream.read(buf);
                    if (len == -1) {

                        outputStream.flush();
                        inputStream.close();
                        break;
                    }
                    outputStream.write(buf, 0, len);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Today's date in the device's default time zone, in the yyyy-MM-dd form that the date
     * comparisons expect.
     */
    private String getCurrentDate() {
        Calendar currentCal = Calendar.getInstance();
        String strCurrentDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        strCurrentDate = dateFormat.format(currentCal.getTime());
        return strCurrentDate;
    }

    /**
     * Returns an empty string on Android 10 and later. On older versions it returns the telephony
     * device ID, which needs the phone-state permission requested at startup.
     */
    private String getImei() {

        String imei;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiManager wifiMan = (WifiManager) this.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            imei = wifiInf.getMacAddress();
            imei = "";

        } else {
            TelephonyManager telephonyManager =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }


        return imei;
    }

    private void cardActivation(boolean answer) {

        if (answer) {
            activateCard();
        }
    }

    /**
     * Activation only starts with a connection; without one, the content views are hidden and a
     * clickable error offers to try again.
     */
    private void activateCard() {
        if (checkConnection()) {
            validateCardForActivation.execute();
        } else {
            showPages(false);
            mErrorMessage("No Network Found to Activate the Card");
        }
    }

    private void onDemoDialogEvent(boolean answer) {
        if (answer) {
            // Saying the card is present leaves demo mode before the storage is picked.
            PrefStatus.edit().putBoolean("isDemo", false).apply();
            goWithFullVersion();
        } else {
            goWithDemo2();
        }
    }

    @Override
    public void onPreExecuteDownload() {
        progressBarActivation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecuteDownload(String message, String url) {
        progressBarActivation.setVisibility(View.GONE);
        if (message.equals("success")) {
            goWithDemo2();
        } else if (message.equals("timout")) {
            mErrorMessage("Network timout Please try again");
        } else if (message.contains("Server returned")) {
            mErrorMessage("Cannot download the required files, \n" +
                    " Our server seems to be down, \n Please try again later");
        } else {
            DownloadFile downloadFile = new DownloadFile();
            downloadFile.setDownloadEventListener(this);
            downloadFile.execute(url);
        }
    }


    private boolean checkConnection() {
        return NetworkCheckReceiver.isConnected();
    }

    /**
     * On disconnect, this reports which running task was cut off and flags it. On the next connect
     * it offers a retry for that task; otherwise a snackbar only reports the change.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected && validateCardForActivation != null) {
            if (validateCardForActivation.getStatus() == AsyncTask.Status.RUNNING) {
                activationInterrupted = true;
                mErrorMessage("Network Lost & Activation process cancelled.\n" +
                        "Please try again");

            } else if (downloadFile.getStatus() == AsyncTask.Status.RUNNING) {
                mErrorMessage("Network Lost & Downloading reqired files cancelled.\n" +
                        "Please try again");
                downloadInterrupted = true;

            } else {
                Snackbar.make(mViewPager, "Network Disconnected", Snackbar.LENGTH_LONG).show();

            }
        } else if (activationInterrupted) {

            Snackbar.make(mViewPager, "Network Available", Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateCardForActivation.execute();

                }
            }).show();
        } else if (downloadInterrupted) {

            Snackbar.make(mViewPager, "Network Available", Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile = new DownloadFile();
                    downloadFile.setDownloadEventListener(HomeScreen1.this);
                    downloadFile.execute("https://files.example/dnote.dbase");

                }
            }).show();
        } else {

            Snackbar.make(mViewPager, "Network Available", Snackbar.LENGTH_LONG).show();


        }
    }

    /**
     * Makes sure the demo database exists in the cache folder, downloading it when missing, or
     * replacing it when the network is up. The finished download reaches onPostExecuteDownload,
     * which calls goWithDemo2.
     */
    public void goWithDemo() {
        Constants.setDb(null);
        errorMessage2.setVisibility(View.GONE);
        PrefStatus.edit().putBoolean("isDemo", true).commit();
        downloadFile.setDownloadEventListener(this);

        File file = new File(Constants.fileCache + "/dnote.db");

        if (!Constants.fileCache.exists()) {
            Constants.fileCache.mkdirs();
            if (!file.exists()) {
                if (checkConnection()) {
                    downloadDemoDB();
                } else {
                    mErrorMessage("No network found \n Retry");
                }
            }
        } else {
            if (!file.exists()) {
                if (checkConnection()) {
                    downloadDemoDB();
                } else {
                    mErrorMessage("No network found \n Retry");
                }

            } else {

                if (isDbUpdated) {
                    deleteDemoDB();
                    downloadDemoDB();
                } else {
                    if (checkConnection()) {
                        deleteDemoDB();
                        downloadDemoDB();
                    } else {
                        mErrorMessage("No network found \n Retry");
                    }
                }


            }
        }
    }

    private void goWithDemo2() {
        errorMessage.setVisibility(View.GONE);
        errorMessage2.setVisibility(View.GONE);
        PrefStatus.edit().putBoolean("isDemo", true).apply();
        // the demo topics decrypt with the keys of the demo database, fetched first
        if (!new File(Constants.fileCache, "dnote.db").exists()) {
            goWithDemo();
            return;
        }
        progressBarActivation.setVisibility(View.VISIBLE);
        int choice=-1;
        // Maps class "8", "9" or "10" to its demo key resource; any other class leaves the key
        // empty.
        switch (userClass){
            case"8":
                choice=0;
                break;
            case "9":
                choice=1;
                break;
            case "10":
                choice=2;
                break;

        }

        String licenseKey="";

        switch(choice){
            case 0:
                licenseKey=getResources().getString(R.string.eight);
                break;
                case 1: licenseKey=getResources().getString(R.string.nine);
                break;
            case 2:licenseKey=getResources().getString(R.string.ten);
                break;
        }
        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);
        Call<ContentResponse> call = apiService.getDemoContent(licenseKey);
        call.enqueue(new retrofit2.Callback<ContentResponse>() {
            @Override
            public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                progressBarActivation.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ContentResponse contentResponse = response.body();
                    String message = contentResponse.getMessage();
                    // Shows the server's own message text when it is not "valid".
                    if (message.equals("valid")) {
                        String s = contentResponse.getResult();
                        parseJSON(s);

                        showPages(true);
                    } else {
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(message);
                    }
                } else {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText("Request was unsuccessful");
                }

            }

            @Override
            public void onFailure(Call<ContentResponse> call, Throwable t) {
                progressBarActivation.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText("Can't connect to server");
            }
        });
    }

    /**
     * Starts the shared download and records in preferences that the demo database has been
     * fetched.
     */
    private void downloadDemoDB() {
        errorMessage.setVisibility(View.GONE);
        errorMessage2.setVisibility(View.GONE);
        downloadFile.execute("https://files.example/dnote.dbase");
        PrefStatus.edit().putBoolean("isDbUpdated", true).apply();
    }

    private void deleteDemoDB() {
        File file = new File("storage/emulated/0/DNOTE/cache/", "dnote.db");
        file.delete();
    }

    /**
     * Parses the content from the database and shows it right away.
     */
    private void parseDemoJson() {

        try {
            String db = dbHelper.getJson("");
            parseJSON(db);
            showPages(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the first configured root path that contains DNOTE/files, or null when none does.
     */
    public String getExternalSdCardPath() {
        String[] paths = getResources().getStringArray(R.array.filePaths);
        List<String> filePaths = Arrays.asList(paths);
        for (String s : filePaths) {
            File file = new File(s + "/DNOTE/files");
            if (file.exists()) {
                return s;
            }
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.buy:
                startActivity(new Intent(getApplicationContext(), OrderNow.class));
                break;
        }
    }

    /**
     * Offline activation passes the card's own counter to the activation screen.
     */
    private void enterLicenseKey() {

        openActivationActivity("offline", dbHelper.getCounter());
    }

    /**
     * Returns the device's ANDROID_ID, or null if reading it throws.
     */
    private String getSecureIDPhone() {
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /**
     * The trial stays valid while the card date is at most 20 days back and the trial has not been
     * marked over before. Once it expires, the flag is saved, so it stays over even if the date
     * check would pass later.
     */
    private void doIfFreebium() {
        boolean isDemoOver = PrefStatus.getBoolean("isDemoOver", false);
        if (dateComparisonForFreebium(dbHelper.getDate()) && !isDemoOver) {

            doIfAllValid();
            clFabContainer.setVisibility(View.GONE);

        } else {

            PrefStatus.edit().putBoolean("isDemoOver", true).apply();
            alertBoxes("Card Activation", "Trial period is over",
                    "Go Premium",
                    "View Sample Lectures",
                    false, "");
        }
    }

    /**
     * A premium card is valid until one year after its stored date; after that the content is not
     * loaded.
     */
    private void doIfPremium() {
        if (dateComparison(dbHelper.getDate())) {
            doIfAllValid();
        } else {
            mErrorMessage("Card Expired");
        }
    }

    /**
     * Loads the content, then saves the file root from the second external files directory when
     * there is one, or by scanning configured paths when there is exactly one directory. Pages are
     * shown in every case.
     */
    private void doIfAllValid() {
        loadJson();

        File[] storageDirPremium = ContextCompat.getExternalFilesDirs(getApplicationContext(), null);
        if (storageDirPremium.length > 1) {
            fileExternal = storageDirPremium[1];
            if (fileExternal != null) {
                Constants.setFileRootExternal(fileExternal.getPath().split("Android")[0]);
                PrefStatus.edit().putString("filePath", fileExternal.getPath().split("Android")[0]).apply();
            }
        } else if (storageDirPremium.length == 1) {
            PrefStatus.edit().putString("filePath", getExternalSdCardPath()).apply();
        } else {
            mErrorMessage("We are trying to solve some device specific issues, and will bring the update soon");
        }

        showPages(true);
    }

    @Override
    public void isMounted(boolean isMount) {
        if (!isMount) {
            mErrorMessage("You must insert a D-NOTE memory card to use this app \n Click here for Sample Lectures");
        }
    }

    /**
     * commit writes isDemo synchronously so the value is saved before System.exit ends the
     * process.
     */
    private void closeApp() {
        PrefStatus.edit().putBoolean("isDemo", true).commit();
        Log.i("Here", "closing app");
        System.exit(0);
    }

    /**
     * Splits a yyyy-MM-dd date by position into year, month and day; the month is reduced by one
     * because Calendar months start at 0. The result keeps the current time of day, so the
     * difference comes out in whole days. A date in the future gives a negative difference and
     * still passes.
     */
    public boolean dateComparisonForFreebium(String targetDate) {

        String year = targetDate.substring(0, 4);
        String month = targetDate.substring(5, 7);
        String date = targetDate.substring(8);
        int yearInteger = Integer.parseInt(year);
        int monthInteger = Integer.parseInt(month) - 1;
        int dateInteger = Integer.parseInt(date);

        Date currentDate = new Date();

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(yearInteger, monthInteger, dateInteger);
        Date endDate = calendarEnd.getTime();
        Log.d(TAG, "dateComparisonForFreebium: Days " + daysDifference(endDate, currentDate));
        return daysDifference(endDate, currentDate) <= 20;
    }

    // whole days elapsed from endDate until currentDate
    private long daysDifference(Date endDate, Date currentDate) {
        // Integer division truncates toward zero, so 20 days and 23 hours counts as 20 and still
        // passes the check of at most 20 days.
        long difference = (currentDate.getTime() - endDate.getTime()) / 86400000;
        return difference;
    }


}
