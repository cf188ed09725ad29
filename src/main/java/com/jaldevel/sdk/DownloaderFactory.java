package com.jaldevel.sdk;

import android.content.Context;

/**
 * Makes the Downloader that FirmwareUpgrader fetches its firmware with.
 */
public class DownloaderFactory {

    public static Downloader create(Context context) {
        return new Downloader(context);
    }
}
