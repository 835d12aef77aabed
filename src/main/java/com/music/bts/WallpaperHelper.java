/*
 * Fixed switches for setting wallpaper: the set-as chooser is always preferred and no fallback is
 * reported. openWallpaperFallback still opens a chooser over ACTION_SET_WALLPAPER.
 */
package com.music.bts;

import android.app.Activity;
import android.content.Intent;

/**
 * Wallpaper switches of this build, and the system wallpaper picker as the fallback.
 */
public class WallpaperHelper {
    public static boolean prefersSetAsChooser() {
        return true;
    }

    public static boolean hasWallpaperFallback() {
        return false;
    }

    public static void openWallpaperFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
