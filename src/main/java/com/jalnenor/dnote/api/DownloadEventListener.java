package com.jalnenor.dnote.api;

/**
 * Callbacks around a download; the post callback receives a message and the output path.
 */
public interface DownloadEventListener
{

     public void onPreExecuteDownload();


    public void onPostExecuteDownload(String message,String outputPath);
}
