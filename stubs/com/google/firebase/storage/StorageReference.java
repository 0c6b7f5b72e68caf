// Stand-in for firebase-storage's StorageReference: a path under the local store folder, which is the
// system property "firebase.storage.root" if set, else <java.io.tmpdir>/firebase-storage.
package com.google.firebase.storage;

import android.net.Uri;

import com.jalnenor.dnote.utils.DnoteAppllication;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        // putFile and getFile copy on the calling thread before returning, unlike the Firebase
        // client's background transfers.
        task.copy(() -> {
            try (InputStream in = DnoteAppllication.getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new FileNotFoundException("Cannot open " + uri);
                }
                return IOUtils.toByteArray(in);
            }
        }, localFile());
        return task;
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        File source = localFile();
        task.copy(() -> FileUtils.readFileToByteArray(source), destination);
        return task;
    }

    private File localFile() {
        String root = System.getProperty("firebase.storage.root");
        File rootDir = root != null ? new File(root) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return new File(rootDir, path);
    }
}
