package com.cylafen.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.cylafen.emergencymobile.assetmanagement.GooglePlayDownloader;

/**
 * Receives the alarm that DownloaderService sets to retry a download, and starts the service
 * again while the expansion files are still missing.
 */
public class ExpansionAlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GooglePlayDownloader.expansionFilesDelivered(context)) {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, ExpansionDownloaderService.class);
        }
    }
}
