/*
 * Works out where one playlist item plays from by checking a fixed order of cases, and reports the
 * result through Listener. Each call fires exactly one of onResolved or onMessage, and does so
 * synchronously. Only the last branch starts work elsewhere: it hands the URL to
 * AudioCacheService, and the item later comes back to the screen through the autoplay intent
 * rather than through the listener.
 */
package com.music.bts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Turns a playlist item into a track AudioService can play: an asset plays from the assets, a URL
 * streams, or, in PlayMode.DOWNLOAD, plays from the download cache once it is there.
 */
public class TrackResolver {
    static final String EXTRA_AUTOPLAY_URI = "com.music.bts.TrackResolver.extra.AUTOPLAY_URI";

    public interface Listener {
        void onResolved(ResolvedTrack resolvedTrack);

        /** code -1: an error; -3: a progress text. */
        void onMessage(String message, int code);
    }

    /**
     * A URL not cached yet is downloaded with autoplay: the autoplay intent brings the item back
     * to the calling screen.
     */
    static void resolve(Context context, AudioItem item, String playlistId, CacheController cache, Listener listener) {
        // Anything that is not a URL resolves to its own file, and only this branch passes true as
        // the third argument.
        if (!item.isUrl()) {
            listener.onResolved(new ResolvedTrack(item, item.file, true, playlistId));
        } else if (PodcastPreferences.getDefaultPlayMode(context) == PlayMode.STREAM) {
            listener.onResolved(new ResolvedTrack(item, item.file, false, playlistId));
        } else if (cache != null && cache.isItemCached(item.file) && new File(cache.getItemPath(item.file)).exists()) {
            listener.onResolved(new ResolvedTrack(item, cache.getItemPath(item.file), false, playlistId));
        } else if (!ConnectivityChecker.isConnected()) {
            listener.onMessage(context.getString(R.string.no_connection), -1);
        } else {
            // SINGLE_TOP lets an instance of the calling screen that is already on top receive the
            // item as a new intent instead of stacking a second copy.
            Intent autoplay = new Intent(context, context.getClass()).putExtra(EXTRA_AUTOPLAY_URI, item.file)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using the URL's hash code as the request code keeps pending intents for different
            // URLs apart, and FLAG_UPDATE_CURRENT refreshes the extras when the same URL is
            // requested again.
            context.startService(new Intent("com.music.bts.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class)
                    .putExtra("com.music.bts.extra.FROM_URI", item.file)
                    .putExtra("com.music.bts.extra.AUTOPLAY", true)
                    .putExtra("com.music.bts.extra.AUTOPLAY_INTENT", PendingIntent.getActivity(context, item.file.hashCode(), autoplay,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
            listener.onMessage(context.getString(R.string.downloading_track, item.title), -3);
        }
    }
}
