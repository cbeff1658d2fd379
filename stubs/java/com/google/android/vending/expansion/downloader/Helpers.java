// Stand-in for the Play expansion-file downloader library: its helpers for file names and states.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {

    /**
     * The name Play gives an expansion file: main.<version>.<package>.obb, or patch.
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * A file counts as delivered when it lies in the app's obb folder with the expected size.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize) {
        File file = new File(c.getObbDir(), fileName);
        return file.isFile() && file.length() == fileSize;
    }

    /**
     * The text a download screen shows for a state of IDownloaderClient.
     */
    public static String getDownloaderStringFromState(int state) {
        switch (state) {
        case IDownloaderClient.STATE_IDLE:
            return "Waiting for the download to start";
        case IDownloaderClient.STATE_FETCHING_URL:
            return "Checking the licence for the download";
        case IDownloaderClient.STATE_COMPLETED:
            return "Download complete";
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            return "The download server could not be reached; trying again later";
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            return "Download failed: this app is not licensed for this account";
        default:
            return "Download failed";
        }
    }
}
