/*
 * Drives each gallery's detail screen through Robolectric. open builds the screen for gallery g at
 * photo n, and the helpers reach into its PhotoViewPager to get a page's view, read its texts,
 * swipe, or check its caption panel. Every test loops over all of Screens.GALLERIES and checks
 * paging, the captions toggle and its survival across recreation, sharing, setting a wallpaper,
 * and the up button. Before each test, MediaStoreStandIn is registered under the media-store
 * authority, so the screen's media-store calls reach a provider.
 */
package com.music.bts;

import static com.music.bts.Screens.GALLERIES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Listing WallpaperManagerStandIn as a shadow routes the screen's wallpaper calls to it, and its
 * lastWallpaper field is read in the wallpaper test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerStandIn.class)
public class PhotoDetailTest {

    @Before
    public void installMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Opens gallery g's detail screen as its gallery does, at photo n. */
    private static ActivityController<? extends Activity> open(int g, int n) throws Exception {
        // The screen class name is the gallery prefix plus _Content; for example, gallery 0 gives
        // Photogallery_1606191984_21d71743db_Content. index_position picks the first photo shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screens.screen(GALLERIES[g] + "_Content"))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("index_position", n);
        // setup takes the activity through creation to the resumed state, so its pager and first
        // pages exist when the controller is returned.
        return Robolectric.buildActivity(Screens.screen(GALLERIES[g] + "_Content"), intent).setup().visible();
    }

    private static PhotoViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    private static View page(Activity activity, int position) {
        PhotoViewPager pager = pager(activity);
        // For a position the pager already holds, such as the shown page or a neighbour, this
        // returns the existing fragment, so its view is in place.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return page.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String array(Activity activity, int g, String kind, int n) {
        // For example, gallery 0 with kind photo_titles looks up the array
        // Photogallery_1606191984_21d71743db_photo_titles and returns entry n.
        int id = activity.getResources().getIdentifier(GALLERIES[g] + "_" + kind, "array", activity.getPackageName());
        return activity.getResources().getStringArray(id)[n];
    }

    private static void swipeLeft(View view) {
        // Drags from 90% to 10% of the width in eight 50 ms steps and lifts at 450 ms. With a
        // width of 320, x goes 288, 256, and so on down to 32, which is the swipe that must move
        // the pager one page on.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        // Runs the work the pager posts after the lift, so the new current item can be read right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean captionShown(Activity activity, int position) {
        // Both GONE and INVISIBLE count as hidden here.
        return page(activity, position).findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    /**
     * Position 1 leaves a page on each side. The swipe must reach position 2 and bind that page's
     * title and caption from the same arrays.
     */
    @Test
    public void showsPhotoAtPositionAndSwipesToTheNext() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g, 1).get();
            assertEquals(1, pager(activity).getCurrentItem());
            assertEquals(array(activity, g, "photo_titles", 1), text(page(activity, 1), R.id.title));
            assertEquals(array(activity, g, "photo_captions", 1), text(page(activity, 1), R.id.caption));
            android.widget.ImageView photo = page(activity, 1).findViewById(R.id.photo);
            // The image may be set after the page is bound, so the test waits for a drawable
            // instead of checking at once.
            Screens.idleUntil(() -> photo.getDrawable() != null);

            swipeLeft(pager(activity));
            assertEquals(2, pager(activity).getCurrentItem());
            assertEquals(array(activity, g, "photo_titles", 2), text(page(activity, 2), R.id.title));
            assertEquals(array(activity, g, "photo_captions", 2), text(page(activity, 2), R.id.caption));
        }
    }

    /**
     * The captions item toggles: the first click hides the captions, the second shows them, and
     * the third hides them again before recreate. The setting must reach the neighbour pages 0 and
     * 2, and the hidden state must come back after the activity is rebuilt.
     */
    @Test
    public void captionsMenuHidesAndShowsCaptionsAndSurvivesRecreate() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            ActivityController<? extends Activity> controller = open(g, 1);
            Activity activity = controller.get();
            shadowOf(activity).clickMenuItem(R.id.captions);
            assertEquals(false, captionShown(activity, 1));
            assertEquals(false, captionShown(activity, 0));
            assertEquals(false, captionShown(activity, 2));
            shadowOf(activity).clickMenuItem(R.id.captions);
            assertEquals(true, captionShown(activity, 1));
            assertEquals(true, captionShown(activity, 2));

            shadowOf(activity).clickMenuItem(R.id.captions);
            // recreate destroys and rebuilds the activity from its saved state, so the hidden
            // setting must be kept in that state.
            activity = controller.recreate().get();
            assertEquals(false, captionShown(activity, 1));
            assertEquals(false, captionShown(activity, 2));
        }
    }

    /**
     * Photo 2 is shared once from the options menu and once from the photo's context menu, and
     * both streams must yield the asset's exact bytes.
     */
    @Test
    public void sharesTheShownPhotoFromBothMenus() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g, 2).get();
            byte[] photo = Screens.asset(activity, Screens.assetPath(activity, g, 2));
            shadowOf(activity).clickMenuItem(R.id.share);
            Uri stream = Screens.chooserTarget(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream must come from the app's own content provider, and assertStreamIs reads
            // it back through the content resolver.
            assertTrue(stream.toString().startsWith("content://com.music.bts.provider/"));
            Screens.assertStreamIs(activity, stream, photo);

            Screens.pickContextItem(activity, page(activity, 2).findViewById(R.id.photo), R.string.photo_context_menu_share);
            // The first chooser was already taken off the queue, so this gets the one started from
            // the context menu.
            stream = Screens.chooserTarget(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
            Screens.assertStreamIs(activity, stream, photo);
        }
    }

    @Test
    public void shareStartsNothingWhenThePhotoCannotBeCopied() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g, 0).get();
            // A plain file where the files folder should be: the copy for sharing fails.
            File files = activity.getFilesDir();
            // The folder is emptied first, because File.delete does not remove a folder that still
            // has entries.
            for (File file : files.listFiles()) {
                file.delete();
            }
            files.delete();
            files.createNewFile();
            shadowOf(activity).clickMenuItem(R.id.share);
            // When the copy fails, no chooser or other activity may be started.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Removes the plain file before the next gallery runs.
            files.delete();
        }
    }

    @Test
    public void setsTheShownPhotoAsWallpaperFromBothMenus() throws Exception {
        // Granted up front, so the screen can copy the photo into the public Pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity activity = open(g, 1).get();
            byte[] photo = Screens.asset(activity, Screens.assetPath(activity, g, 1));
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            assertTrue(Screens.copiedToPictures(photo));
            // The chooser's data must be a URI under the media authority that installMediaStore
            // serves.
            assertTrue(Screens.chooserTarget(activity, Intent.ACTION_ATTACH_DATA).getData().toString().startsWith("content://media/"));

            // While this is on, starting an activity that nothing resolves throws. The
            // context-menu path must therefore set the wallpaper itself without such a start, and
            // the check is turned off again afterwards.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            Screens.pickContextItem(activity, page(activity, 1).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            // The bytes WallpaperManagerStandIn last received must equal the photo's asset.
            org.junit.Assert.assertArrayEquals(photo, WallpaperManagerStandIn.lastWallpaper);
        }
    }

    @Test
    public void upReturnsToDashboard() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            // Each gallery's detail screen must pass the checks in Screens.assertUpOpensDashboard.
            Screens.assertUpOpensDashboard(open(g, 0).get());
        }
    }
}
