/*
 * Holds one immutable playlist entry; isUrl tells URL tracks from local ones by their track type.
 */
package com.music.bts;

/**
 * One track of a playlist: an asset path or a URL, with its title, description and track type.
 */
public class AudioItem {
    static final String TYPE_URL = "url";

    public final String file;
    public final String title;
    public final String description;
    public final String trackType;

    public AudioItem(String file, String title, String description, String trackType) {
        this.file = file;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
    }

    boolean isUrl() {
        // Called on the constant, so a null trackType gives false instead of throwing.
        return TYPE_URL.equals(trackType);
    }
}
