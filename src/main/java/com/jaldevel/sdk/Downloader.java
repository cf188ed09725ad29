/*
 * Downloads a URL on a new thread for each call. onStart runs first, on the caller's thread. The
 * worker then copies the HTTP response into fileName under the app's files folder, posting
 * onProgress after each chunk and finally onSucess or onError. All later callbacks go through the
 * one main-looper handler, so the callback receives them on the main thread in the order the
 * worker posted them.
 */
package com.jaldevel.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tamic.novate.download.DownLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file over HTTP on a worker thread into the app's files folder and reports to the
 * callback on the main thread.
 */
public class Downloader {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Downloader(Context context) {
        this.context = context;
    }

    public void download(final String key, final String url, final String fileName, final DownLoadCallBack callBack) {
        callBack.onStart(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = context.getFilesDir();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200, redirects included, becomes an exception. It then
                    // ends in onError instead of the error body being written to the file.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    // Is -1 when the server sends no length, and the progress formula below then
                    // reports 0 percent.
                    final long fileSize = connection.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // A fresh final copy is made per chunk, because the posted Runnable
                            // runs later and must report the count as of this chunk.
                            final long downloaded = done;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, 2048 of 8192 bytes gives 2048 * 100 / 8192 =
                                    // 25. The multiplication is done in long, so large files do
                                    // not overflow an int.
                                    int progress = fileSize > 0 ? (int) (downloaded * 100 / fileSize) : 0;
                                    callBack.onProgress(key, progress, fileSize, downloaded);
                                }
                            });
                        }
                    }
                    final long totalSize = done;
                    // The path handed on ends with "/", so path + fileName is the full path of the
                    // file.
                    final String path = folder.getAbsolutePath() + "/";
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSucess(key, path, fileName, totalSize);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(new com.tamic.novate.Throwable(e));
                        }
                    });
                }
            }
        }).start();
    }
}
