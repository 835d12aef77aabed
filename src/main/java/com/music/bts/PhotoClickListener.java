/*
 * Callback that receives the position of a tapped thumbnail.
 */
package com.music.bts;

/**
 * Told when a thumbnail is tapped.
 */
public interface PhotoClickListener {
    void openPhotoDetail(int position);
}
