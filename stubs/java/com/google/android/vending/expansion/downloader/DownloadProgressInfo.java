// Stand-in for the Play expansion-file downloader library: the progress the service reports.
package com.google.android.vending.expansion.downloader;

/**
 * Bytes of all expansion files together: their total size and how much of it is fetched.
 */
public class DownloadProgressInfo {
    public final long mOverallTotal;
    public final long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        this.mOverallTotal = overallTotal;
        this.mOverallProgress = overallProgress;
    }
}
