/*
 * Process-wide static state and fixed values that the other classes share. The mutable fields
 * cache open database handles, a passphrase, a key entry, a tree URI and the current subject,
 * module and part names, and DbHelper reads and writes the database handles and passphrase through
 * these accessors. Every field is public and also has a getter and setter, so code may use either
 * path, and nothing here synchronizes access. The final fields hold request codes, error codes,
 * preference keys and fixed directories under external storage.
 */
package com.jalnenor.dnote.utils;

import android.Manifest;
import android.os.Environment;

import java.io.File;
import java.security.KeyStore;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class Constants {
    public static String CREDENTIAL2;
    /**
     * When non-null, DbHelper.getDb uses this in non-demo mode instead of reading "token2" from
     * DnoteKeyStore.
     */
    public static String PASSPHRASE;
    public static KeyStore.PrivateKeyEntry privateKeyEntry;
    /**
     * Cached handle to dnote.db, set by DbHelper.getDb; DbHelper methods reuse it while it is open
     * and reopen it when it is null or closed.
     */
    public static SQLiteDatabase db;

    /**
     * Cached handle to dnote2.db, set by DbHelper.getDb2 and reused in the same way as db.
     */
    public static SQLiteDatabase db2;

    public static String TREE_URI;

    /**
     * Each request code has its own value, so a result callback can tell which request it answers.
     */
    public static final int PERMISSION_READ_WRITE_PHONE_STATE = 101;
    public static final int INTENT_REQUEST_CODE_DOCUMENT_TREE = 201;
    public static final int INTENT_REQUEST_CODE_LICENSE_KEY = 301;
    public static final int PERMISSION_CAMERA = 401;
    public static final int INTENT_REQUEST_CODE_CAMERA = 501;
    public static final int INTENT_REQUEST_CODE_GALLERY = 601;

    public static String subjectName;
    public static String moduleName;
    public static String partName;
    public static String fileRootExternal;


    /**
     * Three distinct tags, 1001 to 1003, with no overlap with the request codes above.
     */
    public static final int DB=1001;
    public static final int NOTE=1002;
    public static final int SCRIBE=1003;

    public static final String DOUBT_CHANNEL_ID="get answer";

    /**
     * These paths are built once, when the class is first initialized, from the external storage
     * root; fileCache is the directory DbHelper.getDb opens dnote.db from in demo mode.
     */
    public static final File fileCache=new File(Environment.getExternalStorageDirectory() + "/DNOTE/cache/");
    public static final File fileScribe= new File(Environment.getExternalStorageDirectory() + "/DNOTE/video/");
    public static final File fileNote=new File(Environment.getExternalStorageDirectory() + "/DNOTE/note/");
    public static final File fileDownload=new File(Environment.getExternalStorageDirectory() + "/DNOTE/downloads/");
    public static final File fileUpload=new File(Environment.getExternalStorageDirectory() + "/DNOTE/uploads/");

    /**
     * Negative, unlike the 2001 to 2003 codes below, so it cannot collide with them.
     */
    public static final int FILE_NOT_FOUND_FIREBASE=-13010;
    public static final int NETWORK_FAILED=2001;
    public static final int DOWNLOAD_INTERRUPTED=2002;
    public static final int MEMORY_FULL=2003;
    /**
     * Has the same value as NETWORK_FAILED (2001), so comparisons cannot tell the two apart.
     */
    public static final int NETWORK_RETRY = 2001;
    public static final String POLICY_ACCEPTED="policy_accepted";

    public static final String ACTIVATED_MODE="activatedMode";

    /**
     * Not final, so the array reference itself can be replaced at runtime.
     */
    public static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
        return privateKeyEntry;
    }

    public static void setPrivateKeyEntry(KeyStore.PrivateKeyEntry privateKeyEntry) {
        Constants.privateKeyEntry = privateKeyEntry;
    }

    public static String getPASSPHRASE() {
        return PASSPHRASE;
    }

    public static void setPASSPHRASE(String PASSPHRASE) {
        Constants.PASSPHRASE = PASSPHRASE;
    }
    public static SQLiteDatabase getDb() {
        return db;
    }

    public static void setDb(SQLiteDatabase db) {
        Constants.db = db;
    }


    public static String getTreeUri() {
        return TREE_URI;
    }

    public static void setTreeUri(String treeUri) {
        TREE_URI = treeUri;
    }

    public static String getSubjectName() {
        return subjectName;
    }

    public static void setSubjectName(String subjectName) {
        Constants.subjectName = subjectName;
    }
    public static String getModuleName() {
        return moduleName;
    }

    public static void setModuleName(String moduleName) {
        Constants.moduleName = moduleName;
    }

    public static String getPartName() {
        return partName;
    }

    public static void setPartName(String partName) {
        Constants.partName = partName;
    }

    public static String getFileRootExternal() {
        return fileRootExternal;
    }

    public static void setFileRootExternal(String fileRootExternal) {
        Constants.fileRootExternal = fileRootExternal;
    }

    public static String getCREDENTIAL2() {
        return CREDENTIAL2;
    }

    public static void setCREDENTIAL2(String CREDENTIAL2) {
        Constants.CREDENTIAL2 = CREDENTIAL2;
    }

    public static SQLiteDatabase getDb2() {
        return db2;
    }

    public static void setDb2(SQLiteDatabase db2) {
        Constants.db2 = db2;
    }
}
