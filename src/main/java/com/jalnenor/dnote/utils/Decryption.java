/*
 * Reads an encrypted note or video file and returns its decrypted bytes, each
 * DnoteSecurity.decrypt call being applied twice in a row. Names containing ".dbook" are read from
 * the note folder and their result is appended to noteByteArrays. Any other name is read from the
 * video or scribe folder, and its result is also written to the cache through WriteToFile. The
 * base folder for internal reads is the "filePath" preference, which the constructor copies into a
 * static field.
 */
package com.jalnenor.dnote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jalnenor.dnote.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class Decryption {

    Context context;
    WriteToFile writeToFile;

    /**
     * Shared by every instance and overwritten by each constructor call. When the preference is
     * unset it holds an empty string, so internal paths start with the resource string alone.
     */
    static String filePath;

    /**
     * Grows by one entry per .dbook call and is never cleared here. When opening or decrypting
     * fails, the entry added is null.
     */
    public List<byte[]> noteByteArrays = new ArrayList<>();

    public Decryption(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefstatuses", Context.MODE_PRIVATE);
        filePath = sharedPreferences.getString("filePath", "");
    }

    public byte[] decrypt(String fileName, boolean fromExternal, boolean isPlay) {

        InputStream inputStream = null;
        byte[] noteBytes = null;

        // This is a substring test, so a name like "a.dbook.old" also counts as a note.
        boolean dbook = fileName.contains(".dbook");

        DnoteSecurity dnoteSecurity = new DnoteSecurity(context);
        writeToFile = new WriteToFile(context);

        if (dbook) {

            try {
                if (fromExternal) {
                    inputStream = new FileInputStream(Environment.getExternalStorageDirectory() + "/DNOTE/note/" + fileName);
                } else {
                    if (isPlay) {
                        inputStream = new FileInputStream(filePath + context.getResources().getString(R.string.NoteFile) + fileName);
                    } else {
                        inputStream = new FileInputStream(filePath + context.getResources().getString(R.string.NoteFile) + fileName);
                    }
                }
                try {
                    // Notes are encrypted twice; a failed second pass keeps the first result
                    noteBytes = dnoteSecurity.decrypt(IOUtils.toByteArray(inputStream));
                    noteBytes = dnoteSecurity.decrypt(noteBytes);
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            noteByteArrays.add(noteBytes);

        } else {
            try {
                if (fromExternal) {
                    inputStream = new FileInputStream(Environment.getExternalStorageDirectory() + "/DNOTE/video/" + fileName);
                } else {
                    inputStream = new FileInputStream(filePath + context.getResources().getString(R.string.ScribeFile) + fileName);
                }

                try {
                    noteBytes = dnoteSecurity.decrypt(IOUtils.toByteArray(inputStream));
                    noteBytes = dnoteSecurity.decrypt(noteBytes);
                    inputStream.close();
                    // Only reached when both passes succeed, so a partly decrypted video is never
                    // cached.
                    writeToFile.writeToCache(noteBytes, fileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closes the stream on paths where a decrypt threw before the explicit close; closeQuietly
        // accepts null.
        IOUtils.closeQuietly(inputStream);

        // A file that could not be opened gives null. An opened file whose first pass failed also
        // gives null, through noteBytes.
        if (inputStream != null) {
            return noteBytes;
        }
        return null;

    }



    public List<byte[]> getNoteByteArrays() {
        return noteByteArrays;
    }
}
