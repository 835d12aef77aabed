/*
 * Holds the seven gallery name prefixes, from which the tests build class names, resource array
 * names and asset folders. It also holds helpers that act on a screen and check what it started.
 * chooserTarget and assertUpOpensDashboard each take the next started activity off the queue, so
 * they must follow the click that started it, and a second call sees a later start.
 */
package com.music.bts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * What the gallery tests share: the seven galleries, and the steps a person takes on them.
 */
final class Screens {
    /**
     * Index g uses the asset folder gallery_(g + 1); for example, index 0 uses gallery_1.
     */
    static final String[] GALLERIES = {
            "Photogallery_1606191984_21d71743db", "Photogallery_1606192204_e82f0bb152",
            "Photogallery_1606192421_c210f9bded", "Photogallery_1606192622_ffecfe525d",
            "Photogallery_1606192847_cb78e2075e", "Photogallery_1606193189_ba37ee5ee3",
            "Photogallery_1606193351_fbec34b5e6"};

    static Class<? extends Activity> screen(String name) throws ClassNotFoundException {
        // asSubclass fails here with a ClassCastException if the named class is not an Activity.
        return Class.forName("com.music.bts." + name).asSubclass(Activity.class);
    }

    static String assetPath(Activity activity, int gallery, int photo) {
        String name = GALLERIES[gallery];
        int id = activity.getResources().getIdentifier(name + "_photo_files", "array", activity.getPackageName());
        // For example, gallery 2, photo 0 gives Photogallery_1606192421_c210f9bded/gallery_3/
        // followed by the first entry of Photogallery_1606192421_c210f9bded_photo_files.
        return name + "/gallery_" + (gallery + 1) + "/" + activity.getResources().getStringArray(id)[photo];
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Allows 500 rounds with a 10 ms pause each, so time passes between idles. If the
        // condition still fails after the last round, the assert below fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(true, condition.getAsBoolean());
    }

    /** Long-presses the view and picks the context-menu item with the given title. */
    static void pickContextItem(Activity activity, View view, int titleId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The view fills the menu through its own context-menu creation, and a matching item goes
        // straight to the activity's onContextItemSelected.
        view.createContextMenu(menu);
        String title = activity.getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The first item whose title text equals the string is chosen; if none matches, an
            // AssertionError is thrown.
            if (title.equals(item.getTitle().toString())) {
                activity.onContextItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    static byte[] asset(Activity activity, String path) throws IOException {
        try (InputStream in = activity.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /** The started chooser's target intent, with the given action. */
    static Intent chooserTarget(Activity activity, String action) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual request in EXTRA_INTENT, and its action must match.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    static void assertStreamIs(Activity activity, Uri uri, byte[] expected) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    /** True when the public Pictures folder holds a copy of the given bytes. */
    static boolean copiedToPictures(byte[] expected) throws IOException {
        // If the folder is missing, listFiles returns null and the result is false.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "BTS Songs and Wallpaper").listFiles();
        if (files != null) {
            for (File file : files) {
                if (java.util.Arrays.equals(expected, Files.readAllBytes(file.toPath()))) {
                    return true;
                }
            }
        }
        return false;
    }

    static void assertUpOpensDashboard(Activity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(true, activity.isFinishing());
    }
}
