/*
 * Two play modes with no fields; callers choose one by constant.
 */
package com.music.bts;

/**
 * How the audio player plays a track at a URL: streamed, or downloaded to the cache first.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
