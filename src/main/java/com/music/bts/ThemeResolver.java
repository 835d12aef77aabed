/*
 * Returns the theme resource the package manager lists for the activity, or 0, which is never a
 * valid resource id, when its component cannot be found.
 */
package com.music.bts;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Looks up an activity's theme.
 */
public class ThemeResolver {
    public static int resolveThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
