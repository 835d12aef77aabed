/*
 * Checks every gallery screen named in Screens.GALLERIES. Each test loops over them, opening
 * gallery g by tapping row g of Dashboard, so rows and galleries must stay in the same order.
 * MediaStoreStandIn is registered for the media store authority and WallpaperManagerStandIn is
 * installed as a shadow, so picture copies and wallpapers can be inspected. The cases cover
 * thumbnails, the detail screen, sharing, setting wallpaper through the chooser or
 * WallpaperManager, the storage permission flow and Up navigation.
 */
package com.music.bts;

import static com.music.bts.Screens.GALLERIES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerStandIn.class)
public class GalleryTest {

    @Before
    public void installMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Opens gallery g from Dashboard, as a person would. */
    private static Activity open(int g) throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf((ListView) dashboard.findViewById(R.id.list)).performItemClick(g);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Screens.screen maps the gallery name to its activity class, which is built from the
        // intent Dashboard started.
        return Robolectric.buildActivity(Screens.screen(GALLERIES[g]), intent).setup().visible().get();
    }

    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        grid.measure(0, 0);
        // Measuring and laying out make the RecyclerView create its item views; getChildAt finds
        // nothing without them.
        grid.layout(0, 0, 320, 470);
        return grid;
    }

    @Test
    public void showsTitleAndThreeThumbnailsFromAssets() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g);
            assertEquals("Gallery " + (g + 1), ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            RecyclerView grid = grid(activity);
            assertEquals(3, grid.getChildCount());
            for (int i = 0; i < 3; i++) {
                ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
                // Thumbnails load asynchronously, so each one is awaited before its 96-pixel width
                // is checked.
                Screens.idleUntil(() -> thumbnail.getDrawable() != null);
                assertEquals(96, thumbnail.getDrawable().getIntrinsicWidth());
            }
        }
    }

    @Test
    public void tapOpensDetailAtPosition() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g);
            grid(activity).getChildAt(2).performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.music.bts." + GALLERIES[g] + "_Content", detail.getComponent().getClassName());
            // The default of -1 makes a missing index_position extra fail the check instead of
            // matching.
            assertEquals(2, detail.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void longPressSharesThePhotoThroughTheAssetProvider() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g);
            Screens.pickContextItem(activity, grid(activity).getChildAt(1), R.string.photo_context_menu_share);
            // The share goes through a chooser whose target is ACTION_SEND. Its stream URI names
            // the asset path under FileAssetProvider and must yield the asset's bytes.
            Intent send = Screens.chooserTarget(activity, Intent.ACTION_SEND);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            String path = Screens.assetPath(activity, g, 1);
            assertEquals("content://com.music.bts.provider.FileAssetProvider/" + path, stream.toString());
            Screens.assertStreamIs(activity, stream, Screens.asset(activity, path));
        }
    }

    @Test
    public void longPressSetsWallpaperThroughSetAsChooserOrWallpaperManager() throws Exception {
        // Granting storage permission first keeps the rationale and request steps out of this
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g);
            byte[] photo = Screens.asset(activity, Screens.assetPath(activity, g, 2));
            Screens.pickContextItem(activity, grid(activity).getChildAt(2), R.string.photo_context_menu_wallpaper);
            // Setting a wallpaper first copies the photo to Pictures, then offers
            // ACTION_ATTACH_DATA on a media store URI.
            assertTrue(Screens.copiedToPictures(photo));
            Intent attach = Screens.chooserTarget(activity, Intent.ACTION_ATTACH_DATA);
            assertTrue(attach.getData().toString().startsWith("content://media/"));

            // No app takes the chooser: the photo goes to WallpaperManager.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            Screens.pickContextItem(activity, grid(activity).getChildAt(0), R.string.photo_context_menu_wallpaper);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            // WallpaperManagerStandIn keeps the last bytes it was given, which must equal the row
            // 0 asset.
            assertArrayEquals(Screens.asset(activity, Screens.assetPath(activity, g, 0)), WallpaperManagerStandIn.lastWallpaper);
        }
    }

    @Test
    public void rationaleOkAsksForPermissionAndGrantSetsWallpaper() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g);
            // With a rationale requested, the wallpaper action shows the explanation dialog before
            // asking for permission.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            Screens.pickContextItem(activity, grid(activity).getChildAt(1), R.string.photo_context_menu_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.file_save_permission_request),
                    ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // OK requests the permission with request code 2, and a grant passed back with that
            // code must then open the attach-data chooser.
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

            activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            Screens.chooserTarget(activity, Intent.ACTION_ATTACH_DATA);
        }
    }

    @Test
    public void rationaleCancelAsksNothingAndRefusalSetsNothing() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g);
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            Screens.pickContextItem(activity, grid(activity).getChildAt(1), R.string.photo_context_menu_wallpaper);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Cancel requests nothing, and a later denial with code 2 must start nothing and copy
            // nothing to Pictures.
            assertNull(shadowOf(activity).getLastRequestedPermission());

            activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(Screens.copiedToPictures(Screens.asset(activity, Screens.assetPath(activity, g, 1))));
        }
    }

    @Test
    public void upReturnsToDashboard() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            // Up from each gallery must lead back to Dashboard.
            Screens.assertUpOpensDashboard(open(g));
        }
    }
}
