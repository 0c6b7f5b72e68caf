/*
 * Lets a signed-in user write a question on the module, chapter and topic passed in the starting
 * intent, optionally attach a photo, and store it as a record under doubts in the Firebase
 * Realtime Database. On post, the text and network are checked, getUniqueIdFromFireBase takes a
 * push key, and post writes the record at once when nothing is attached. With an attachment,
 * uploadImage first sends filePath to Firebase Storage under the name in qsImageName and calls
 * post only on success, so onActivityResult must have set both beforehand. User details and
 * activation mode come from the prefstatuses preferences.
 */
package com.jalnenor.dnote.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.model.Post;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.utils.DbHelper;
import com.jalnenor.dnote.utils.NetworkCheckReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

public class AddPostActivity extends AppCompatActivity {

    /**
     * This is the main activity where the user add their doubt to the server
     */

    private static final String TAG = "AddPostActivity";

    /**
     * Root database reference; it is set in getUniqueIdFromFireBase, which must run before post
     * uses it.
     */
    DatabaseReference databaseReference;

    /**
     * Firebase Auth uid of the current user, stored in the record and used as the Storage folder
     * for this user's uploads.
     */
    private String userId;
    /**
     * Filled from the intent extras in init; each is null when the starting intent lacks that
     * extra.
     */
    private String moduleName;
    private String chapterName;
    private String topicName;
    private String userName;
    private String phoneNumber;

    private ProgressBar pbPost;

    private EditText etQuestion, etAttachFileName;
    private MaterialCardView mcvInfo;
    private ConstraintLayout constraintLayoutAddPost;

    private Button btnPost;
    private ImageView btnAttachFile;

    /**
     * Image to upload: the picked content URI for gallery images, or a file URI inside the upload
     * directory for camera photos.
     */
    private Uri filePath;
    /**
     * Name of the attached image, used both in Storage and in the record; it stays empty for
     * text-only posts.
     */
    private String qsImageName = "";
    /**
     * Prepared when the camera is launched, so that onActivityResult can adopt them if the capture
     * succeeds.
     */
    private Uri cameraFilePath;
    private String cameraImageName;
    /**
     * Entries of the picker dialog; the tapped index selects the image source in
     * showImagePickerOptions.
     */
    private String[] picMode = {"Camera"};
    /**
     * Local file behind a gallery pick; saveImage copies it into the upload directory.
     */
    private  File file;
    /**
     * isFileChosen marks a gallery pick, which needs a local copy; camera marks a capture, whose
     * file already sits in the upload directory. Either flag routes posting through uploadImage.
     */
    private boolean isFileChosen = false;
    private boolean camera = false;

    /**
     * Preferences holding uName, phoneNumber, activatedMode and activated_class.
     */
    private SharedPreferences PrefStatus;

    /**
     * Either online or offline, which decides where getCardClass looks; it defaults to offline
     * when unset.
     */
    private String activatedMode;

    private DbHelper dbHelper;

    /**
     * Storage root; storageReference points to the student_uploads folder and is set in init.
     */
    FirebaseStorage storage;
    StorageReference storageReference;

