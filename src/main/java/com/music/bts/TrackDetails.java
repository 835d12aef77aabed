/*
 * Reads artist, album and genre tags from an asset with MediaMetadataRetriever on a new background
 * thread for each call. The results are posted back to the main thread through a Handler. Callers
 * pass a callback for success and a Runnable for failure, and both run on the main thread.
 */
package com.music.bts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Artist, album and genre read from a track's metadata; never null.
 */
public class TrackDetails {
    public final String artist;
    public final String album;
    public final String genre;

    /**
     * Nulls, which extractMetadata returns for a missing key, become empty strings so that readers
     * never check for null.
     */
    TrackDetails(String artist, String album, String genre) {
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.genre = genre != null ? genre : "";
    }

    /**
     * Reads the details of the asset off the main thread; delivers them to the callback, or runs
     * onFailure, on the main thread.
     */
    static void fetch(Context context, final String assetPath, final TrackDetailsCallback callback,
            final Runnable onFailure) {
        // The application context is used so that the worker thread does not keep a shorter-lived
        // context alive.
        final Context appContext = context.getApplicationContext();
        // A Handler on the main looper lets the worker hand off its results, so neither the
        // callback nor onFailure ever runs on the worker thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The descriptor is closed by try-with-resources. The offset and length are passed
                // because an asset's bytes sit inside a larger file rather than at the start of
                // their own file.
                try (AssetFileDescriptor fd = appContext.getAssets().openFd(assetPath)) {
                    retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    final TrackDetails details = new TrackDetails(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTrackDetails(details);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    // A missing or unopenable asset (IOException) or data the retriever rejects
                    // (RuntimeException) leads to onFailure instead of the callback.
                    mainHandler.post(onFailure);
                } finally {
                    // Release runs after success and failure alike, so the retriever's native
                    // resources are freed on every path.
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        // Nothing left to free
                    }
                }
            }
        }).start();
    }
}
