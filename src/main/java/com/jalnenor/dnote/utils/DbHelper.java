/*
 * Opens and queries two SQLCipher-encrypted databases, dnote.db ("db1") and dnote2.db ("db2"),
 * which keep licence and activation data in Dnote_app and key material in Dnote_meta. Each public
 * query first reuses the handle cached in Constants and only calls getDb or getDb2 when that
 * handle is null or closed. When the database file is missing, getPathToDb walks the document tree
 * saved under "URI" in DnoteKeyStore down DNOTE/files and copies the database into the app cache
 * with storeDb. updateDb2 with arguments writes db2 and then copies the cache file back to the
 * document saved under "uritoDb2". Passphrases come from a string resource in demo mode, otherwise
 * from Constants or DnoteKeyStore.
 */
package com.jalnenor.dnote.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.jalnenor.dnote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class DbHelper {

    Context context;
    Uri uri = null;
    public static SQLiteDatabase db;
    boolean isDemo = false;
    DnoteKeyStore dnoteKeyStore = new DnoteKeyStore();
    /**
     * Static, so it is shared by every DbHelper instance and overwritten on each getDb call.
     */
    private static String PASSPHRASE;
    /**
     * Cached by getCardKey after the first lookup that finds a row, and shared by all instances
     * for the life of the process.
     */
    private static String cardKey;
    /**
     * Path segments from the tree root to the db1 file; getPathToDb resolves them one findFile
     * call at a time.
     */
    private static String[] parts = {"DNOTE", "files", "dnote.db"};
    private static String[] partsOfDb2 = {"DNOTE", "files", "dnote2.db"};
    SharedPreferences PrefStatuses;

    /**
     * The native sqlcipher library is loaded before any database can be opened; "prefstatuses"
     * holds the isDemo flag that getDb and getJson read.
     */
    public DbHelper(Context context) {
        this.context = context;
        System.loadLibrary("sqlcipher");
        PrefStatuses = context.getSharedPreferences("prefstatuses", Context.MODE_PRIVATE);
    }

    /**
     * Picks the passphrase (resource string in demo mode, otherwise Constants, then keystore
     * "token2"), opens dnote.db and caches the handle in Constants.
     */
    private SQLiteDatabase getDb() {
        File dataPath;
        isDemo = PrefStatuses.getBoolean("isDemo", false);
        if (isDemo) {
            PASSPHRASE = context.getResources().getString(R.string.dnote);
        } else {
            if (Constants.getPASSPHRASE()!=null){
                PASSPHRASE=Constants.getPASSPHRASE();
            }
            else{
                PASSPHRASE= new DnoteKeyStore().get(context,"token2");
            }
        }

        SQLiteDatabase dbtemp = null;
        if (isDemo) {
            dataPath = new File(Environment.getExternalStorageDirectory() + "/DNOTE/cache/", "dnote.db");
        } else {
            dataPath = new File(context.getCacheDir(), "dnote.db");
        }
        // An open failure on an existing file is only logged, so the method returns null and the
        // cached handle is left as it was.
        if (dataPath.exists()) {
            try {
                dbtemp = SQLiteDatabase.openOrCreateDatabase(dataPath.getPath(), PASSPHRASE, null, null, null);
                Constants.setDb(dbtemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Copies the file in from the document tree first; if nothing is found or copied,
            // openOrCreateDatabase creates a new empty database at this path, and exceptions here
            // are not caught.
            getPathToDb("db1");
            dbtemp = SQLiteDatabase.openOrCreateDatabase(dataPath.getPath(), PASSPHRASE, null, null, null);
            Constants.setDb(dbtemp);
        }
        return dbtemp;
    }

    /**
     * Unlike getDb there is no demo branch: dnote2.db is always opened from the app cache
     * directory.
     */
    private SQLiteDatabase getDb2(String passphrase) {
        File dataPath;
        // A null passphrase means the caller has none, so "token1" from DnoteKeyStore is used.
        if (passphrase == null) {
            passphrase = new DnoteKeyStore().get(context, "token1");
        }
        SQLiteDatabase dbtemp = null;
        dataPath = new File(context.getCacheDir(), "dnote2.db");
        if (dataPath.exists()) {
            try {
                dbtemp = SQLiteDatabase.openOrCreateDatabase(dataPath.getPath(), passphrase, null, null, null);
                Constants.setDb2(dbtemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getPathToDb("db2");
            dbtemp = SQLiteDatabase.openOrCreateDatabase(dataPath.getPath(), passphrase, null, null, null);
            Constants.setDb2(dbtemp);
        }
        return dbtemp;
    }

    /**
     * True only when a row matches both the cached card key and the given IMEI and its
     * is_activated is 1; no matching row gives false.
     */
    public boolean isActivated(String imeiInFile) {
        SQLiteDatabase tempdb=Constants.getDb();
        if (tempdb == null || !tempdb.isOpen()) {
            tempdb = getDb();
        }
        Cursor c = tempdb.rawQuery("select is_activated from Dnote_app where _key=? and IMEI=?",
                new String[]{String.valueOf(getCardKey()), String.valueOf(imeiInFile)});
        boolean isActivate = false;
        if (c.moveToNext()) {
            int is_activated = c.getInt(c.getColumnIndex("is_activated"));
            c.close();
            if (is_activated == 1) {
                isActivate = true;
            }
        }
        return isActivate;
    }

    /**
     * Updates only the row whose _key equals getCardKey(), in db1; nothing is copied back to
     * external storage. Returns true when at least one row changed.
     */
    public boolean updateActivationStatus(int i, String imei, String stDate, int counterInt, int counterIntMax) {
        SQLiteDatabase tempdb=Constants.getDb();
        if (tempdb == null || !tempdb.isOpen()) {
            tempdb = getDb();
        }
        String key = getCardKey();
        ContentValues values = new ContentValues();
        values.put("is_activated", i);
        values.put("counter", counterInt);
        values.put("max_counter", counterIntMax);
        values.put("IMEI", imei);
        values.put("started_date", stDate);
        int result = tempdb.update("Dnote_app", values, "_key=?", new String[]{key});
        return result >= 1;
    }

    /**
     * Always opens db2 through getDb2 with the given passphrase instead of reusing the cached
     * handle, and takes the row key from db1 through getCardKey.
     */
    public boolean updateDb2(int i, String imei, String stDate, int counterInt, int counterIntMax, String PASSPHRASE) {
        SQLiteDatabase tempdb;
        tempdb = getDb2(PASSPHRASE);

        String key = getCardKey();
        ContentValues values = new ContentValues();
        values.put("is_activated", i);
        values.put("counter", counterInt);
        values.put("max_counter", counterIntMax);
        values.put("IMEI", imei);
        values.put("started_date", stDate);
        int result = tempdb.update("Dnote_app", values, "_key=?", new String[]{key});
        // Copies the cache file back over the document saved under "uritoDb2", so the external
        // copy carries the update; copy errors are caught inside storeDb and do not change the
        // returned value.
        storeDb( Uri.parse(new DnoteKeyStore().get(context,"uritoDb2")),"db2", true);



        return result >= 1;
    }


    /**
     * Reads _key from the first Dnote_app row of db1. If the table is empty the result stays null
     * and the next call queries again.
     */
    public String getCardKey() {
        if (cardKey == null) {
            SQLiteDatabase tempdb=Constants.getDb();
            if (tempdb == null || !tempdb.isOpen()) {
                tempdb = getDb();
            }
            String[] columns = {
                    "_key"
            };
            cardKey = null;
            Cursor cursor =tempdb.query("Dnote_app", columns, null, null, null, null, null);
            if (cursor.moveToNext()) {
                cardKey = String.valueOf(cursor.getString(cursor.getColumnIndex("_key")));
                cursor.close();
            }
        }
        return cardKey;
    }


    /**
     * Demo mode reads json from Dnote_meta, otherwise from Dnote_app; only the first row is read,
     * and "" is returned when there is none.
     */
    public String getJson(String IV) throws UnsupportedEncodingException {
        Cursor c;
        String json = "";
        boolean isDemo = PrefStatuses.getBoolean("isDemo", false);
        if (isDemo) {
            SQLiteDatabase tempdb=Constants.getDb();
            if (tempdb == null || !tempdb.isOpen()) {
                tempdb = getDb();
            }
            c = tempdb.rawQuery("select json from Dnote_meta", null);
            if (c.moveToNext()) {
                json = c.getString(c.getColumnIndex("json"));
            }
            c.close();
        } else {
            SQLiteDatabase tempdb=Constants.getDb();
            if (tempdb == null || !tempdb.isOpen()) {
                tempdb = getDb();
            }
            if (tempdb != null) {
                c = tempdb.rawQuery("select json from Dnote_app", null);
                if (c.moveToNext()) {
                    json = c.getString(c.getColumnIndex("json"));
                }
                c.close();
            }

        }
        return json;
    }


    /**
     * isFirst selects db1 or db2. Only non-demo db2 reads key2; for example isDemo=false,
     * isFirst=false reads key2 from db2, while isDemo=true, isFirst=false reads key from db2.
     */
    public String getKey(boolean isDemo, boolean isFirst) {
        String key = "";
        Cursor c;
        SQLiteDatabase tempdb;
        if (isFirst) {
            tempdb=Constants.getDb();
            if (tempdb == null || !tempdb.isOpen()) {
                tempdb = getDb();
            }
        }
        else {
            tempdb=Constants.getDb2();
            if (tempdb == null || !tempdb.isOpen()) {
                tempdb = getDb2(null);
            }
        }
        if (!isDemo && !isFirst)
            c = tempdb.rawQuery("select key2 as key from Dnote_meta", null);
        else {
            c = tempdb.rawQuery("select key as key from Dnote_meta", null);
        }
        // The loop keeps the value from the last row, and an empty table leaves "".
        while (c.moveToNext()) {
            key = c.getString(c.getColumnIndex("key"));
        }
        c.close();
        return key;
    }

    /**
     * Returns 0 when no row is found or the stored IMEI is the empty string, 1 when it equals
     * imeiInCard, and 2 otherwise.
     */
    public int imeiValidation(String imeiInCard) {
        SQLiteDatabase tempdb=Constants.getDb();
        if (tempdb == null || !tempdb.isOpen()) {
            tempdb = getDb();
        }
        String imeiInDb = "";
        Cursor cursor = tempdb.rawQuery("select IMEI from Dnote_app", null);
        if (cursor != null && cursor.moveToNext()) {
            imeiInDb = (cursor.getString(cursor.getColumnIndex("IMEI")));
        }
        if (imeiInDb.equals("")) {
            return 0;
        } else if (imeiInDb.equals(imeiInCard)) {
            return 1;
        } else
            return 2;
    }


    /**
     * Same selection as getKey: iv2 only for non-demo db2, otherwise iv; the last row wins and an
     * empty table gives "".
     */
    public String getIV(boolean isDemo, boolean isFirst) {
        String IV = "";
        Cursor c;
        SQLiteDatabase tempdb;
        if (isFirst) {
            tempdb=Constants.getDb();
            if (tempdb == null || !tempdb.isOpen()) {
                tempdb = getDb();
            }
        }
        else {
            tempdb=Constants.getDb2();
            if (tempdb == null || !tempdb.isOpen()) {
                tempdb = getDb2(null);
            }
        }
        if (!isDemo && !isFirst)
            c = tempdb.rawQuery("select iv2 as iv from Dnote_meta", null);
        else {
            c = tempdb.rawQuery("select iv as iv from Dnote_meta", null);
        }
        while (c.moveToNext()) {
            IV = c.getString(c.getColumnIndex("iv"));
        }
        c.close();
        return IV;
    }

    /**
     * Returns started_date from the last row, or null when the table is empty.
     */
    public String getDate() {
        SQLiteDatabase tempdb;
        String date = null;
        tempdb=Constants.getDb();
        if (tempdb == null || !tempdb.isOpen()) {
            tempdb = getDb();
        }
        Cursor c = tempdb.rawQuery("select started_date from Dnote_app", null);
        while (c.moveToNext()) {
            date = (c.getString(c.getColumnIndex("started_date")));
        }
        c.close();
        return date;
    }

    /**
     * Returns subject from the last row, or null when the table is empty.
     */
    public String getSubject() {
        SQLiteDatabase tempdb;
        String subject = null;
        tempdb=Constants.getDb();
        if (tempdb == null || !tempdb.isOpen()) {
            tempdb = getDb();
        }
        Cursor c = tempdb.rawQuery("select subject from Dnote_app", null);
        while (c.moveToNext()) {
            subject = (c.getString(c.getColumnIndex("subject")));
        }
        c.close();
        return subject;
    }

    /**
     * Resolves the database document under the tree URI, records its URI in DnoteKeyStore and
     * copies it into the app cache. Every exception is caught and logged, so callers go on to open
     * or create the cache file.
     */
    private void getPathToDb(final String db) {
        try {
            String treeUri = new DnoteKeyStore().get(context, "URI");
            uri = Uri.parse(treeUri);
            Log.i("Uri", String.valueOf(uri));
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(String.valueOf(uri)));
            if (db.equals("db1")) {
                for (String part : parts) {
                    if (documentFile != null) {
                        // findFile returns null for a missing segment, and the null check stops
                        // the walk from going further.
                        documentFile = documentFile.findFile(part);
                    }
                }

                if (documentFile != null) {
                    new DnoteKeyStore().put(context, "uri", documentFile.getUri().toString());
                    storeDb(documentFile.getUri(),"db1", false);
                }
            } else {
                for (String part : partsOfDb2) {
                    if (documentFile != null) {
                        documentFile = documentFile.findFile(part);
                    }
                }

                if (documentFile != null) {
                    // an undersized db2 is restored from its backup copy and refilled from db1
                    if (documentFile.length()<86016){
                        copyBackup(String.valueOf(documentFile.getUri()));
                        updateDb2();
                    }
                    // The URI is stored before the copy, so updateDb2 with arguments later writes
                    // back to this same document.
                    new DnoteKeyStore().put(context, "uritoDb2", documentFile.getUri().toString());
                    storeDb(documentFile.getUri(), "db2",false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the backup URI by replacing "dnote2.db" with "dnote2bak.db" in the document URI
     * string, then copies its bytes over the original in 8192-byte chunks. A missing file is only
     * logged; other IOExceptions reach getPathToDb's catch.
     */
    private void copyBackup(String s) throws IOException {
        String dbBackUpName = "dnote2bak.db";
        Uri uri = Uri.parse(s.replace("dnote2.db", dbBackUpName));

        InputStream inputStream;
        OutputStream outputStream;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            outputStream = context.getContentResolver().openOutputStream(Uri.parse(s));

            byte[] buf = new byte[8192];
            while (true) {
                int len;
                if (inputStream != null)
                    len = inputStream.read(buf);
                else
                    len = 0;
                if (len == -1) {
                    break;
                }
                if (outputStream != null) {
                    outputStream.write(buf, 0, len);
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
     * toExternal=true copies the cache file out to fileUri, false copies fileUri into the cache.
     * The db tag "db1" selects dnote.db, and any other tag selects dnote2.db.
     */
    private void storeDb(Uri fileUri, String db, boolean toExternal) {
        try {
            if (toExternal){
                OutputStream outputStream=null;
                outputStream = context.getContentResolver().openOutputStream(fileUri);
                File dataPath;
                if (db.equals("db1")){
                    dataPath = new File(context.getCacheDir(), "dnote.db");
                } else {
                    dataPath = new File(context.getCacheDir(), "dnote2.db");
                }
                InputStream inputStream=new FileInputStream(dataPath);
                byte[] buf = new byte[8192];
                int len;
                while ((len = inputStream.read(buf)) != -1){
                    outputStream.write(buf,0,len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
            else {
                InputStream inputStream = null;
                inputStream = context.getContentResolver().openInputStream(fileUri);
                File dataPath;
                if (db.equals("db1")) {
                    dataPath = new File(context.getCacheDir(), "dnote.db");
                } else {
                    dataPath = new File(context.getCacheDir(), "dnote2.db");
                }
                OutputStream outputStream = new FileOutputStream(dataPath);
                byte[] buf = new byte[8192];
                int len;
                while (true) {
                    if (inputStream != null) {
                        len = inputStream.read(buf);
                    } else {
                        len = 0;
                    }
                    if (len == -1) {
                        break;
                    }
                    outputStream.write(buf, 0, len);

                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns counter from the last row of db1, or 0 when the table is empty.
     */
    public int getCounter() {
        SQLiteDatabase database=Constants.getDb();
        if(database==null || !database.isOpen())
            database=getDb();
        Cursor c = database.rawQuery("select counter from Dnote_app", null);
        int counter = 0;
        while (c.moveToNext()) {
            counter = c.getInt(c.getColumnIndex("counter"));
        }
        c.close();
        return counter;
    }

    /**
     * Returns max_counter from the last row of db1, or 0 when the table is empty.
     */
    public int getMaxCounter() {
        SQLiteDatabase database=Constants.getDb();
        if(database==null || !database.isOpen())
            database=getDb();
        Cursor c = database.rawQuery("select max_counter from Dnote_app", null);
        int maxCounter = 0;
        while (c.moveToNext()) {
            maxCounter = c.getInt(c.getColumnIndex("max_counter"));
        }
        c.close();
        return maxCounter;
    }

    /**
     * Copies the first Dnote_app row of db1, column by column, into db2's Dnote_app.
     */
    private void updateDb2() {

        int IMEI;
        Cursor cursorfromdb1;
        ContentValues cv=new ContentValues();
        int started_date, key, is_activated, counter, json, max_counter, subject;


        SQLiteDatabase dbOne=Constants.getDb();
        if (dbOne == null || !dbOne.isOpen()) {
            dbOne = getDb();
        }

        SQLiteDatabase dbTwo=Constants.getDb2();
        if (dbTwo == null || !dbTwo.isOpen()) {
            dbTwo = getDb2(null);
        }
        cursorfromdb1=dbOne.query("Dnote_app",new String[]{"*"},null,null,null,null,null);
        if (cursorfromdb1.moveToNext()){
            IMEI = cursorfromdb1.getColumnIndex("IMEI");
            started_date = cursorfromdb1.getColumnIndex("started_date");
            key = cursorfromdb1.getColumnIndex("_key");
            is_activated = cursorfromdb1.getColumnIndex("is_activated");
            counter = cursorfromdb1.getColumnIndex("counter");
            json = cursorfromdb1.getColumnIndex("json");
            max_counter = cursorfromdb1.getColumnIndex("max_counter");
            subject = cursorfromdb1.getColumnIndex("subject");

            cv.put("IMEI", cursorfromdb1.getString(IMEI));
            cv.put("started_date", cursorfromdb1.getString(started_date));
            cv.put("_key", cursorfromdb1.getString(key));
            cv.put("is_activated", cursorfromdb1.getInt(is_activated));
            cv.put("counter", cursorfromdb1.getInt(counter));
            cv.put("json", cursorfromdb1.getString(json));
            cv.put("max_counter", cursorfromdb1.getInt(max_counter));
            cv.put("subject", cursorfromdb1.getString(subject));
        }
        cursorfromdb1.close();
        // A null where clause applies these values to every row of db2's Dnote_app.
        dbTwo.update("Dnote_app", cv, null,null);



    }

    /**
     * Returns secure_id from the last row, or "" when the table is empty.
     */
    public String getSecureID() {
        SQLiteDatabase database=Constants.getDb();
        if(database==null || !database.isOpen())
            database=getDb();
        Cursor c = database.rawQuery("select secure_id from Dnote_app", null);
        String securID = "";
        while (c.moveToNext()) {
            securID = c.getString(c.getColumnIndex("secure_id"));
        }
        c.close();
        return securID;
    }

    /**
     * Like updateActivationStatus, but it also writes secure_id and LICENCE_KEY to the row of the
     * cached card key in db1.
     */
    public boolean updateActivationStatusdb1(int i, String imei, String stDate, int counterInt, int counterIntMax, String secureID, String licencekey) {

        SQLiteDatabase tempdb=Constants.getDb();
        if (tempdb == null || !tempdb.isOpen()) {
            tempdb = getDb();
        }
        String key = getCardKey();
        ContentValues values = new ContentValues();
        values.put("is_activated", i);
        values.put("secure_id", secureID);
        values.put("counter", counterInt);
        values.put("max_counter", counterIntMax);
        values.put("IMEI", imei);
        values.put("started_date", stDate);
        values.put("LICENCE_KEY", licencekey);
        int result = tempdb.update("Dnote_app", values, "_key=?", new String[]{String.valueOf(key)});
        return result >= 1;
    }

    /**
     * Returns class from the last row, or null when the table is empty.
     */
    public String getCardClass() {
        SQLiteDatabase tempdb;
        String cardClass = null;
        tempdb=Constants.getDb();
        if (tempdb == null || !tempdb.isOpen()) {
            tempdb = getDb();
        }
        Cursor c = tempdb.rawQuery("select class from Dnote_app", null);
        while (c.moveToNext()) {
            cardClass = (c.getString(c.getColumnIndex("class")));
        }
        c.close();
        return cardClass;
    }

    /**
     * Returns LICENCE_KEY from the last row, or "" when the table is empty.
     */
    public String getLicenceKey() {
        SQLiteDatabase database=Constants.getDb();
        if(database==null || !database.isOpen())
            database=getDb();


        Cursor c = database.rawQuery("select LICENCE_KEY from Dnote_app", null);
        String LKey = "";
        while (c.moveToNext()) {
            LKey = c.getString(c.getColumnIndex("LICENCE_KEY"));
        }
        c.close();
        return LKey;
    }

    /**
     * Defaults to 1 when the table has no row; otherwise it returns the last row's show_notes.
     */
    public int showNotes() {
        SQLiteDatabase database=Constants.getDb();
        if(database==null || !database.isOpen())
            database=getDb();

        Cursor c = database.rawQuery("select show_notes from Dnote_app", null);
        int status = 1;
        while (c.moveToNext()) {
            status = c.getInt(c.getColumnIndex("show_notes"));
        }
        c.close();
        return status;
    }

    /**
     * Unlike isActivated(String), an empty table gives 1 here, and no key or IMEI is matched; the
     * last row's is_activated is returned.
     */
    public int isActivated() {
        SQLiteDatabase database=Constants.getDb();
        if(database==null || !database.isOpen())
            database=getDb();
        Cursor c = database.rawQuery("select is_activated from Dnote_app", null);
        int is_activated = 1;
        while (c.moveToNext()) {
            is_activated = c.getInt(c.getColumnIndex("is_activated"));
        }
        c.close();
        return is_activated;
    }

    /**
     * Returns qc from the last row, or "" when the table is empty.
     */
    public String getQC() {
        SQLiteDatabase tempdb=Constants.getDb();
        if (tempdb == null || !tempdb.isOpen()) {
            tempdb = getDb();
        }

            Cursor c = tempdb.rawQuery("select qc from Dnote_app", null);
            String personalqc = "";
            while (c.moveToNext()) {
                personalqc = c.getString(c.getColumnIndex("qc"));
            }
            c.close();
            return personalqc;
    }
}
