/*
 * Robolectric shadow that replaces WallpaperManager.setStream, so a test can read the image the
 * app set from lastWallpaper.
 */
package com.music.bts;

import android.app.WallpaperManager;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the device's wallpaper service: keeps the bytes of the last wallpaper set
 * (Robolectric's own shadow of WallpaperManager does not load on SDK 35).
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerStandIn {
    /**
     * Static, so it is shared across tests and keeps its value until the next setStream call
     * overwrites it.
     */
    static byte[] lastWallpaper;

    @Implementation
    protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which)
            throws IOException {
        lastWallpaper = bitmapData.readAllBytes();
        // Fixed non-zero id, which callers take as success.
        return 1;
    }
}
