// Stand-in for the Play expansion-file downloader library: starting the service and connecting to it.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 1;

    /**
     * Starts the download service of that class unless it has completed a download already. Only
     * the licence server names the files, so until then a download (with its check) is required.
     */
    public static int startDownloadServiceIfRequired(Context context, Class<?> serviceClass) {
        DownloaderService service = DownloaderService.obtain(context, serviceClass);
        if (service.getState() == IDownloaderClient.STATE_COMPLETED) {
            return NO_DOWNLOAD_REQUIRED;
        }
        service.startDownload();
        return DOWNLOAD_REQUIRED;
    }

    /**
     * A connection for the client to the service of that class.
     */
    public static IStub createStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private DownloaderService mService;

            @Override
            public void connect(Context context) {
                mService = DownloaderService.obtain(context, serviceClass);
                mService.connect(client);
            }

            @Override
            public void disconnect(Context context) {
                if (mService != null) {
                    mService.disconnect(client);
                    mService = null;
                }
            }
        };
    }
}
