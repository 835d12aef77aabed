/*
 * Records a finished download in a cache file on a worker thread: it takes the map registered for
 * that file, or else loads the file or starts an empty map. It then marks KEY as saved and
 * DOWNLOADED at PATH, writes the whole map back and broadcasts the outcome locally. Any other
 * action is ignored.
 */
package com.music.bts;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records the downloaded file KEY at PATH in the cache file AUDIO_CACHE_FILENAME
 * and reports SAVED or ERROR with the request's extras. Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String EXTRA = "com.music.bts.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.showNotification(this);
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null || !"com.music.bts.AudioCacheUpdater.action.SET_DOWNLOADED".equals(request.getAction())) {
            return;
        }
        String filename = request.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = request.getStringExtra(EXTRA + "KEY");
        String result = "SAVED";
        try {
            File file = getFileStreamPath(filename);
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
            if (cacheMap == null) {
                // A map built here is not registered with AudioCacheService, so this update
                // reaches only the file.
                cacheMap = file.exists() ? AudioCacheMap.load(file, AudioCacheService.getDefaultCacheSize())
                        : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            }
            cacheMap.setItemPath(key, request.getStringExtra(EXTRA + "PATH"));
            cacheMap.markItemSaved(key, true);
            // The state is set last, so a status listener on a registered map sees the path and
            // saved flag already in place.
            cacheMap.setItemState(key, CacheItem.State.DOWNLOADED);
            cacheMap.save(file);
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent intent = new Intent("com.music.bts.AudioCacheUpdater.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
