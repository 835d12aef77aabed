/*
 * Checks the playlist manager IntentService through the broadcasts it sends on the
 * LocalBroadcastManager. setUp registers a receiver for its five broadcast actions and records
 * each one as a short line in heard. run then passes one intent through a freshly built service
 * and returns that record. The current playlist is static and outlives a test, so setUp clears it,
 * and tests set it directly to give the service something to expand, save or replace. Saved
 * playlists are files in the app's private storage and are read back with Playlist.PlaylistLoader.
 */
package com.music.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Requests are named PREFIX plus "action.NAME" and broadcasts PREFIX plus "broadcast.NAME".
     */
    private static final String PREFIX = Audioplayer_1606188819_bc098097b4_PlaylistManager.getActionPrefix();
    /**
     * Extra keys are this literal plus a name such as STATUS, PLAYLIST_ID, FILENAME or
     * MAX_AGE_MILLISECS.
     */
    private static final String EXTRA = "com.music.bts.PlaylistManager.extra.";

    private Application app;
    /** The manager's broadcasts, as "NAME", "NAME id" or "NAME status". */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        // A broadcast that carries the default category matches only if the filter lists it too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // STATUS wins over PLAYLIST_ID. With neither extra, only the name is recorded, as
                // in PLAYLIST_SAVED.
                String detail = intent.hasExtra(EXTRA + "STATUS") ? intent.getStringExtra(EXTRA + "STATUS")
                        : intent.getStringExtra(EXTRA + "PLAYLIST_ID");
                // For example, PREFIX + "broadcast.PLAYLIST_EXPANDED" with id songs is recorded as
                // "PLAYLIST_EXPANDED songs".
                heard.add(intent.getAction().substring(PREFIX.length() + "broadcast.".length())
                        + (detail != null ? " " + detail : ""));
            }
        }, filter);
    }

    /** Runs one intent through the manager, as Android runs an IntentService. */
    private List<String> run(Intent intent) {
        // Clearing the list means it holds only this intent's broadcasts. It is the same list
        // object each time, so a later run also empties a list returned earlier.
        heard.clear();
        Robolectric.buildIntentService(Audioplayer_1606188819_bc098097b4_PlaylistManager.class, intent)
                .create().handleIntent().destroy();
        // LocalBroadcastManager delivers broadcasts on the main looper, so this idle is what fills
        // heard.
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    static Intent expandIntent(Context context, String filename, boolean save) {
        // The four arrays give the tracks' files, titles, descriptions and types. save also writes
        // the result to filename.
        return Audioplayer_1606188819_bc098097b4_PlaylistManager.createExpandIntent(context, filename,
                R.array.Audioplayer_1606188819_bc098097b4_files, R.array.Audioplayer_1606188819_bc098097b4_titles,
                R.array.Audioplayer_1606188819_bc098097b4_descriptions,
                R.array.Audioplayer_1606188819_bc098097b4_track_types, save);
    }

    private void expandAndSave(String id, String filename) {
        // Gives the service a playlist with the given id to expand, then saves it under filename
        // so that load tests have a file to read.
        Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(
                new Playlist.PlaylistExpander(id, "Songs").build());
        run(expandIntent(app, filename, true));
    }

    @Test
    public void expandsTheCurrentPlaylistAndSavesIt() throws Exception {
        Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(
                new Playlist.PlaylistExpander("songs", "Songs").build());
        // Expanding reports the id, then saving reports no detail, in that order.
        assertEquals(List.of("PLAYLIST_EXPANDED songs", "PLAYLIST_SAVED"), run(expandIntent(app, "songs.json", true)));
        // AudioService must receive the very same playlist object.
        assertSame(Audioplayer_1606188819_bc098097b4_PlaylistManager.getCurrentPlaylist(), AudioService.currentPlaylist);
        // A separate loader reads the file back, so this checks what was actually written: three
        // tracks, the second with its title and its asset path.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "songs.json");
        Playlist saved = new Playlist(loader, app);
        assertEquals("songs", saved.id);
        assertEquals(3, saved.tracks.size());
        assertEquals("Tone C", saved.tracks.get(1).title);
        assertEquals("Audioplayer_1606188819_bc098097b4/tone_c.wav", saved.tracks.get(1).file);
    }

    @Test
    public void loadsASavedPlaylistAndReportsMissingAndStaleFiles() throws Exception {
        expandAndSave("songs", "songs.json");
        // Cleared so that the current playlist below comes from the load and not from the earlier
        // expand.
        Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(null);
        Intent load = Audioplayer_1606188819_bc098097b4_PlaylistManager.createLoadIntent(app, "songs.json");
        assertEquals(List.of("PLAYLIST_LOADED songs"), run(load));
        Playlist current = Audioplayer_1606188819_bc098097b4_PlaylistManager.getCurrentPlaylist();
        assertEquals("Tone E", current.tracks.get(2).title);
        assertSame(current, AudioService.currentPlaylist);

        // A file that does not exist gives NOT_LOADED with the status NOT_FOUND.
        assertEquals(List.of("PLAYLIST_NOT_LOADED NOT_FOUND"),
                run(Audioplayer_1606188819_bc098097b4_PlaylistManager.createLoadIntent(app, "missing.json")));
        // The 5 ms pause makes the earlier save older than the 1 ms maximum age given next, so the
        // same load must report STALE.
        Thread.sleep(5);
        // putExtra changes the load intent itself; this is its last use.
        assertEquals(List.of("PLAYLIST_NOT_LOADED STALE"), run(load.putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L)));
    }

    @Test
    public void savesTheCurrentPlaylistOrReportsThatThereIsNone() {
        Intent save = new Intent(PREFIX + "action.SAVE", null, app, Audioplayer_1606188819_bc098097b4_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", "current.json");
        // With no current playlist, SAVE reports ERROR with the status ERROR_SAVING.
        assertEquals(List.of("ERROR ERROR_SAVING"), run(save));
        Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(
                new Playlist.PlaylistExpander("songs", "Songs").build());
        assertEquals(List.of("PLAYLIST_SAVED"), run(save));
        // getFileStreamPath points into the app's private files folder, where the saved file must
        // appear under the given name.
        assertTrue(app.getFileStreamPath("current.json").exists());
    }

    @Test
    public void aCancelReachesTheQueuedLoad() {
        expandAndSave("songs", "songs.json");
        Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1606188819_bc098097b4_PlaylistManager manager =
                Robolectric.buildIntentService(Audioplayer_1606188819_bc098097b4_PlaylistManager.class).create().get();
        // The CANCEL goes through onStartCommand, the way a start arrives while a load is still
        // waiting. The load is then handled directly on this same instance.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        // Cleared after the cancel, so only the load's broadcasts are checked.
        heard.clear();
        manager.onHandleIntent(Audioplayer_1606188819_bc098097b4_PlaylistManager.createLoadIntent(app, "songs.json"));
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled load must report CANCELLED_LOADING and leave no current playlist.
        assertEquals(List.of("ERROR CANCELLED_LOADING"), heard);
        assertNull(Audioplayer_1606188819_bc098097b4_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void statusQueriesReadWhatTheServiceStored() {
        expandAndSave("songs", "songs.json");
        // getStatus reads back the status the service stored after the save.
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1606188819_bc098097b4_PlaylistManager.getStatus(app));
        run(Audioplayer_1606188819_bc098097b4_PlaylistManager.createLoadIntent(app, "missing.json"));
        assertEquals(PlaylistStatus.NOT_FOUND, Audioplayer_1606188819_bc098097b4_PlaylistManager.getStatus(app));
        // After a finished load, neither loading nor expanding is reported.
        assertFalse(Audioplayer_1606188819_bc098097b4_PlaylistManager.isLoadingOrExpanding(app));

        // Each row is a stored STATUS followed by the expected isLoadingOrExpanding, isExpanding
        // and isSavingOrExpanding. For example, EXPANDING makes all three true, and SAVING makes
        // only the last one true.
        String[][] cases = {{"LOADING", "true", "false", "false"}, {"EXPANDING", "true", "true", "true"},
                {"SAVING", "false", "false", "true"}};
        for (String[] c : cases) {
            // The preferences name must match the one the service writes. commit writes
            // synchronously, so the queries right after see the value.
            app.getSharedPreferences("com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager", 0)
                    .edit().putString("STATUS", c[0]).commit();
            assertEquals(Boolean.parseBoolean(c[1]), Audioplayer_1606188819_bc098097b4_PlaylistManager.isLoadingOrExpanding(app));
            assertEquals(Boolean.parseBoolean(c[2]), Audioplayer_1606188819_bc098097b4_PlaylistManager.isExpanding(app));
            assertEquals(Boolean.parseBoolean(c[3]), Audioplayer_1606188819_bc098097b4_PlaylistManager.isSavingOrExpanding(app));
        }
    }

    @Test
    public void audioServicePlaysAndStopsAndALoadOfAnotherPlaylistStopsIt() {
        // Every media source reports a length of 500 ms and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioItem tone = new AudioItem("Audioplayer_1606188819_bc098097b4/tone_a.wav", "Tone A", "", "asset");
        Intent play = AudioService.createPlayIntent(app, new ResolvedTrack(tone, tone.file, true, "songs"));
        // The play intent must leave the service's player playing.
        AudioService service = Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1).get();
        assertTrue(service.player.isPlaying());
        // STOP must end playback and leave the player field null.
        service.onStartCommand(new Intent(AudioService.ACTION_STOP), 0, 2);
        assertNull(service.player);

        service.onStartCommand(play, 0, 3);
        expandAndSave("songs", "songs.json");
        // Saving the playlist the track belongs to, songs, leaves playback running.
        assertTrue(service.player.isPlaying());
        expandAndSave("other", "other.json");
        // Loading a playlist with another id, other, must stop the service and drop its player.
        run(Audioplayer_1606188819_bc098097b4_PlaylistManager.createLoadIntent(app, "other.json"));
        assertNull(service.player);
    }
}
