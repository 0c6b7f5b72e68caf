// Stand-in for PRDownloader's com.downloader.OnPauseListener (library not served).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
