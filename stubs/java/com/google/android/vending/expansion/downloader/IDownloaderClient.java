// Stand-in for the Play expansion-file downloader library: the client side of the download service.
package com.google.android.vending.expansion.downloader;

/**
 * What a screen implements to follow the download service, once its stub is connected.
 */
public interface IDownloaderClient {

    public static final int STATE_IDLE = 1;
    /** The licence check that names the files is running. */
    public static final int STATE_FETCHING_URL = 2;
    public static final int STATE_COMPLETED = 3;
    /** The files could not be named or fetched; the service tries again later. */
    public static final int STATE_FAILED_FETCHING_URL = 4;
    /** The licence server refused: nothing will be downloaded. */
    public static final int STATE_FAILED_UNLICENSED = 5;
    public static final int STATE_FAILED = 6;

    /** Called on connecting, with the current state, and on each change. */
    public void onDownloadStateChanged(int newState);

    /** Called on connecting, with the bytes fetched so far of all files. */
    public void onDownloadProgress(DownloadProgressInfo progress);
}
