/*
 * Declares the operations a bound client can run on the audio download cache. Every item is looked
 * up by a source URI or key string. The client can set an item's size, state and saved flag,
 * start, queue or delete downloads, and read an item, its path and its file name. StatusListener
 * receives an item's new CacheItem.State together with its source URI.
 */
package com.music.bts;

import android.app.PendingIntent;

/**
 * What a bound client can ask of the audio download cache.
 */
public interface CacheController {

    interface StatusListener {
        void onStatusChanged(String fromUri, CacheItem.State newState);
    }

    void setItemSize(String key, int length);

    void setItemSizeAndState(String key, int length, CacheItem.State state);

    void setItemState(String key, CacheItem.State state);

    /**
     * Besides the overwrite flag, a download request carries an autoplay flag and a PendingIntent
     * to go with it.
     */
    boolean downloadFile(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    String getCacheDirectory();

    void markItemSaved(String key, boolean value);

    boolean queueDownload(String fromUri);

    boolean deleteCachedFile(String fromUri);

    CacheItem getItem(String fromUri);

    boolean containsItem(String fromUri);

    boolean isItemCached(String fromUri);

    String getItemPath(String fromUri);

    String getItemFileName(String fromUri);
}