    /**
     * Requires a signed-in user, since getCurrentUser() returns null otherwise and getUid() would
     * throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings and shows it blank
        // in the recent-apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_add_post);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        dbHelper = new DbHelper(this);

        // Must be opened before init, which reads the user details from it.
        PrefStatus = getSharedPreferences("prefstatuses", MODE_PRIVATE);
        init();
    }

    /**
     * Binds the views, fills the header from the intent extras, loads the user details and wires
     * the buttons; it relies on PrefStatus from onCreate.
     */
    private void init(){
        TextView tvSubject = findViewById(R.id.tvPostSubject);
        TextView tvChapter = findViewById(R.id.tvPostChapter);
        TextView tvTopic = findViewById(R.id.tvPostTopic);
        TextView tvToolbarHeading = findViewById(R.id.tvToolBarHeading);

        ImageView imgBackButton = findViewById(R.id.imgBackButton);

        etQuestion = findViewById(R.id.etQuestion);
        pbPost = findViewById(R.id.pbPost);
        btnPost = findViewById(R.id.btnPost);

        mcvInfo = findViewById(R.id.mcvInfo);
        btnAttachFile = findViewById(R.id.btnImageAttach);
        etAttachFileName = findViewById(R.id.etAttachFileName);

        constraintLayoutAddPost = findViewById(R.id.constraintLayoutAddPost);

        //Set the visibility of progress bar gone
        pbPost.setVisibility(View.GONE);

        //Get all the intent data
        moduleName = getIntent().getStringExtra("moduleName");
        chapterName = getIntent().getStringExtra("chapterName");
        topicName = getIntent().getStringExtra("topicName");

        //Handled the onClick() of imgBackButton and perform onBackPressed()
        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Replace the default toolbar label
        tvToolbarHeading.setText(R.string.add_post_activity_label);

        //Set the card subject, chapter, topic
        tvSubject.setText(getString(R.string.post_subject, moduleName));
        tvChapter.setText(getString(R.string.post_chapter, chapterName));
        tvTopic.setText(getString(R.string.post_topic, topicName));

        // Uploads go under student_uploads/<uid>/question/<image name>; see uploadImage.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference("student_uploads");

        userName = PrefStatus.getString("uName", "");
        phoneNumber = PrefStatus.getString("phoneNumber", "");
        activatedMode = PrefStatus.getString("activatedMode", "offline");

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Applies app-wide, not just to this screen, and may recreate started activities whose
        // current mode differs.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Posting needs non-blank text and a connection, or nothing is sent; because of trim(),
        // input made only of whitespace counts as empty.
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check if the edit text is empty
                if (etQuestion.getText().toString().trim().equals("")) {
                    etQuestion.setError("Must have a question");
                    return;
                }
                //Check if there is a valid internet connection and post the doubt
                if (checkConnection()) {
                    getUniqueIdFromFireBase();
                } else {
                    Toast.makeText(getApplicationContext(), "Network not found", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The chosen image comes back through onActivityResult.
        btnAttachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePickerOptions();
            }
        });
    }

    /**
     * Builds a list dialog from picMode; which is the index of the tapped entry, mapped to camera
     * (0) or gallery (1).
     */
    private void showImagePickerOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddPostActivity.this);
        alertDialog.setItems(picMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:         // CAMERA
                        imageFromCamera();
                        break;
                    case 1:         // GALLERY
                        imageFromGallery();
                        break;
                }
            }
        });
        alertDialog.create();
        alertDialog.show();
    }


    /**
     * On Android 6.0 (API 23) and above, the camera permission is a runtime grant: if it is
     * missing it is requested, and onRequestPermissionsResult opens the camera after a grant.
     * Older versions grant it at install.
     */
    private void imageFromCamera(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){     // CHECK FOR PERMISSION
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){  // PERMISSION NOT GRANTED
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.PERMISSION_CAMERA);   // REQUEST PERMISSION
            }
            else {
                openCameraIntent();
            }
        }
        else {
            openCameraIntent();
        }
    }


    /**
     * Handles only the camera request code; an empty grantResults, which happens when the request
     * is interrupted, counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == Constants.PERMISSION_CAMERA){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCameraIntent();
            }
            else{
                Toast.makeText(AddPostActivity.this,"Camera permission needed to take the photo",Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void openCameraIntent(){

        // The name is IMG- plus whole epoch seconds, e.g. 1234567 ms gives 1234 s and
        // IMG-1234.jpg, so two captures in the same second share a name.
        cameraImageName = "IMG-"+Long.valueOf(System.currentTimeMillis() / 1000).toString()+".jpg";
        File myFile = new File(Constants.fileUpload + "/" + cameraImageName);
        cameraFilePath = Uri.fromFile(myFile);
        // The empty file is created only if the directory exists or could be made; an IOException
        // is only printed, and the camera is still launched.
        try {
            if (makeDir()) {
                myFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The authority must match a FileProvider declared as packageName.provider whose paths
        // cover the upload directory, or getUriForFile throws IllegalArgumentException.
        Uri cameraUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", myFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The camera writes the full-size photo to that URI; the result arrives in
        // onActivityResult under INTENT_REQUEST_CODE_CAMERA.
        startActivityForResult(cameraIntent, Constants.INTENT_REQUEST_CODE_CAMERA);
    }



    /**
     * Asks for a JPEG or PNG image through a chooser; the picked URI arrives in onActivityResult
     * under INTENT_REQUEST_CODE_GALLERY.
     */
    private void imageFromGallery(){

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/jpeg", "image/png" });
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), Constants.INTENT_REQUEST_CODE_GALLERY);

    }


    /**
     * Gallery results need a non-null data URI. Camera results ignore data, because the photo is
     * already written to cameraFilePath. Cancelled or failed results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.INTENT_REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data!=null && data.getData()!=null) {

            filePath = data.getData();
            Log.d(TAG, "onActivityResult: uri: " + filePath);

            // Resolves a filesystem path for the later local copy; a null path would make new File
            // throw a NullPointerException.
            String path = null;
            path = getRealPathFromURI(AddPostActivity.this, filePath);
            file = new File(path);

            // The Storage name uses the extension of the MIME type, e.g. 5000 ms and image/png
            // give IMG-5.png; the field below still shows the original file name.
            qsImageName = "IMG-"+Long.valueOf(System.currentTimeMillis() / 1000).toString() + "." + getFileExtension(filePath);
            Log.d(TAG, "onActivityResult: " + qsImageName);

            // Tells getUniqueIdFromFireBase that saveImage must copy this file into the upload
            // directory.
            isFileChosen = true;
            etAttachFileName.setText(file.getName());
        }
        else if(requestCode == Constants.INTENT_REQUEST_CODE_CAMERA && resultCode == RESULT_OK){
            // Adopts the name and file URI prepared in openCameraIntent; isFileChosen is cleared
            // because the photo already lives in the upload directory, so no copy is made.
            Log.d(TAG, "onActivityResult: CAMERA");
            qsImageName = cameraImageName;
            filePath = cameraFilePath;
            etAttachFileName.setText(qsImageName);
            camera = true;
            isFileChosen = false;
        }

    }


    /**
     * Works in two lookups. It reads the first column of the first row for the picked URI and
     * keeps the text after its last colon (image:42 gives 42; a value with no colon is kept
     * whole). Then it finds the MediaStore image with that _ID and returns its DATA path. A null
     * cursor or an empty result makes it throw rather than return null.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        String path = null;
        cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }





    /**
     * Returns the DISPLAY_NAME of the first row for the URI, as its provider reports it.
     */
    private String getFileName(Uri uri){
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int i = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        return cursor.getString(i);
    }

    // GETTING EXTENSION OF THE SELECTED FILE
    String getFileExtension(Uri mUri) {
        // Maps the resolver's MIME type for the URI to an extension, e.g. image/jpeg to jpg; for a
        // type with no known extension this returns null, which string concatenation turns into
        // the text null.
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(mUri));
    }


    /**
     * Returns the DATA column for content URIs or the path of file URIs; any other scheme, an
     * empty result or any exception during the query gives null.
     */
    public String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            try {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {}
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * push().getKey() makes a new unique key on the device without a network round trip; the key
     * names the record's node and is also passed to post as its uniqueKey field.
     */
    private void getUniqueIdFromFireBase(){
        databaseReference = FirebaseDatabase.getInstance().getReference();

        //Getting the unique key of the doubt from FireBase
        String keyId = databaseReference.child("doubts").push().getKey();
        // Text-only posts are written at once; with an attachment the record is written from the
        // upload's success callback, so it exists only once the image is stored.
        if(!isFileChosen && !camera ){
            post(etQuestion.getText().toString().trim(),keyId);

        }
        else{

            // uploadImage returns immediately, so the gallery copy below runs while the upload is
            // in progress; an IOException there is only printed and does not stop the post.
            uploadImage(filePath,keyId);
            try {
                if(isFileChosen)
                    saveImage(file);

            }
            catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the form and disables the button so the question cannot be sent twice while the write
     * is pending; on failure the form is shown again for another try.
     */
    private void post(String question, String uniqueKey) {
        pbPost.setVisibility(View.VISIBLE);
        etQuestion.setVisibility(View.GONE);
        mcvInfo.setVisibility(View.GONE);
        etAttachFileName.setVisibility(View.GONE);
        btnAttachFile.setVisibility(View.GONE);


        btnPost.setEnabled(false);
        btnPost.setVisibility(View.GONE);

        // Record values in the order of Post's constructor; the key also names the node, and
        // qsImageName is empty for text-only posts.
        Post doubt = new Post(
                uniqueKey,
                userId,
                getDate(),
                userName,
                phoneNumber,
                getCardClass(),
                moduleName,
                chapterName,
                topicName,
                question,
                "NIL",
                "",
                "",
                qsImageName);

        // Written at doubts/<key>, replacing anything already there. The complete listener acts
        // only on success and closes the screen; failures reach the failure listener, which
        // restores the form.
        databaseReference.child("doubts")
                .child(uniqueKey)
                .setValue(doubt)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Your doubt has been posted.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "onFailure: " + e.getMessage());
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                btnPost.setEnabled(true);
                btnPost.setVisibility(View.VISIBLE);
                pbPost.setVisibility(View.GONE);
                etQuestion.setVisibility(View.VISIBLE);
                mcvInfo.setVisibility(View.VISIBLE);
                etAttachFileName.setVisibility(View.VISIBLE);
                btnAttachFile.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Copies the picked file into the upload directory under qsImageName, but only when the
     * directory exists or could be created; otherwise nothing is copied and no error is raised.
     */
    private void saveImage(File file) throws  IOException {

        if (makeDir()) {
            FileUtils.copyFile(file,new File(Constants.fileUpload + "/" + qsImageName));
        }


    }

    /**
     * Shows a non-cancelable spinner while the file uploads to
     * student_uploads/<uid>/question/<qsImageName>; an existing object at that path is
     * overwritten.
     */
    private void uploadImage(Uri filePath, String keyId) {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.show();
        pd.setCancelable(false);

        final StorageReference ref = storageReference.child(userId).child("question").child(qsImageName);

        ref.putFile(filePath)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        pd.dismiss();
                        Log.d(TAG, "onSuccess: True");


                        Log.d(TAG, "onSuccess: " + taskSnapshot.getTotalByteCount());
                        post(etQuestion.getText().toString(), keyId);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        pd.dismiss();
                        Log.d(TAG, "onFailure: " + e.getMessage());
                        Toast.makeText(getApplicationContext(), "Error while uploading the image", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent, e.g. 262144 of 1048576 gives 25.0 and the text
                        // 25%; a total of 0 gives NaN, which the int cast turns into 0.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        pd.setMessage("Uploading Image " + (int) progress + "%");
                        Log.i(TAG, "onProgress: " + progress);
                    }
                });

    }


    //CREATE THE UPLOAD DIRECTORY IF IT IS MISSING
    private boolean makeDir() {

        //CHECKING IF THE UPLOAD DIRECTORY DOESN'T EXIST
        if (!Constants.fileUpload.exists()) {
            //IF IT IS NOT CREATED
            return Constants.fileUpload.mkdirs();
        }

        // ALREADY CREATED
        return true;
    }


    /**
     * Local date and time in the default time zone, formatted as day-month-year with 24-hour hours
     * and minutes, without seconds.
     */
    private String getDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * Asks NetworkCheckReceiver for its connection state; false stops posting before any database
     * or Storage call.
     */
    private boolean checkConnection(){
        return NetworkCheckReceiver.isConnected();
    }

    /**
     * Defers to the default handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Android calls this only for configuration changes the activity declares it handles;
     * otherwise the activity is recreated and this is skipped. Any orientation other than
     * landscape or portrait keeps the current background.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            constraintLayoutAddPost.setBackgroundResource(R.mipmap.bg2_l2);     // HORIZONTAL
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            constraintLayoutAddPost.setBackgroundResource(R.mipmap.bg2);        // VERTICAL
        }
    }

    /**
     * online reads activated_class from the preferences, offline asks DbHelper, and any other mode
     * gives an empty string.
     */
    private String getCardClass(){
        String cardClass = "";
        if(activatedMode.equals("online")){
            cardClass = PrefStatus.getString("activated_class", "");
        }
        else if(activatedMode.equals("offline")){
            cardClass = dbHelper.getCardClass();
        }
        return cardClass;
    }
}
