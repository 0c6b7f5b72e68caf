/*
 * Robolectric tests of the doubt feature: asking a question with a camera image from a topic
 * screen, listing one's doubts for a topic, downloading and opening answer files, recycled rows,
 * the screen letting go of the database once left, and the answer push with token storage. Before
 * each test, setUp resets the phone, points storage at a temporary folder, signs in one account
 * and marks the app as demo. The tests click through the screens and hand each started Intent to
 * the next activity by hand. Results are read back from the database, the storage folder, toasts
 * and views, and TestSupport.waitFor polls for work that finishes later.
 */
package com.jalnenor.dnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnenor.dnote.activities.AddPostActivity;
import com.jalnenor.dnote.activities.ImageFullActivity;
import com.jalnenor.dnote.activities.Note;
import com.jalnenor.dnote.activities.PdfFullscreenActivity;
import com.jalnenor.dnote.activities.PostActivity;
import com.jalnenor.dnote.model.Post;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.utils.DnoteFirebaseMessageService;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoubtsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Local folder that stands for the storage bucket; uploads and answer files are checked or
     * placed under it by path.
     */
    private File storage;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // The phone is reset before any property or preference is set, so later steps build on an
        // empty state.
        TestSupport.freshPhone();
        storage = folder.newFolder("firebase-storage");
        // The storage root is passed through a system property, so it has to be set before any
        // screen uploads or downloads a file.
        System.setProperty("firebase.storage.root", storage.getPath());
        TestSupport.signIn("+919876543210");
        // The signed-in uid forms the folder names for uploads, answers and downloads, so it is
        // read once here after signing in.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0).edit()
                .putBoolean("isDemo", true).putString("uName", "Asha Menon").putString("phoneNumber", "+919876543210").commit();
        // The topic screen and the doubt screens read this database from Constants.fileCache, so
        // it is placed before any activity is built.
        TestSupport.demoDb(new File(Constants.fileCache, "dnote.db"));
    }

    /** The demo topic screen, its note and video already downloaded. */
    private Note topicScreen() throws Exception {
        // The note and the video are written already encrypted twice with the demo key and IV, so
        // the topic screen finds them on disk as downloaded files.
        TestSupport.write(new File(Constants.fileNote, "speed.dbook"),
                TestSupport.encryptTwice(TestSupport.PDF.getBytes(StandardCharsets.UTF_8), TestSupport.DEMO_KEY, TestSupport.DEMO_IV));
        TestSupport.write(new File(Constants.fileScribe, "speed.dnote"),
                TestSupport.encryptTwice(TestSupport.VIDEO.getBytes(StandardCharsets.UTF_8), TestSupport.DEMO_KEY, TestSupport.DEMO_IV));
        Bundle bundle = new Bundle();
        bundle.putSerializable("topicList", new ArrayList<>());
        // The list holds the video file names; its one entry matches the file written to
        // Constants.fileScribe above.
        bundle.putSerializable("list", (Serializable) new ArrayList<>(List.of("speed.dnote")));
        bundle.putString("note", "speed.dbook");
        bundle.putString("partName", "Speed");
        bundle.putString("moduleName", "PHYSICS");
        bundle.putString("chapterName", "Motion");
        Constants.setPartName("Speed"); // the topic list sets it on the click that opens the topic
        return Robolectric.buildActivity(Note.class, new Intent(RuntimeEnvironment.getApplication(), Note.class)
                .putExtra("bundle", bundle)).setup().get();
    }

    /**
     * Reads a database path once and returns its value as a map. The callback stores the value in
     * a one-element array, because the anonymous listener can only capture an effectively final
     * variable.
     */
    private static Map<?, ?> read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // A missing path gives a null value, so this wait is only met when the path holds data.
        TestSupport.waitFor(() -> value[0] != null);
        return (Map<?, ?>) value[0];
    }

    /** The doubts screen of the topic Speed. */
    private static ActivityController<PostActivity> speedDoubts() {
        // setup() takes the activity through create, start and resume, and the controller is
        // returned so a test can later pause, stop and destroy it.
        return Robolectric.buildActivity(PostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtra("topicName", "Speed")).setup();
    }

    /**
     * Measuring with spec 0 (UNSPECIFIED) and then laying out at 1000 by 2000 makes the list bind
     * rows, so findViewHolderForAdapterPosition returns a holder rather than null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void askDoubtWithCameraImageAndListIt() throws Exception {
        Note note = topicScreen();
        // The ask-doubt button must pass the topic name on, since the new doubt is filed under
        // that topic.
        note.findViewById(R.id.navAskDoubt).performClick();
        Intent ask = shadowOf(note).getNextStartedActivity();
        assertEquals("Speed", ask.getStringExtra("topicName"));
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class, ask).setup().get();

        add.findViewById(R.id.btnImageAttach).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the attach dialog is the camera choice, as the next line's check on
        // ACTION_IMAGE_CAPTURE shows.
        shadowOf(picker.getListView()).performItemClick(0);
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file name is taken from the last segment of the output URI the activity gave the
        // camera. A photo of that name is then written to Constants.fileUpload, as a camera would,
        // before the OK result is delivered.
        String imageName = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        TestSupport.write(new File(Constants.fileUpload, imageName), "photo".getBytes(StandardCharsets.UTF_8));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

        ((EditText) add.findViewById(R.id.etQuestion)).setText("Why is speed a scalar?");
        add.findViewById(R.id.btnPost).performClick();
        // Posting ends by finishing the activity, so the wait on isFinishing marks the end of the
        // upload and database write.
        TestSupport.waitFor(add::isFinishing);
        assertEquals("Your doubt has been posted.", ShadowToast.getTextOfLatestToast());
        // The image is uploaded under student_uploads/<uid>/question/ in the storage folder set in
        // setUp.
        assertTrue(new File(storage, "student_uploads/" + uid + "/question/" + imageName).isFile());
        // The doubt just posted is expected to be the only child under "doubts", so the first
        // value is taken.
        Map<?, ?> doubt = (Map<?, ?>) read("doubts").values().iterator().next();
        assertEquals("Why is speed a scalar?", doubt.get("question"));
        assertEquals(imageName, doubt.get("qsImageName"));

        note.findViewById(R.id.navMyDoubts).performClick();
        PostActivity mine = Robolectric.buildActivity(PostActivity.class, shadowOf(note).getNextStartedActivity()).setup().get();
        RecyclerView posts = mine.findViewById(R.id.rvPosts);
        // The adapter is set only once the doubts have loaded, so waiting for it comes before
        // reading rows.
        TestSupport.waitFor(() -> posts.getAdapter() != null);
        laidOut(posts);
        assertEquals(1, posts.getAdapter().getItemCount());
        View row = posts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Why is speed a scalar?", ((TextView) row.findViewById(R.id.tvQuestion)).getText().toString());
        // An unanswered doubt keeps the answer card hidden.
        assertEquals(View.GONE, row.findViewById(R.id.mcAnswer).getVisibility());

        Intent otherTopic = new Intent(note, PostActivity.class).putExtra("topicName", "Newton");
        PostActivity none = Robolectric.buildActivity(PostActivity.class, otherTopic).setup().get();
        TextView error = none.findViewById(R.id.tvError);
        // Doubts are filtered by topic, so the other topic "Newton" shows the error text and no
        // rows.
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("You don't have any doubts on this topic", error.getText().toString());
    }

    @Test
    public void emptyQuestionIsNotPosted() {
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), AddPostActivity.class).putExtra("topicName", "Speed");
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class, ask).setup().get();
        add.findViewById(R.id.btnPost).performClick();
        assertEquals("Must have a question", ((EditText) add.findViewById(R.id.etQuestion)).getError().toString());
        TestSupport.waitFor(() -> true);
        assertTrue(!add.isFinishing());
    }

    @Test
    public void answerFilesAreDownloadedAndOpened() throws Exception {
        // Only the PDF answer is placed in storage here; the image answer is left out for now so
        // the not-found path can be tested first.
        TestSupport.write(new File(storage, "student_uploads/" + uid + "/answers/answer.pdf"), TestSupport.PDF.getBytes(StandardCharsets.UTF_8));
        Post answered = new Post("k1", uid, "17-12-2026 10:00", "Asha Menon", "+919876543210", "8", "PHYSICS", "Motion",
                "Speed", "Why is speed a scalar?", "It has no direction.", "answer.pdf", "answer.png", "");
        // The Post is written straight to the database under key "k1", so the list shows an
        // answered doubt without going through the ask screen.
        FirebaseDatabase.getInstance().getReference().child("doubts").child("k1").setValue(answered);

        PostActivity mine = speedDoubts().get();
        RecyclerView posts = mine.findViewById(R.id.rvPosts);
        TestSupport.waitFor(() -> posts.getAdapter() != null);
        View row = laidOut(posts).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("It has no direction.", ((TextView) row.findViewById(R.id.tvAnswer)).getText().toString());

        // The first click downloads the file to Constants.fileDownload/<uid>/, and a second click
        // after it exists opens it.
        row.findViewById(R.id.clPdfView).performClick();
        File pdf = new File(Constants.fileDownload, uid + "/answer.pdf");
        TestSupport.waitFor(pdf::isFile);
        row.findViewById(R.id.clPdfView).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        // The open Intent names PdfFullscreenActivity and passes the downloaded file's path as the
        // "path" extra.
        assertEquals(PdfFullscreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(pdf.getPath(), open.getStringExtra("path"));
        PdfFullscreenActivity pdfScreen = Robolectric.buildActivity(PdfFullscreenActivity.class, open).setup().get();
        assertTrue(!pdfScreen.isFinishing());

        // the answer's image is not on the server
        row.findViewById(R.id.clImageView).performClick();
        TestSupport.waitFor(() -> "File not found on server".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed fetch the download icon stays visible, so the user can retry.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgImageDownload).getVisibility());

        // The answer image's bytes come from a Base64 literal and are written to storage under the
        // name the Post gives.
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        TestSupport.write(new File(storage, "student_uploads/" + uid + "/answers/answer.png"), png);
        row.findViewById(R.id.clImageView).performClick();
        // The retry downloads into the same per-uid folder as the PDF.
        TestSupport.waitFor(() -> new File(Constants.fileDownload, uid + "/answer.png").isFile());
        row.findViewById(R.id.clImageView).performClick();
        Intent image = shadowOf(mine).getNextStartedActivity();
        ImageFullActivity full = Robolectric.buildActivity(ImageFullActivity.class, image).setup().get();
        // A non-null drawable shows the full-screen screen could decode the downloaded image.
        assertNotNull(((android.widget.ImageView) full.findViewById(R.id.imageFull)).getDrawable());

        // another account on this phone gets an answer file of the same name: its own file is fetched and opened
        TestSupport.signIn("+919812345678");
        // Downloads go under a folder named by uid, so the second account's answer.pdf lands at a
        // different path than the first one's.
        String other = FirebaseAuth.getInstance().getCurrentUser().getUid();
        TestSupport.write(new File(storage, "student_uploads/" + other + "/answers/answer.pdf"), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
        FirebaseDatabase.getInstance().getReference().child("doubts").child("k2").setValue(new Post("k2", other, "17-12-2026 11:00", "Ravi Nair",
                "+919812345678", "8", "PHYSICS", "Motion", "Speed", "What is velocity?", "Speed with a direction.", "answer.pdf", "", ""));
        PostActivity theirs = speedDoubts().get();
        RecyclerView theirPosts = theirs.findViewById(R.id.rvPosts);
        TestSupport.waitFor(() -> theirPosts.getAdapter() != null);
        View theirRow = laidOut(theirPosts).findViewHolderForAdapterPosition(0).itemView;
        theirRow.findViewById(R.id.clPdfView).performClick();
        File theirPdf = new File(Constants.fileDownload, other + "/answer.pdf");
        TestSupport.waitFor(theirPdf::isFile);
        theirRow.findViewById(R.id.clPdfView).performClick();
        // The opened path must be the second account's copy, not the file of the same name
        // downloaded earlier.
        assertEquals(theirPdf.getPath(), shadowOf(theirs).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void recycledRowShowsNoImageForAnAnswerWithout() {
        for (int i = 1; i <= 6; i++) {
            // Six posts are written and only k1 has an image name, so a row reused from k1 for a
            // later post must hide the image view again.
            FirebaseDatabase.getInstance().getReference().child("doubts").child("k" + i).setValue(new Post("k" + i, uid, "17-12-2026 10:00",
                    "Asha Menon", "+919876543210", "8", "PHYSICS", "Motion", "Speed", "Question " + i, "Answer " + i, "", i == 1 ? "answer.png" : "", ""));
        }
        PostActivity mine = speedDoubts().get();
        RecyclerView posts = mine.findViewById(R.id.rvPosts);
        TestSupport.waitFor(() -> posts.getAdapter() != null);
        // a row at a time, so rows scrolled away are reused for later posts
        for (int i = 0; i < 6; i++) {
            posts.scrollToPosition(i);
            // Exact specs of 1000 by 100 give the list room for about one row, so earlier rows are
            // dropped and reused as it scrolls.
            posts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            posts.layout(0, 0, 1000, 100);
            View row = posts.findViewHolderForAdapterPosition(i).itemView;
            // Rows are matched by question text, not by position, to decide which should show the
            // image.
            boolean withImage = ((TextView) row.findViewById(R.id.tvQuestion)).getText().toString().equals("Question 1");
            assertEquals(withImage ? View.VISIBLE : View.GONE, row.findViewById(R.id.clImageView).getVisibility());
        }
    }

    @Test
    public void leftDoubtsScreenStopsFollowingTheDoubts() {
        ActivityController<PostActivity> screen = speedDoubts();
        TextView error = screen.get().findViewById(R.id.tvError);
        // The error is visible before leaving, since no doubt exists for this account yet.
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // After destroy the screen should no longer react to database changes.
        screen.pause().stop().destroy();
        // The new doubt would fill the list if the screen still followed "doubts", so the error
        // staying visible shows it does not.
        FirebaseDatabase.getInstance().getReference().child("doubts").child("k2").setValue(new Post("k2", uid, "17-12-2026 10:00",
                "Asha Menon", "+919876543210", "8", "PHYSICS", "Motion", "Speed", "Why is speed a scalar?", "NIL", "", "", ""));
        TestSupport.waitFor(() -> true);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void answerPushOpensDoubtsOfTheTopicAndNewTokenIsStored() {
        // create() runs the service's onCreate before messages are passed to it directly.
        DnoteFirebaseMessageService service = Robolectric.buildService(DnoteFirebaseMessageService.class).create().get();
        // The data keys title, body, subject, chapter and topic are what the service reads to
        // build the notification and its Intent.
        service.onMessageReceived(new RemoteMessage.Builder("dnote@fcm").addData("title", "Answer posted")
                .addData("body", "Your doubt on Speed has an answer").addData("subject", "PHYSICS")
                .addData("chapter", "Motion").addData("topic", "Speed").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Answer notifications are posted on the "get answer" channel.
        assertEquals("get answer", notification.getChannelId());
        assertEquals("Answer posted", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved Intent of the content PendingIntent shows where tapping the notification
        // leads.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Speed", open.getStringExtra("topicName"));
        assertEquals("Motion", open.getStringExtra("chapterName"));
        // an answer on another topic leaves the first notification opening its own topic
        service.onMessageReceived(new RemoteMessage.Builder("dnote@fcm").addData("title", "Answer posted")
                .addData("body", "Your doubt on Newton has an answer").addData("subject", "PHYSICS")
                .addData("chapter", "Force").addData("topic", "Newton").build());
        // The first notification's Intent must still name "Speed" after a second answer on another
        // topic arrives.
        assertEquals("Speed", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("topicName"));

        // A new token is stored under fcm_tokens/<uid>, so it belongs to the account signed in at
        // that moment.
        service.onNewToken("token-1");
        assertEquals("token-1", read("fcm_tokens/" + uid).get("token"));
    }
}
