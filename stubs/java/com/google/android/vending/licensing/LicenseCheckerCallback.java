// Stand-in for the Google Play licensing library (LVL): the callback a licence check answers.
package com.google.android.vending.licensing;

/**
 * Receives the answer of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {

    /** The licence server allows use; reason is a Policy code. */
    public void allow(int reason);

    /** The licence server refuses use; reason is a Policy code. */
    public void dontAllow(int reason);

    /** The check could not be made because the app set it up wrongly. */
    public void applicationError(int errorCode);
}
