/*
 * Supplies the base downloader service with its settings: a public key read from string resources,
 * the fixed SALT array, and the name of the alarm receiver class.
 */
package com.cylafen.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.cylafen.emergencymobile.R;

public class ExpansionDownloaderService extends DownloaderService {
    // Placeholder salt (random byte array)
    public static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    @Override
    public String getPublicKey() {
        return getString(R.string.publicRSAKey);
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ExpansionAlarmReciever.class.getName();
    }
}
