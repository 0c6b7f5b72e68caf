// Stand-in for firebase-storage's StorageTask: a Task whose work copies bytes into or out of the local
// file store; progress, success and failure reach the listeners on the main looper.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class StorageTask<T> extends Task<T> {

    private static final int CHUNK = 8192;

    private final TaskCompletionSource<T> completion = new TaskCompletionSource<>();
    private final Task<T> task = completion.getTask();
    private final List<OnProgressListener<? super T>> progressListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    interface Source {
        byte[] read() throws IOException;
    }

    abstract T snapshot(long bytesTransferred, long totalByteCount);

    /** Writes the source's bytes to target chunk by chunk, then reports success; or reports the failure. */
    void copy(Source source, File target) {
        try {
            byte[] data = source.read();
            target.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                int done = 0;
                while (done < data.length) {
                    int n = Math.min(CHUNK, data.length - done);
                    out.write(data, done, n);
                    done += n;
                    T progress = snapshot(done, data.length);
                    main.post(() -> {
                        for (OnProgressListener<? super T> l : new ArrayList<>(progressListeners)) {
                            l.onProgress(progress);
                        }
                    });
                }
            }
            T result = snapshot(data.length, data.length);
            main.post(() -> completion.setResult(result));
        } catch (IOException e) {
            // Only an IOException fails the task; any other exception from the source or the write
            // reaches the caller of copy, where the Firebase client would fail the task.
            main.post(() -> completion.setException(e));
        }
    }

    /**
     * Progress listeners run on the main looper only; the Executor and Activity forms that the
     * Firebase task offers are absent here.
     */
    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        task.addOnCompleteListener(t -> listener.onComplete(this));
        return this;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public T getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }
}
