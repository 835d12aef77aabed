/*
 * Holds one cache entry as public fields: path, file name, size, state and saved flag. A new entry
 * starts with empty strings, zero, READY and false.
 */
package com.music.bts;

/**
 * One file of the audio download cache.
 */
public class CacheItem {

    public enum State { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String path = "";
    public String fileName = "";
    public int size;
    public State state = State.READY;
    public boolean saved;

    /**
     * Each call builds a new default item, so a caller can change it without affecting any other
     * item.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
