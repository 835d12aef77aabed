/*
 * Checks the preferences screen. open builds and shows PodcastPreferences, then idles the main
 * looper so the preference fragment can fill its list. list fetches that fragment's RecyclerView
 * and lays it out, so its rows exist as child views. The tests read the first row, click it to
 * pick a default play mode in a dialog, and press the up item.
 */
package com.music.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    private static PodcastPreferences open() {
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(PodcastPreferences activity) {
        RecyclerView list = ((PodcastPreferencesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.podcast_pref_content)).getListView();
        // A RecyclerView adds its rows only during layout; 320 by 400 pixels is room enough for
        // the first row.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        return list;
    }

    @Test
    public void showsTitleUpArrowAndPlayModeList() {
        PodcastPreferences activity = open();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("Preferences", actionBar.getTitle());
        assertTrue(actionBar.isShowing());
        // Only the up bit is compared, so other display options may also be set.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        TextView title = list(activity).getChildAt(0).findViewById(android.R.id.title);
        assertEquals("Default play mode", title.getText().toString());
    }

    @Test
    public void choosingDownloadChangesTheDefaultPlayMode() {
        PodcastPreferences activity = open();
        // STREAM is the default before any choice is made.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(activity));
        list(activity).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second choice, which must then read back as DOWNLOAD.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(activity));
    }

    @Test
    public void upClosesTheScreen() {
        PodcastPreferences activity = open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The up item must finish the activity.
        assertTrue(activity.isFinishing());
    }
}
