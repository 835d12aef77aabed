/*
 * Loads a saved cache map on a worker thread, registers it with AudioCacheService under its file
 * name and broadcasts the outcome locally, with the request's extras attached so receivers can
 * tell which file it concerns.
 */
package com.music.bts;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map file FILENAME, registers the map under that name and reports LOADED,
 * FILE_NOT_FOUND or ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null) {
            return;
        }
        String filename = request.getStringExtra("com.music.bts.extra.FILENAME");
        String result = "LOADED";
        try {
            // FileNotFoundException is caught before IOException, its parent; on either failure no
            // map is registered.
            AudioCacheService.registerCacheMap(filename, AudioCacheMap.load(
                    getFileStreamPath(filename), AudioCacheService.getDefaultCacheSize()));
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent intent = new Intent("com.music.bts.AudioCacheLoader.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
