/*
 * An AsyncTask that downloads the URL passed as its first parameter into Constants.fileCache and
 * reports a status string. doInBackground returns "success", "timeout", "exception" or a message
 * holding the HTTP status. onPostExecute passes that status and the URL to the listener.
 * setDownloadEventListener must be called before execute, because onPreExecute calls the listener
 * without a null check.
 */
package com.jalnenor.dnote.utils;

import android.os.AsyncTask;

import com.jalnenor.dnote.api.DownloadEventListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class DownloadFile extends AsyncTask<String, String, String> {
    String urlString;
    DownloadEventListener downloadEventListener;

    @Override
    protected void onPreExecute() {
        downloadEventListener.onPreExecuteDownload();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the connect timeout is set, at five seconds, so reads have no timeout here.
        int connectTimeoutMillis = 5 * 1000;
        urlString = strings[0];
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(connectTimeoutMillis);
            httpURLConnection.connect();

            // Any status other than 200 returns a message and writes no file.
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + httpURLConnection.getResponseCode()
                        + " " + httpURLConnection.getResponseMessage();
            }

            inputStream = httpURLConnection.getInputStream();

            // The file is named after the last path segment, with every "dbase" replaced by "db",
            // so ".../notes.dbase" becomes "notes.db". A query string stays part of the name.
            String fileName = urlString.substring(urlString.lastIndexOf("/") + 1)
                    .trim().replace("dbase", "db");
            fileOutputStream = new FileOutputStream(Constants.fileCache + "/" + fileName);

            byte[] data = new byte[8192];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, count);
            }
            fileOutputStream.flush();
            inputStream.close();
            return "success";

        } catch (SocketTimeoutException e) {
            return "timeout";
        } catch (IOException e) {
            e.printStackTrace();

            return "exception";
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fileOutputStream);
        }
    }


    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

    }

    @Override
    protected void onPostExecute(String result) {

        if (downloadEventListener != null)
            downloadEventListener.onPostExecuteDownload(result, urlString);
    }
    public void setDownloadEventListener(final DownloadEventListener downloadEventListener) {
        this.downloadEventListener = downloadEventListener;
    }
}
