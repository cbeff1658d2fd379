// Stand-in for the Google Play licensing library (LVL): the policy that caches the server's answer.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * The real policy keeps the server's answer, obfuscated, in the app's preferences. The stand-in's
 * server never answers with a licence, so there is nothing to keep.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
