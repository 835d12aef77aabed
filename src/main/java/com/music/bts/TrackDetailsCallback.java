/*
 * Single-method callback through which a track's details are handed back.
 */
package com.music.bts;

/**
 * Receives a track's details on the main thread.
 */
public interface TrackDetailsCallback {
    void onTrackDetails(TrackDetails details);
}
