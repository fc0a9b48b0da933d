// Stand-in for the ad service's set-up (not rebuilt): there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here; the real call initializes the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
