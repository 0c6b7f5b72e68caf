/*
 * Copies data into files in app storage. writeToFile streams an InputStream into one of three
 * directories picked by media type, and writeToCache writes a byte array under the app's internal
 * files directory. Both copy in 8192-byte chunks and signal failure by returning false instead of
 * throwing.
 */
package com.jalnenor.dnote.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class WriteToFile {
    Context context;

    public WriteToFile(Context context) {
        this.context = context;
    }

    /**
     * Constants.DB writes to the cache dir, Constants.NOTE to the note dir, and any other type to the scribe dir.
     * Returns false when an IOException is thrown.
     */
    public boolean writeToFile(int mediaType, InputStream inputStream, String fileName) {
        // Turns encoded spaces back into spaces, e.g. "my%20note.pdf" becomes "my note.pdf"; other
        // percent escapes stay as they are.
        String decodedFileName = fileName.replace("%20", " ");
        boolean isDone = false;
        OutputStream output = null;
        try {
            File mediaStorageDir;
            if (mediaType == Constants.DB)
                mediaStorageDir = Constants.fileCache;
            else if (mediaType == Constants.NOTE)
                mediaStorageDir = Constants.fileNote;
            else mediaStorageDir = Constants.fileScribe;
            // Creates the directory first because FileOutputStream throws an IOException when the
            // parent directory is absent, which would make the method return false.
            if (!mediaStorageDir.exists())
                mediaStorageDir.mkdirs();
            output = new FileOutputStream(mediaStorageDir + "/" + decodedFileName);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            isDone = true;
            output.flush();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed quietly here even on failure, so the caller's input stream
            // is closed after any call and cannot be read again.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(inputStream);
        }
        return isDone;
    }

    public boolean writeToCache(byte[] bytes, String filePath) {
        boolean isDone = false;
        OutputStream output = null;
        try {
            // filePath is relative to the internal files directory; a subdirectory in it is not
            // created here, so it must already exist or the call returns false.
            output = new FileOutputStream(context.getFilesDir() + "/" + filePath);
            // Wraps the array so it can use the same chunked loop as writeToFile; an empty array
            // writes an empty file and returns true.
            InputStream inputStream = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            isDone = true;
            output.flush();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(output);
        }
        return isDone;
    }
}
