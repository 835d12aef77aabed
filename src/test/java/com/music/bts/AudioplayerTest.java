/*
 * Drives the Audioplayer_1606188819_bc098097b4 screen end to end. Each test opens it from the
 * Dashboard list, taps or long-presses rows of its track list, runs the started services through
 * Host, and checks Host.audio's media player, the status line, dialogs, toasts and the cache.
 * setUp starts a local HTTP server and fresh Host services, makes every media source last 500 ms,
 * and makes asset sources comparable. Playlists saved by saveDevicePlaylist replace the built-in
 * one, and the play-mode preference decides whether URL tracks stream or download.
 */
package com.music.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest {
    private static final String TONE_A = "Audioplayer_1606188819_bc098097b4/tone_a.wav";
    private static final String TONE_C = "Audioplayer_1606188819_bc098097b4/tone_c.wav";

    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AudioCacheServiceTest.serve();
        startServices();
        // MediaInfo(500, 0) gives every source a 500 ms duration and no preparation delay, so one
        // second of idling always plays a track to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Each asset descriptor becomes asset@offset, so two DataSources opened separately on the
        // same asset compare equal; assetSource relies on this.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** New services, as in a new process. */
    private void startServices() {
        Host.reset();
        // Binding to AudioCacheService hands the screen the binder of Host.cache, so the test and
        // the screen share one cache service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                Host.cache.get().onBind(new Intent()));
    }

    /** Opens the player from Dashboard, as a person would, and lets its services run. */
    private ActivityController<Audioplayer_1606188819_bc098097b4> open() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Row 7 is the player. The screen is built from the intent Dashboard actually started, so
        // it sees the same extras.
        shadowOf((ListView) dashboard.findViewById(R.id.list)).performItemClick(7);
        ActivityController<Audioplayer_1606188819_bc098097b4> controller = Robolectric.buildActivity(
                Audioplayer_1606188819_bc098097b4.class, shadowOf(dashboard).getNextStartedActivity()).setup().visible();
        Host.runStartedServices();
        return controller;
    }

    private static ListView tracks(Audioplayer_1606188819_bc098097b4 player) {
        ListView list = player.findViewById(R.id.tracks);
        // Measuring and laying out creates the row views that getChildAt and the context menu
        // need; without it the list has no children.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        return list;
    }

    /** Saves a playlist on the device: tone A, tone C and a track at a URL of this machine. */
    private String saveDevicePlaylist(String path) throws Exception {
        String url = AudioCacheServiceTest.url(server, path);
        // The four arrays are read by index: titles, descriptions and types line up with the three
        // paths, which are two asset tracks and one URL.
        Playlist playlist = new Playlist.PlaylistExpander(Audioplayer_1606188819_bc098097b4.PLAYLIST_ID, "Songs")
                .addTracks(new String[] {TONE_A, TONE_C, url}, new String[] {"Tone A", "Tone C", "Song"},
                        new String[] {"A tone", "C tone", "A song"}, new String[] {"asset", "asset", "url"})
                .build();
        // Saved under the player's playlist file, so the next open loads these three tracks
        // instead of building its own.
        new Playlist.PlaylistLoader(playlist).save(app, Audioplayer_1606188819_bc098097b4.PLAYLIST_FILE);
        return url;
    }

    private void setPlayMode(PlayMode mode) {
        // commit writes before returning, so the very next tap sees the new mode.
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("DEFAULT_PLAY_MODE", mode.name()).commit();
    }

    private static DataSource assetSource(Application app, String path) throws Exception {
        try (AssetFileDescriptor fd = app.getAssets().openFd(path)) {
            // Built from the descriptor's start offset, so the transform set in setUp turns it
            // into the same key the player's source gets.
            return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
    }

    /** Long-presses a row and picks "Track info" in the menu that opens. */
    private static void trackInfo(Audioplayer_1606188819_bc098097b4 player, int row) {
        tracks(player).showContextMenuForChild(tracks(player).getChildAt(row));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first menu entry must be Track info; clicking it and then idling the main looper
        // runs the lookup.
        assertEquals("Track info", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(Audioplayer_1606188819_bc098097b4 player) {
        return ((TextView) player.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void buildsThePlaylistOnFirstRunAndLoadsItAfterwards() throws Exception {
        Audioplayer_1606188819_bc098097b4 player = open().get();
        assertEquals(3, tracks(player).getCount());
        assertEquals("Tone C", tracks(player).getItemAtPosition(1));
        assertTrue(app.getFileStreamPath(Audioplayer_1606188819_bc098097b4.PLAYLIST_FILE).exists());

        // Clearing the current playlist forces the second open to read the file saved by the
        // first, which the manager reports as FRESH.
        Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(null);
        player = open().get();
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1606188819_bc098097b4_PlaylistManager.getStatus(player));
        assertEquals(3, tracks(player).getCount());
    }

    @Test
    public void tapPlaysATrackAndTapAgainStopsIt() throws Exception {
        Audioplayer_1606188819_bc098097b4 player = open().get();
        shadowOf(tracks(player)).performItemClick(0);
        Host.runStartedServices();
        assertTrue(Host.audio.get().player.isPlaying());
        // The first row plays TONE_A from the assets, and the comparison works through the
        // asset@offset transform.
        assertEquals(assetSource(app, TONE_A), shadowOf(Host.audio.get().player).getDataSource());

        shadowOf(tracks(player)).performItemClick(0);
        Host.runStartedServices();
        // A tap on the row that is already playing stops playback and drops the player.
        assertNull(Host.audio.get().player);
    }

    @Test
    public void aTrackThatPlayedToItsEndPlaysAgainOnOneTap() throws Exception {
        Audioplayer_1606188819_bc098097b4 player = open().get();
        shadowOf(tracks(player)).performItemClick(0);
        Host.runStartedServices();
        // One second is past the 500 ms duration, so the track ends and the player is released; a
        // single tap must then start it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Host.audio.get().player);

        shadowOf(tracks(player)).performItemClick(0);
        Host.runStartedServices();
        assertTrue(Host.audio.get().player.isPlaying());
    }

    @Test
    public void trackInfoShowsTheDetailsOrSaysItCannot() throws Exception {
        saveDevicePlaylist("/song.mp3");
        // TONE_A gets artist, album and genre, TONE_C's metadata read throws, and the URL row has
        // no metadata registered.
        ShadowMediaMetadataRetriever.addMetadata(assetSource(app, TONE_A), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tuner");
        ShadowMediaMetadataRetriever.addMetadata(assetSource(app, TONE_A), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(assetSource(app, TONE_A), MediaMetadataRetriever.METADATA_KEY_GENRE, "Test");
        ShadowMediaMetadataRetriever.addException(assetSource(app, TONE_C), new IllegalArgumentException("unreadable"));
        Audioplayer_1606188819_bc098097b4 player = open().get();

        trackInfo(player, 0);
        // The asset lookup finishes asynchronously, so the test waits for the dialog flag.
        Screens.idleUntil(() -> player.showingTrackInfo);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tone A", shadowOf(info).getTitle().toString());
        // The message is the description, a blank line, then the three labelled fields in this
        // order.
        assertEquals("A tone\n\nArtist: Tuner\nAlbum: Tones\nGenre: Test",
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.dismiss();

        trackInfo(player, 2);
        // For the URL row the dialog is already up without waiting, and its three fields are
        // empty.
        assertTrue(player.showingTrackInfo);
        assertEquals("A song\n\nArtist: \nAlbum: \nGenre: ", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        trackInfo(player, 1);
        // The failing read is reported by a toast rather than a dialog.
        Screens.idleUntil(() -> "Unable to get the track info".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void preferencesChooseBetweenDownloadingAndStreamingAUrlTrack() throws Exception {
        String url = saveDevicePlaylist("/song.mp3");
        ActivityController<Audioplayer_1606188819_bc098097b4> controller = open();
        Audioplayer_1606188819_bc098097b4 player = controller.get();
        shadowOf(player).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // In DOWNLOAD mode a URL tap shows the downloading text at once. The download's autoplay
        // intent then carries the URL back, and delivering it as a new intent plays the cached
        // file.
        setPlayMode(PlayMode.DOWNLOAD);
        shadowOf(tracks(player)).performItemClick(2);
        assertEquals("Downloading Song…", status(player));
        Host.runStartedServices();
        Intent autoplay = shadowOf(app).getNextStartedActivity();
        assertEquals(url, autoplay.getStringExtra(TrackResolver.EXTRA_AUTOPLAY_URI));
        controller.newIntent(autoplay);
        Host.runStartedServices();
        String cached = Host.cache.get().getItemPath(url);
        assertTrue(cached.startsWith(Host.cache.get().getCacheDirectory()));
        assertEquals(DataSource.toDataSource(cached), shadowOf(Host.audio.get().player).getDataSource());

        // Row 1 is tapped first because tapping the row already playing would stop it; the
        // following tap on row 2 then streams the URL itself.
        setPlayMode(PlayMode.STREAM);
        shadowOf(tracks(player)).performItemClick(1);
        shadowOf(tracks(player)).performItemClick(2);
        Host.runStartedServices();
        assertEquals(DataSource.toDataSource(url), shadowOf(Host.audio.get().player).getDataSource());
    }

    @Test
    public void showsWhyADownloadFailed() throws Exception {
        String url = saveDevicePlaylist("/page.html");
        setPlayMode(PlayMode.DOWNLOAD);
        Audioplayer_1606188819_bc098097b4 player = open().get();
        shadowOf(tracks(player)).performItemClick(2);
        Host.runStartedServices();
        // The page's content type is rejected, and the reason, with the URL, appears in the status
        // line.
        assertEquals("Unacceptable content type text/html; charset=utf-8 for " + url, status(player));
    }

    @Test
    public void aDownloadedTrackPlaysFromTheCacheAfterARestart() throws Exception {
        String url = saveDevicePlaylist("/song.mp3");
        setPlayMode(PlayMode.DOWNLOAD);
        ActivityController<Audioplayer_1606188819_bc098097b4> controller = open();
        shadowOf(tracks(controller.get())).performItemClick(2);
        Host.runStartedServices();
        String cached = Host.cache.get().getItemPath(url);
        // Destroying the screen, then starting new services and clearing the playlist, acts as a
        // restart; the cached path must survive it.
        controller.pause().stop().destroy();
        Host.runStartedServices();

        startServices();
        Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1606188819_bc098097b4 player = open().get();
        shadowOf(tracks(player)).performItemClick(2);
        // An empty status right after the tap shows no download was started, because the track
        // resolved from the cache.
        assertEquals("", status(player));
        Host.runStartedServices();
        assertEquals(DataSource.toDataSource(cached), shadowOf(Host.audio.get().player).getDataSource());
    }
}
