// Stand-in for PRDownloader's com.downloader.OnCancelListener (library not served).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
