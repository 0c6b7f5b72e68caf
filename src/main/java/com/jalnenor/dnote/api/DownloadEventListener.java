package com.jalnenor.dnote.api;

/**
 * Callbacks around a download; the post callback receives a message and the downloaded URL.
 */
public interface DownloadEventListener
{

     public void onPreExecuteDownload();


    public void onPostExecuteDownload(String message,String url);
}
