// Stand-in for PRDownloader's com.downloader.PRDownloader (library not served): entry point.
package com.downloader;

import android.content.Context;

public class PRDownloader {

    static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
