// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here): remembers the app id it was started with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationCode;

    public static void initialize(Context context, String applicationCode) {
        // Only stores the id, which nothing reads; no SDK is started.
        MobileAds.applicationCode = applicationCode;
    }
}
