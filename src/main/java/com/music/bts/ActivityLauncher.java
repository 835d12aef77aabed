/*
 * Starts the given intent from the given activity, with no checks or flags added.
 */
package com.music.bts;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens the galleries open.
 */
public class ActivityLauncher {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
