// Stand-in for the Google Mobile Ads SDK, which is not served here: a plain no-op so the app runs.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
