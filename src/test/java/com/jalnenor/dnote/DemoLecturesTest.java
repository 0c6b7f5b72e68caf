/*
 * Drives the app's demo path end to end under Robolectric, against a portal server that
 * TestSupport starts over a temporary folder of demo files. Each test starts from a fresh phone,
 * signed in with class 8 stored. It launches HomeScreen1 the way registration does and answers the
 * licence dialog's negative button to enter demo mode. The helpers then walk the screens in order,
 * from home's module list to Topic to Note, building each activity from the intent its predecessor
 * started. The tests change the served files or the network state before or during this walk to
 * cover content, playback, locking, errors and retries.
 */
package com.jalnenor.dnote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnenor.dnote.activities.HomeScreen1;
import com.jalnenor.dnote.activities.Note;
import com.jalnenor.dnote.activities.Topic;
import com.jalnenor.dnote.adapter.NoteViewPagerAdapter;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.utils.DbHelper;
import com.jalnenor.dnote.utils.NetworkCheckReceiver;
import com.jalnenor.dnote.views.DnotePlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import portalstandin.PortalServer;

/**
 * Robolectric's runner supplies the Android framework, plus the shadows for dialogs, media player,
 * connectivity, clock and looper that these tests drive directly.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLecturesTest {

    /**
     * JUnit creates a new folder for each test, so files a test deletes or rewrites never reach
     * another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PortalServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        // data is kept in a field so tests can delete or rewrite served files before the screens
        // request them.
        data = TestSupport.demoData(folder.newFolder("portal"));
        server = TestSupport.startServer(data);
        TestSupport.signIn("+919876543210");
        // commit writes synchronously, so the class and name are stored before any screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0).edit()
                .putString("class", "8").putString("uName", "Asha Menon").commit();
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, so the next test starts its own on fresh data.
        server.stop();
    }

    /** Launches the home screen as registration does and answers the first dialog with Demo Lectures. */
    static HomeScreen1 homeInDemo() {
        Bundle user = new Bundle();
        user.putString("userName", "Asha Menon");
        user.putString("phoneNumber", "+919876543210");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen1.class).putExtra("bundleUserData", user);
        HomeScreen1 home = Robolectric.buildActivity(HomeScreen1.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Checking the title first ensures the negative button really belongs to the licence
        // question, which makes it the demo choice.
        assertEquals("Got a License Key?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return home;
    }

    /** Opens chapter `chapter` (1-based) of the first module from the home screen's module list. */
    private static Topic openChapter(HomeScreen1 home, int chapter) {
        ExpandableListView modules = home.findViewById(R.id.expandableHome);
        // The module list fills asynchronously once the demo content loads, so the method waits
        // until its adapter exists.
        TestSupport.waitFor(() -> modules.getAdapter() != null);
        modules.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and the children follow.
        // Chapter n of the first module therefore sits at flat position n: chapter 1 at 1, chapter
        // 2 at 2.
        modules.performItemClick(null, chapter, 0);
        // Robolectric does not launch started activities itself. The intent is taken from the home
        // screen's shadow and built into a Topic by hand.
        Topic topic = Robolectric.buildActivity(Topic.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView topics = topic.findViewById(R.id.recyclerTopic);
        // Nothing draws under Robolectric, so the list is measured and laid out by hand. Without
        // this, findViewHolderForAdapterPosition finds no holder.
        topics.measure(0, 0);
        topics.layout(0, 0, 1000, 1000);
        return topic;
    }

    private static View firstTopic(Topic topic) {
        return ((RecyclerView) topic.findViewById(R.id.recyclerTopic)).findViewHolderForAdapterPosition(0).itemView;
    }

    /** Taps the chapter's first topic and waits until the topic screen shows its content. */
    private static ActivityController<Note> openFirstTopic(Topic topic) {
        firstTopic(topic).findViewById(R.id.topicItem).performClick();
        Intent noteIntent = shadowOf(topic).getNextStartedActivity();
        // Checks that the tap targeted Note before the intent is built into an activity.
        assertEquals(Note.class.getName(), noteIntent.getComponent().getClassName());
        ActivityController<Note> note = Robolectric.buildActivity(Note.class, noteIntent).setup();
        ViewPager pager = note.get().findViewById(R.id.container);
        // The pager gets its adapter only after the topic's content has loaded.
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        return note;
    }

    /** The topic screen's first page holds the demo note, decrypted. */
    private static void assertShowsDemoNote(Note note) {
        // The first page's "param1" argument must match the plain text of TestSupport.PDF byte for
        // byte.
        assertArrayEquals(TestSupport.PDF.getBytes(StandardCharsets.UTF_8),
                ((NoteViewPagerAdapter) ((ViewPager) note.findViewById(R.id.container)).getAdapter()).getItem(0).getArguments().getByteArray("param1"));
    }

    /** Turns the phone as the user would; the activity keeps running only where its manifest entry handles the turn. */
    private static void turn(ActivityController<Note> note, String orientation) {
        // setQualifiers updates the resources first, so the configuration passed on already
        // carries the new orientation.
        RuntimeEnvironment.setQualifiers(orientation);
        note.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    /** Taps play; nothing draws here, so the player's texture is handed its surface as the view system would once drawn. */
    private static void play(DnotePlayer player) {
        player.findViewById(R.id.start).performClick();
        JCMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 300, 170);
        // Playback starts asynchronously, so the caller moves the clock only after the player
        // reports the playing state.
        TestSupport.waitFor(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
    }

    @Test
    public void demoTopicShowsDecryptedNoteAndLectures() throws Exception {
        HomeScreen1 home = homeInDemo();
        Topic topic = openChapter(home, 1);
        // By the time the first chapter opens, the demo database exists in the cache folder.
        assertTrue(new File(Constants.fileCache, "dnote.db").exists());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.container)).getAdapter().getCount());
        // PHYSICS is the first subject in the served demo JSON, so it heads the module list.
        assertEquals("PHYSICS", ((ExpandableListView) home.findViewById(R.id.expandableHome)).getExpandableListAdapter().getGroup(0));
        // The chapter number clicked in openChapter reaches Topic as the "chapterNumber" extra.
        assertEquals(1, topic.getIntent().getIntExtra("chapterNumber", 0));
        ActivityController<Note> noteScreen = openFirstTopic(topic);
        Note note = noteScreen.get();

        NoteViewPagerAdapter pages = (NoteViewPagerAdapter) ((ViewPager) note.findViewById(R.id.container)).getAdapter();
        Fragment notePage = pages.getItem(0);
        assertArrayEquals(TestSupport.PDF.getBytes(StandardCharsets.UTF_8), notePage.getArguments().getByteArray("param1"));
        Fragment lecturePage = pages.getItem(1);
        // The lecture page receives the list of video file names and the mode "offline". The video
        // itself is copied into the app's files folder with the content of TestSupport.VIDEO.
        assertEquals(List.of("speed.dnote"), lecturePage.getArguments().getSerializable("param1"));
        assertEquals("offline", lecturePage.getArguments().getString("param2"));
        assertEquals(TestSupport.VIDEO, new String(Files.readAllBytes(new File(note.getFilesDir(), "speed.dnote").toPath()), StandardCharsets.UTF_8));

        // the lecture plays to its end, then plays again; turning the phone takes it to full screen and back
        ViewPager notePager = note.findViewById(R.id.container);
        notePager.setCurrentItem(1);
        RecyclerView lectures = notePager.findViewById(R.id.lectureRecycler);
        // EXACTLY specs give the list a real 1000 by 1500 size, so its first holder, and the
        // player inside it, get created.
        lectures.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        lectures.layout(0, 0, 1000, 1500);
        DnotePlayer player = lectures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoPlayer);
        // MediaInfo(1000, 0) gives the shadow media player a 1000 ms clip with no preparation
        // delay for this exact URL, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play(player);
        // Moving the fake clock 2 s, past the 1 s duration, lets playback run to its end, so the
        // player reports auto-complete.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_AUTO_COMPLETE);
        // Playing again after completion checks that a finished lecture can start over.
        play(player);
        turn(noteScreen, "+land");
        // The same instance after the turn means Note was not recreated. The playing player
        // survives, and landscape moves it to full screen.
        assertSame(note, noteScreen.get());
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, JCVideoPlayerManager.getCurrentJcvd().currentScreen);
        Thread.sleep(400); // the player leaves full screen only 300 ms of real time after entering it
        turn(noteScreen, "+port");
        assertEquals(JCVideoPlayer.SCREEN_LAYOUT_NORMAL, JCVideoPlayerManager.getCurrentJcvd().currentScreen);
        // After the return to the normal layout, the full-screen button must still enter full
        // screen.
        player.findViewById(R.id.fullscreen).performClick();
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, JCVideoPlayerManager.getCurrentJcvd().currentScreen);
    }

    @Test
    public void laterChapterIsLockedInDemo() {
        // In demo mode, the second chapter of the first module is locked: its lock icon shows and
        // a tap starts no activity.
        Topic topic = openChapter(homeInDemo(), 2);
        View item = firstTopic(topic);
        assertEquals(View.VISIBLE, item.findViewById(R.id.lockTopic).getVisibility());
        item.findViewById(R.id.topicItem).performClick();
        assertNull(shadowOf(topic).getNextStartedActivity());
    }

    @Test
    public void reboundTopicColoursOnlyItsOwnCard() throws Exception {
        // The rewrite renames the subject. It also inserts a new "Class 9" topic, with its own
        // note and an empty scribe list, before the old Speed entry, which becomes "Class 10" with
        // its other fields kept.
        File demo = new File(data, "demo/EIGHT_PLACEHOLDER.json");
        TestSupport.write(demo, new String(Files.readAllBytes(demo.toPath()), StandardCharsets.UTF_8).replace("PHYSICS", "SCIENCE")
                .replace("{\"topic_name\":\"Speed\"", "{\"topic_name\":\"Class 9\",\"note_name\":\"a.dbook\",\"scribe\":[]},{\"topic_name\":\"Class 10\"")
                .getBytes(StandardCharsets.UTF_8));
        RecyclerView topics = openChapter(homeInDemo(), 1).findViewById(R.id.recyclerTopic);
        // This is a partial rebind with the payload "name" for position 0 only. The card at
        // position 1 must still show its grad_blue background afterwards.
        topics.getAdapter().notifyItemChanged(0, "name");
        topics.measure(0, 0);
        topics.layout(0, 0, 1000, 1000);
        View card = topics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linearLayoutToic);
        assertEquals(R.drawable.grad_blue, shadowOf(card.getBackground()).getCreatedFromResId());
    }

    @Test
    public void unknownDemoKeyShowsServersMessage() throws Exception {
        // Class 9 replaces class 8 before launch. The portal's own error message must then appear
        // unchanged in errorMessage.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0).edit().putString("class", "9").commit();
        HomeScreen1 home = homeInDemo();
        TextView error = home.findViewById(R.id.errorMessage);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals("No demo content for this key", error.getText().toString());
    }

    @Test
    public void noNetworkAsksToRetry() {
        // With no active network at launch, home shows the retry text instead of loading.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        HomeScreen1 home = homeInDemo();
        TextView error = home.findViewById(R.id.errorMessage);
        TestSupport.waitFor(() -> error.getText().length() > 0);
        assertEquals("No network found \n Retry", error.getText().toString());
    }

    @Test
    public void videoMissingOnServerStillShowsTheNote() throws Exception {
        // Only the video is removed from the server. The note must still open, and no video file
        // may be left in the scribe folder.
        new File(data, "files/speed.dnote").delete();
        Note note = openFirstTopic(openChapter(homeInDemo(), 1)).get();
        assertShowsDemoNote(note);
        assertTrue(!new File(Constants.fileScribe, "speed.dnote").exists());
    }

    @Test
    public void demoJsonIsReadAgainWhileTheDatabaseIsOpen() throws Exception {
        File db = new File(Constants.fileCache, "dnote.db");
        // The database is built first and its stored JSON is then replaced with an empty subject
        // list, so getJson's result can only come from this file.
        TestSupport.demoDb(db);
        TestSupport.sqlcipherDb(db, "DNOTE_PLACEHOLDER", "update Dnote_meta set json = '{\"subjects\":[]}'");
        RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0).edit().putBoolean("isDemo", true).commit();
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        // With isDemo set, getJson reads from the demo database. The second identical call checks
        // that reading again while the database is open returns the same JSON.
        assertEquals("{\"subjects\":[]}", dbHelper.getJson(""));
        assertEquals("{\"subjects\":[]}", dbHelper.getJson(""));
    }

    /** Sets the phone's network (null: none) and tells the app as the system's broadcast does; returns the former one. */
    private static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo former = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(network);
        // Calling the receiver directly delivers the change synchronously, so callers can assert
        // right after setNetwork returns.
        new NetworkCheckReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return former;
    }

    @Test
    public void demoDatabaseDownloadIsRetriedWhenNetworkReturns() {
        HomeScreen1 home = homeInDemo();
        View progress = home.findViewById(R.id.progressActivation);
        // Runs main-looper tasks one at a time until the progress bar shows, so the network drops
        // during the download, not before or after it.
        while (progress.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the network drops while the demo database downloads, and returns
        NetworkInfo network = setNetwork(null);
        assertEquals("Network Lost & Downloading reqired files cancelled.\nPlease try again", ((TextView) home.findViewById(R.id.errorMessage)).getText().toString());
        setNetwork(network);
        TestSupport.waitFor(() -> ((ExpandableListView) home.findViewById(R.id.expandableHome)).getAdapter() != null);
        File db = new File(Constants.fileCache, "dnote.db");
        // The database is deleted after recovery. The Snackbar retry must then download it again
        // and hide the progress bar.
        db.delete();
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestSupport.waitFor(() -> db.exists() && progress.getVisibility() == View.GONE);
    }

    @Test
    public void failedNoteDownloadCanBeRetried() throws Exception {
        File noteOnServer = new File(data, "files/speed.dbook");
        byte[] noteFile = Files.readAllBytes(noteOnServer.toPath());
        // The note is deleted on the server before the first tap so that its download fails. Its
        // bytes are kept to restore it later.
        noteOnServer.delete();
        Topic topic = openChapter(homeInDemo(), 1);
        firstTopic(topic).findViewById(R.id.topicItem).performClick();
        Note note = Robolectric.buildActivity(Note.class, shadowOf(topic).getNextStartedActivity()).setup().get();
        TextView status = note.findViewById(R.id.status);
        TestSupport.waitFor(() -> status.getText().toString().equals("Downloading failed\nTry again"));
        // retried, the note is still missing; the network drops and returns meanwhile, and the Snackbar retries too
        status.performClick();
        // setNetwork(null) returns the former network, which the outer call restores at once: a
        // drop and a return in one line.
        setNetwork(setNetwork(null));
        TestSupport.waitFor(() -> status.getText().toString().equals("Loading failed"));
        note.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // While the file is still missing, the Snackbar retry also ends in "Loading failed".
        TestSupport.waitFor(() -> status.getText().toString().equals("Loading failed"));
        // the server has the note again: one more tap on the status shows it
        TestSupport.write(noteOnServer, noteFile);
        status.performClick();
        TestSupport.waitFor(() -> ((ViewPager) note.findViewById(R.id.container)).getAdapter() != null);
        assertShowsDemoNote(note);
    }

    @Test
    public void topicOpenedAgainShowsItsDownloadedFiles() throws Exception {
        Topic topic = openChapter(homeInDemo(), 1);
        openFirstTopic(topic);
        // Both files are removed from the server after the first visit, so the second visit can
        // only show what the first one downloaded.
        new File(data, "files/speed.dbook").delete();
        new File(data, "files/speed.dnote").delete();
        Note note = openFirstTopic(topic).get();
        assertShowsDemoNote(note);
    }
}
