// Stand-in for the Play expansion-file downloader library: a client's connection to the service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * Made by DownloaderClientMarshaller.createStub. Connect while the screen shows, disconnect when
 * it stops.
 */
public interface IStub {

    public void connect(Context context);

    public void disconnect(Context context);
}
