/*
 * Pairs an image view with the asset path it should show, so ImageLoader can check on delivery
 * that the view still wants that path.
 */
package com.music.bts;

import android.widget.ImageView;

/**
 * An image view waiting for the asset at path.
 */
public class ImageLoadRequest {
    final ImageView imageView;
    final String path;

    public ImageLoadRequest(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }
}
