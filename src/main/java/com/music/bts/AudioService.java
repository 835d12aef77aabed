/*
 * Holds a single MediaPlayer, which ACTION_PLAY replaces and which ACTION_STOP, track completion
 * or a start failure releases. The static instance is set in onCreate and cleared in onDestroy
 * under the class lock, and it lets static code reach the running service. Through it,
 * setCurrentPlaylist stops playback from another playlist and isPlaying checks whether a player
 * exists. playingPlaylistId records which playlist the current track came from.
 */
package com.music.bts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays one resolved track at a time with MediaPlayer, and keeps the current playlist: a track
 * of another playlist stops when that one becomes current.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.music.bts.AudioService.action.PLAY";
    static final String ACTION_STOP = "com.music.bts.AudioService.action.STOP";
    private static final String EXTRA_PATH = "com.music.bts.AudioService.extra.PATH";
    private static final String EXTRA_FROM_ASSETS = "com.music.bts.AudioService.extra.FROM_ASSETS";
    private static final String EXTRA_PLAYLIST_ID = "com.music.bts.AudioService.extra.PLAYLIST_ID";

    /**
     * Set by onPlaylistLoaded and onPlaylistExpanded; volatile so other threads read the latest
     * value.
     */
    static volatile Playlist currentPlaylist;
    private static AudioService instance;

    /**
     * Null whenever nothing is playing, since every stop path clears it; isPlaying tests only this
     * field.
     */
    MediaPlayer player;
    String playingPlaylistId;

    static Intent createPlayIntent(Context context, ResolvedTrack track) {
        return new Intent(ACTION_PLAY, null, context, AudioService.class)
                .putExtra(EXTRA_PATH, track.path)
                .putExtra(EXTRA_FROM_ASSETS, track.fromAssets)
                .putExtra(EXTRA_PLAYLIST_ID, track.playlistId);
    }

    static void onPlaylistLoaded(Playlist playlist) {
        setCurrentPlaylist(playlist);
    }

    static void onPlaylistExpanded(Playlist playlist) {
        setCurrentPlaylist(playlist);
    }

    private static synchronized void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
        AudioService service = instance;
        // Example: while a track of playlist A plays, making B current stops it, while making A
        // current again, or any playlist while nothing plays, leaves playback alone.
        if (service != null && playlist != null && service.playingPlaylistId != null
                && !playlist.id.equals(service.playingPlaylistId)) {
            service.stop();
        }
    }

    /** False once the track has played to its end, been stopped or failed to start. */
    static synchronized boolean isPlaying() {
        return instance != null && instance.player != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (AudioService.class) {
            instance = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play(intent.getStringExtra(EXTRA_PATH), intent.getBooleanExtra(EXTRA_FROM_ASSETS, false),
                    intent.getStringExtra(EXTRA_PLAYLIST_ID));
        } else if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stop();
        }
        // NOT_STICKY: if the process is killed, the service is not recreated to resume a track.
        return START_NOT_STICKY;
    }

    private synchronized void play(String path, boolean fromAssets, String playlistId) {
        // Releases any previous player first, so at most one plays at a time.
        stop();
        player = new MediaPlayer();
        try {
            if (fromAssets) {
                try (AssetFileDescriptor fd = getAssets().openFd(path)) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                player.setDataSource(path);
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Clears the player when the track ends, so a later tap on the same item plays
                    // it again instead of stopping it.
                    stop();
                }
            });
            // prepare blocks until the source is ready; the playlist id is recorded only after
            // start succeeds, and an IOException releases the half-built player.
            player.prepare();
            player.start();
            playingPlaylistId = playlistId;
        } catch (IOException e) {
            stop();
        }
    }

    synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingPlaylistId = null;
    }

    @Override
    public void onDestroy() {
        stop();
        synchronized (AudioService.class) {
            if (instance == this) {
                instance = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
