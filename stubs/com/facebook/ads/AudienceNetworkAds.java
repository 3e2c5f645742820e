// Stand-in for Audience Network's AudienceNetworkAds (its real implementation loads a dex at run time, which no JVM
// runs): remembers that the SDK was started.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
