/*
 * Robolectric tests of the home pager, the question paper and syllabus screens, and their
 * link-to-video pop-up. The pager's tests start a local portal server from demo data and wait
 * until the pager gets its adapter. They then lay the pager out so its fragments exist, and check
 * the clock page, the subject tiles in demo and full mode, and the About Us page. The question
 * paper test sets up an activated card in preferences, writes double-encrypted files, and checks
 * that the paper and a linked video decrypt. It reaches the PDF viewer's link handler through
 * reflection, because the viewer cannot render under Robolectric.
 */
package com.jalnenor.dnote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.shockwave.pdfium.PdfDocument;
import com.jalnenor.dnote.activities.HomeScreen1;
import com.jalnenor.dnote.activities.Module;
import com.jalnenor.dnote.activities.QuestionAndSyllabus;
import com.jalnenor.dnote.activities.QuestionYearSelectionActivity;
import com.jalnenor.dnote.activities.Topic;
import com.jalnenor.dnote.fragment.AboutUs;
import com.jalnenor.dnote.fragment.HomeClockFragment;
import com.jalnenor.dnote.fragment.QuestionBank;
import com.jalnenor.dnote.fragment.SubjectFragment;
import com.jalnenor.dnote.fragment.SyllabusSelector;
import com.jalnenor.dnote.fragment.VideoPopUp;
import com.jalnenor.dnote.utils.Constants;
import com.jalnenor.dnote.views.DnotePlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import portalstandin.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HomePagerAndQuestionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The "prefstatuses" preferences the app reads for demo mode, class, card path and keys; tests
     * edit them between steps to switch modes.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshPhone();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefstatuses", 0);
    }

    /**
     * Returns the first fragment of the given type the activity holds, and fails the test with an
     * AssertionError if there is none.
     */
    private static <T extends Fragment> T page(HomeScreen1 home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String started(View tile, HomeScreen1 home) {
        tile.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Null means the click started no activity, as happens when a demo tile only shows a
        // toast.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A signed-in class 8 student's home in demo, once its pager has its pages. */
    private HomeScreen1 demoHome() {
        TestSupport.signIn("+919876543210");
        // The class is set before the home screen opens, since the home reads it to pick its data.
        prefs.edit().putString("class", "8").commit();
        HomeScreen1 home = DemoLecturesTest.homeInDemo();
        // The pager's adapter is set only once the subjects have loaded, so pages can be looked up
        // only after this wait.
        TestSupport.waitFor(() -> ((ViewPager) home.findViewById(R.id.container)).getAdapter() != null);
        return home;
    }

    @Test
    public void homePagerPagesAndTiles() throws Exception {
        PortalServer server = TestSupport.startServer(TestSupport.demoData(folder.newFolder("portal")));
        try {
            HomeScreen1 home = demoHome();
            ViewPager pager = home.findViewById(R.id.container);
            // Exact measure and layout make the pager create its page fragments, so their views
            // exist for page() and getView().
            pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1000, 1500);

            View clock = page(home, HomeClockFragment.class).getView();
            assertTrue(List.of("AM", "PM").contains(((TextView) clock.findViewById(R.id.amPm)).getText().toString()));
            assertTrue(((TextView) clock.findViewById(R.id.hourClock)).getText().toString().matches("\\d{1,2}:\\d{2}"));
            assertEquals(new SimpleDateFormat("EEEE").format(new Date()), ((TextView) clock.findViewById(R.id.dayCalendar)).getText().toString());
            assertTrue(((TextView) clock.findViewById(R.id.monthDateCalendar)).getText().toString()
                    .startsWith(new SimpleDateFormat("MMM").format(new Date())));

            View subject = page(home, SubjectFragment.class).getView();
            // In demo the subject tile opens Topic, while the syllabus and question bank tiles
            // start nothing and show the demo toast.
            assertEquals(Topic.class.getName(), started(subject.findViewById(R.id.subjectSelector), home));
            assertEquals(null, started(subject.findViewById(R.id.syllabusSelectorFragment), home));
            assertEquals("This Feature Not Avalable on Demo Version", ShadowToast.getTextOfLatestToast());
            // The toast is reset so the next check cannot pass on the toast from the syllabus
            // tile.
            ShadowToast.reset();
            assertEquals(null, started(subject.findViewById(R.id.questionBankSelectorFragment), home));
            assertEquals("This Feature Not Avalable on Demo Version", ShadowToast.getTextOfLatestToast());

            // Turning demo off is read on the next click, so the same tiles now open Module, the
            // syllabus screen and the paper list.
            prefs.edit().putBoolean("isDemo", false).commit();
            assertEquals(Module.class.getName(), started(subject.findViewById(R.id.subjectSelector), home));
            subject.findViewById(R.id.syllabusSelectorFragment).performClick();
            assertEquals("syllabus", shadowOf(home).getNextStartedActivity().getStringExtra("click"));
            assertEquals(QuestionYearSelectionActivity.class.getName(), started(subject.findViewById(R.id.questionBankSelectorFragment), home));

            // Pages are clock, subject, About Us, so index 2 is About Us; laying out again creates
            // that page.
            pager.setCurrentItem(2);
            pager.layout(0, 0, 1000, 1500);
            page(home, AboutUs.class);
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachSubjectHasItsPageBeforeAboutUs() throws Exception {
        File data = TestSupport.demoData(folder.newFolder("portal"));
        File demo = new File(data, "demo/EIGHT_PLACEHOLDER.json");
        // The demo file ends in "]}", so replaceFirst adds one Maths subject with no modules as
        // the last item of the subject list.
        TestSupport.write(demo, new String(Files.readAllBytes(demo.toPath()), StandardCharsets.UTF_8)
                .replaceFirst("]}$", ",{\"subject\":\"Maths\",\"icon\":\"maths\",\"modules\":[]}]}").getBytes(StandardCharsets.UTF_8));
        PortalServer server = TestSupport.startServer(data);
        try {
            HomeScreen1 home = demoHome();
            ViewPager pager = home.findViewById(R.id.container);
            // With one subject added the pager has 4 pages: clock, two subject pages and About Us,
            // so About Us moves to index 3.
            assertEquals(4, pager.getAdapter().getCount());
            pager.setCurrentItem(3);
            pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1000, 1500);
            page(home, AboutUs.class);
            // The new subject's page is found by the "subject" argument its fragment gets.
            assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SubjectFragment
                    && "Maths".equals(f.getArguments().getString("subject"))));
        } finally {
            server.stop();
        }
    }

    /** Premium content is encrypted with key and iv, then key2 and iv2, twice over. */
    private static byte[] premium(String plain) throws Exception {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        // Each round encrypts with key2 and iv2 first and then with key and iv, so the plain text
        // goes through four AES passes.
        for (int i = 0; i < 2; i++) {
            data = aes(data, "2222222222222222", "iv2iv2iv2iv2iv2i");
            data = aes(data, "1111111111111111", "iviviviviviviviv");
        }
        return data;
    }

    private static byte[] aes(byte[] data, String key, String iv) throws Exception {
        // CBC with PKCS5 padding adds 1 to 16 bytes on each pass, so 64 plain bytes become 80
        // after the first pass.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The 16-character strings give 16-byte keys and IVs, which is AES-128 and the IV length
        // CBC needs.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data);
    }

    @Test
    public void questionPaperDecryptsAndItsLinkPlaysTheVideo() throws Exception {
        // an activated card: the tests start behind the licence check
        String root = folder.newFolder("card").getPath() + "/";
        // Premium files are looked up under this root, so it is set in Constants and in the
        // "filePath" preference before any screen opens.
        Constants.setFileRootExternal(root);
        prefs.edit().putBoolean("isDemo", false).putString("filePath", root).putString("key", "1111111111111111")
                .putString("iv", "iviviviviviviviv").putString("key2", "2222222222222222").putString("iv2", "iv2iv2iv2iv2iv2i").commit();
        // The question bank lists one paper, whose year "2019" shows in row 0 and whose file name
        // is the encrypted PDF written next.
        TestSupport.write(new File(root, "questionbank.json"),
                "{\"question_bank\":{\"1\":{\"name\":\"Annual Exam\",\"year\":\"2019\",\"file_name\":\"physics2019.dbook\"}}}".getBytes(StandardCharsets.UTF_8));
        TestSupport.write(new File(root, "DNOTE/note/physics2019.dbook"), premium(TestSupport.PDF));
        // The video is named lesson1.dnote, the name the paper's link later points to.
        TestSupport.write(new File(root, "DNOTE/video/lesson1.dnote"), premium(TestSupport.VIDEO));

        QuestionYearSelectionActivity papers = Robolectric.buildActivity(QuestionYearSelectionActivity.class,
                new Intent().putExtra("click", "question")).setup().get();
        RecyclerView list = papers.findViewById(R.id.questionYearRecycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2019", ((TextView) row.findViewById(R.id.yearselectionQYear)).getText().toString());
        // Clicking the row opens the paper in a QuestionBank fragment, whose viewer receives the
        // link handler.
        row.performClick();
        LinkHandler link = linkHandlerGiven(papers);
        QuestionBank paper = (QuestionBank) papers.getSupportFragmentManager().getFragments().get(0);
        // The fragment's stored bytes equal the plain PDF, so both rounds of encryption were
        // undone.
        assertArrayEquals(TestSupport.PDF.getBytes(StandardCharsets.UTF_8), ((List<byte[]>) get(paper, "noteByteArrays")).get(0));

        // the renderer can't draw here, so the tap on the paper's link is handed to its link handler as the viewer would
        link.handleLinkEvent(new LinkTapEvent(0, 0, 0, 0, new RectF(), new PdfDocument.Link(new RectF(), 0, null)));
        link.handleLinkEvent(new LinkTapEvent(0, 0, 0, 0, new RectF(), new PdfDocument.Link(new RectF(), null, "http://lesson1.dnote/")));
        // The pop-up is added to R.id.containerPopUp only after the link's handling has run, so
        // the test waits for it.
        TestSupport.waitFor(() -> papers.getSupportFragmentManager().findFragmentById(R.id.containerPopUp) != null);
        VideoPopUp video = (VideoPopUp) papers.getSupportFragmentManager().findFragmentById(R.id.containerPopUp);
        DnotePlayer player = video.getView().findViewById(R.id.playerPopUp);
        File decrypted = new File(papers.getFilesDir(), "lesson1.dnote");
        // The player's url becomes the decrypted copy in the activity's files folder once
        // decryption ends.
        TestSupport.waitFor(() -> decrypted.getPath().equals(player.url));
        assertEquals(TestSupport.VIDEO, new String(Files.readAllBytes(decrypted.toPath()), StandardCharsets.UTF_8));

        // a second pop-up is left (back) after its video is decrypted but before the player is set up
        link.handleLinkEvent(new LinkTapEvent(0, 0, 0, 0, new RectF(), new PdfDocument.Link(new RectF(), null, "http://lesson1.dnote/")));
        // Pending transactions are run so the second pop-up is added and starts its decryption on
        // AsyncTask.SERIAL_EXECUTOR.
        papers.getSupportFragmentManager().executePendingTransactions();
        CountDownLatch decryptedAgain = new CountDownLatch(1);
        // The executor runs tasks one at a time in order, so this countdown runs only after the
        // queued decryption has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(decryptedAgain::countDown);
        assertTrue(decryptedAgain.await(20, TimeUnit.SECONDS));
        // The pop-up is removed after decryption but before the main looper runs the player setup.
        // Idling the looper then runs that setup with the fragment already gone.
        papers.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();

        // the syllabus tile put in a container of its own
        SyllabusSelector tile = new SyllabusSelector();
        // commitNow adds the tile at once, so its view is there for the next line.
        papers.getSupportFragmentManager().beginTransaction().add(R.id.containerPopUp, tile).commitNow();
        assertEquals("Syllabus", ((TextView) tile.getView().findViewById(R.id.syllabusName)).getText().toString());

        QuestionAndSyllabus syllabus = Robolectric.buildActivity(QuestionAndSyllabus.class,
                new Intent().putExtra("click", "syllabus")).setup().get();
        // The "syllabus" click opens a fragment whose "fileName" argument is syllabus.pdf.
        assertEquals("syllabus.pdf", syllabus.getSupportFragmentManager().getFragments().get(0).getArguments().getString("fileName"));
        syllabus.onBackPressed();
        assertTrue(syllabus.isFinishing());
    }

    /**
     * The link handler the paper's fragment gives its viewer. The viewer keeps it until it is laid out
     * (waitingDocumentConfigurator), or, once laid out, until its renderer fails to load here and it
     * recycles (callbacks). So the main looper runs one task at a time and the handler is read
     * after each, before any later task of the viewer's can drop it.
     */
    private static LinkHandler linkHandlerGiven(QuestionYearSelectionActivity papers) throws InterruptedException {
        // Tasks are run one at a time by hand, so the handler can be read between them.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The search gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<Fragment> fragments = papers.getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty() && fragments.get(0).getView() != null) {
                PDFView pdf = fragments.get(0).getView().findViewById(R.id.questionBank);
                Object waiting = get(pdf, "waitingDocumentConfigurator");
                // Before layout the handler sits in waitingDocumentConfigurator; after it, in the
                // viewer's callbacks.
                Object link = waiting != null ? get(waiting, "linkHandler") : get(get(pdf, "callbacks"), "linkHandler");
                if (link != null) return (LinkHandler) link;
            }
            // When the looper is idle, a short sleep leaves time for background loading to post
            // more tasks.
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        throw new AssertionError("the paper's viewer got no link handler");
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the object's own class,
     * not its superclasses. A missing field or a failed access fails the test with an
     * AssertionError.
     */
    private static Object get(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
