// Stand-in for the Play expansion-file downloader library: its download service.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the expansion files that the licence server names for the app, so it asks the licensing
 * library first. That server refuses here: the download ends in STATE_FAILED_UNLICENSED. There is
 * no download server either, so an allowed check would end in STATE_FAILED_FETCHING_URL, with an
 * alarm to the app's receiver to try again later.
 *
 * The stand-in runs in the caller's process as a plain object, one per service class and
 * application, not through the system's service lifecycle: DownloaderClientMarshaller starts it
 * and its client stubs connect to it directly. Clients hear of changes on the changing thread.
 */
public abstract class DownloaderService extends Service {

    private static final long RETRY_DELAY_MS = 60 * 1000;

    private static final Map<Class<?>, DownloaderService> sServices = new HashMap<>();

    private final List<IDownloaderClient> mClients = new ArrayList<>();
    private int mState = IDownloaderClient.STATE_IDLE;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * The service of that class for the context's application, made when there is none yet.
     */
    public static synchronized DownloaderService obtain(Context context, Class<?> serviceClass) {
        Context app = context.getApplicationContext();
        DownloaderService service = sServices.get(serviceClass);
        if (service == null || service.getBaseContext() != app) {
            try {
                service = (DownloaderService) serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(serviceClass.getName() + " cannot be made", e);
            }
            service.attachBaseContext(app);
            sServices.put(serviceClass, service);
        }
        return service;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Checks the licence, which names the files to fetch.
     */
    public void startDownload() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LicenseChecker checker = new LicenseChecker(this,
                new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)),
                getPublicKey());
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
                scheduleAlarm();
            }

            @Override
            public void dontAllow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                setState(IDownloaderClient.STATE_FAILED);
            }
        });
    }

    /**
     * Tells the client the current state and progress, then each change.
     */
    public synchronized void connect(IDownloaderClient client) {
        if (!mClients.contains(client)) {
            mClients.add(client);
        }
        client.onDownloadStateChanged(mState);
        // Nothing is fetched, and the sizes are unknown until the licence server names the files.
        client.onDownloadProgress(new DownloadProgressInfo(0, 0));
    }

    public synchronized void disconnect(IDownloaderClient client) {
        mClients.remove(client);
    }

    private synchronized void setState(int state) {
        mState = state;
        // A copy, as a client may disconnect while it is told.
        for (IDownloaderClient client : new ArrayList<>(mClients)) {
            client.onDownloadStateChanged(state);
        }
    }

    private void scheduleAlarm() {
        Intent intent = new Intent();
        intent.setClassName(this, getAlarmReceiverClassName());
        PendingIntent alarm = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MS, alarm);
    }

    /** Clients connect in this process through their stubs, not by binding. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
