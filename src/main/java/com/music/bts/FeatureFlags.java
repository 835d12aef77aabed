/*
 * Holds the switches of this build. isWallpaperDisabled always returns false, so wallpaper
 * features stay on.
 */
package com.music.bts;

/**
 * Feature switches of this build.
 */
public class FeatureFlags {
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
