// Stand-in for the Google Play licensing library (LVL): the client of the Play licence server.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Asks the licence server whether this user may run the app. No licence server can be reached
 * here, and none is imitated: every check is refused, so the check stays in force.
 */
public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Answers on the calling thread (the real checker answers from another thread later), always
     * with a refusal.
     */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    /** The real checker unbinds from the Play Store service here; the stand-in holds nothing. */
    public synchronized void onDestroy() {
    }
}
