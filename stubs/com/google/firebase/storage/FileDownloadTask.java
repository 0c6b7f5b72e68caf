// Stand-in for firebase-storage's FileDownloadTask: copies a file of the local file store to a File.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask() {
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot();
    }

    public static class TaskSnapshot {
    }
}
