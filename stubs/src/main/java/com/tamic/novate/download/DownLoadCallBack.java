/*
 * Stand-in for Novate's download callback (no registry serves Novate): the type FirmwareUpgrader
 * implements. The download itself is the project's com.jaldevel.sdk.Downloader.
 */
package com.tamic.novate.download;

import com.tamic.novate.Throwable;

public abstract class DownLoadCallBack {

    public void onStart(String key) {
    }

    public void onProgress(String key, int progress, long fileSize, long downloadSize) {
    }

    public void onCancel() {
    }

    public abstract void onError(Throwable e);

    public abstract void onSucess(String key, String path, String name, long fileSize);
}
