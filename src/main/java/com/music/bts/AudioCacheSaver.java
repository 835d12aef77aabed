/*
 * Persists the map that AudioCacheService holds for a file name on a worker thread and broadcasts
 * the outcome locally with the request's extras; a missing map is reported as ERROR, like a write
 * failure.
 */
package com.music.bts;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache map registered under FILENAME to that file and reports SAVED or ERROR.
 * Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** A service started with startForegroundService shows its notification at once. */
    static void showNotification(Service service) {
        // Runs startForeground with a minimal notification on the audio_cache channel;
        // AudioCacheUpdater reuses this method.
        service.startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download_done).build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called in onCreate so the notification goes up before any request is handled.
        showNotification(this);
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null) {
            return;
        }
        String filename = request.getStringExtra("com.music.bts.extra.FILENAME");
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
        String result = "SAVED";
        try {
            if (cacheMap == null) {
                // Thrown so the null case takes the same ERROR path as a failed save.
                throw new IOException("No cache map for " + filename);
            }
            cacheMap.save(getFileStreamPath(filename));
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent intent = new Intent("com.music.bts.AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
