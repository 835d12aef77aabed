/*
 * All three methods have empty bodies, so calls do nothing.
 */
package com.music.bts;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's loader: this build has no ad network, so it shows no ad and
 * leaves the layout it is given as it is.
 */
public class AdLoader {

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdPlacement placement) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
