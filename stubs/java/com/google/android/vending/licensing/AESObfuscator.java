// Stand-in for the Google Play licensing library (LVL): the obfuscator of the cached licence answer.
package com.google.android.vending.licensing;

/**
 * Would obfuscate the cached answer with a key made from salt, package name and device id. The
 * stand-in caches no answer and makes no key.
 */
public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
