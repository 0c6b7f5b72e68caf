package com.jalnenor.dnote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnenor.dnote.utils.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import portalstandin.PortalServer;

/** Test data made from the app's placeholder values, the server stand-in and waiting helpers. */
public final class TestSupport {
    public static final String DEMO_KEY = "0123456789abcdef";
    public static final String DEMO_IV = "fedcba9876543210";
    public static final String PDF = "%PDF-1.4\n% demo note\n%%EOF\n";
    public static final String VIDEO = "demo video bytes";

    private TestSupport() {
    }

    /** A phone as the app expects it: one external storage, space on it, permissions given, nobody signed in. */
    public static void freshPhone() throws Exception {
        File root = Constants.fileCache.getParentFile().getParentFile();
        FileUtils.deleteDirectory(root);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        // as on a phone, the served Firebase parts start through their init provider
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                    "com.jalnenor.dnote.firebaseinitprovider");
        }
        Constants.setDb(null);
        Constants.setDb2(null);
        Constants.setPASSPHRASE(null);
        setStatic(FirebaseAuth.class, "currentUser", null);
        FirebaseDatabase.getInstance().getReference().setValue(null);
        ((List<?>) field(FirebaseDatabase.class, "listenings").get(FirebaseDatabase.getInstance())).clear();
    }

    /** Signs a user in through the auth stand-in, as OtpVerificaction does. */
    public static void signIn(String phone) {
        final String[] id = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60L, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential c) {
                    }

                    @Override
                    public void onVerificationFailed(com.google.firebase.FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                });
        waitFor(() -> id[0] != null);
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.lastSentCode(phone)));
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Encrypted twice with AES/CBC/PKCS5, as the content server holds notes and videos. */
    public static byte[] encryptTwice(byte[] plain, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        byte[] once = cipher.doFinal(plain);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(once);
    }

    /** Makes a SQLCipher database at file with the passphrase and runs the statements in it. */
    public static void sqlcipherDb(File file, String passphrase, String... statements) throws Exception {
        file.getParentFile().mkdirs();
        String url = "jdbc:sqlite:file:" + file.getPath() + "?cipher=sqlcipher&legacy=4&key="
                + URLEncoder.encode(passphrase, "UTF-8");
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /**
     * The portal's data for class 8's demo: one subject, one module of two chapters, a topic each;
     * the first topic's note and video on the content server, the demo database on files.example.
     */
    public static File demoData(File dir) throws Exception {
        String content = "{\"subjects\":[{\"subject\":\"Science\",\"icon\":\"science\",\"modules\":[{\"subjectName\":\"PHYSICS\","
                + "\"module1\":[{\"part1\":["
                + "{\"part_title\":\"Motion\",\"topics\":[{\"topic_name\":\"Speed\",\"note_name\":\"speed.dbook\",\"scribe\":[\"speed.dnote\"]}]},"
                + "{\"part_title\":\"Force\",\"topics\":[{\"topic_name\":\"Newton\",\"note_name\":\"newton.dbook\",\"scribe\":[\"newton.dnote\"]}]}"
                + "]}]}]}]}";
        write(new File(dir, "demo/EIGHT_PLACEHOLDER.json"), content.getBytes(StandardCharsets.UTF_8));
        write(new File(dir, "files/speed.dbook"), encryptTwice(PDF.getBytes(StandardCharsets.UTF_8), DEMO_KEY, DEMO_IV));
        write(new File(dir, "files/speed.dnote"), encryptTwice(VIDEO.getBytes(StandardCharsets.UTF_8), DEMO_KEY, DEMO_IV));
        demoDb(new File(dir, "files/dnote.dbase"));
        write(new File(dir, "classes.json"), "[{\"name\":\"Class 8\"},{\"name\":\"Class 9\"},{\"name\":\"Class 10\"}]".getBytes(StandardCharsets.UTF_8));
        write(new File(dir, "price.txt"), "1499".getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** The demo database, made anew: the demo key and iv, and the demo card's settings. */
    public static void demoDb(File file) throws Exception {
        file.delete();
        sqlcipherDb(file, "DNOTE_PLACEHOLDER",
                "create table Dnote_meta (json text, key text, iv text)",
                "insert into Dnote_meta values ('', '" + DEMO_KEY + "', '" + DEMO_IV + "')",
                "create table Dnote_app (show_notes integer, class text)",
                "insert into Dnote_app values (1, '8')");
    }

    /** Starts the server stand-in on 127.0.0.1:80 and :443, where the hosts setting points the app's server names. */
    public static PortalServer startServer(File data) throws Exception {
        PortalServer server = new PortalServer(data);
        server.start(80, 443, new File(System.getProperty("stub.tls.keystore")), "changeit");
        return server;
    }

    public static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    public static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
