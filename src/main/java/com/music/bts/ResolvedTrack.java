/*
 * An immutable holder that pairs an audio item with where to read it. fromAssets tells whether
 * path names an asset rather than a file or URL, and playlistId records the playlist it came from.
 */
package com.music.bts;

/**
 * A track ready to play: an asset path, or a local file or URL, of a playlist's item.
 */
public class ResolvedTrack {
    public final AudioItem item;
    public final String path;
    public final boolean fromAssets;
    public final String playlistId;

    public ResolvedTrack(AudioItem item, String path, boolean fromAssets, String playlistId) {
        this.item = item;
        this.path = path;
        this.fromAssets = fromAssets;
        this.playlistId = playlistId;
    }
}
