/*
 * Process-wide image loader. getInstance creates it once, keeping the application context.
 * loadDrawable answers from an in-memory map or queues a decode on one background thread, then
 * posts the result to the main thread. The view's tag is the handshake: the caller sets the tag to
 * the path before calling. The drawable is applied only if the tag still matches, and the tag is
 * cleared afterwards.
 */
package com.music.bts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads asset images off the main thread and keeps them for the life of the process.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final Context context;
    /**
     * A concurrent map, because the worker thread writes it while the main thread reads it.
     * Nothing is ever removed, so every loaded image stays in memory.
     */
    private final Map<String, BitmapDrawable> cache = new ConcurrentHashMap<>();
    /**
     * A single thread, so decodes run one at a time in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        // The application context is kept so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling at once still share one instance. The context of
     * later calls is ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting to load it; the loaded
     * drawable goes to the request's view while the view's tag still equals the path.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        // A path requested again before its first decode finishes is decoded a second time. The
        // later result replaces the earlier one in the map.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable loaded = decode(assetPath);
                // A failed open is not cached, so a later call tries again. The waiting view keeps
                // whatever image it had.
                if (loaded == null) {
                    return;
                }
                cache.put(assetPath, loaded);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops a result whose view has since been given another
                        // path, as happens with recycled views. Clearing the tag marks the request
                        // as served.
                        if (assetPath.equals(request.imageView.getTag())) {
                            request.imageView.setImageDrawable(loaded);
                            request.imageView.setTag(null);
                        }
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        AssetManager assets = context.getAssets();
        try (InputStream in = assets.open(assetPath)) {
            // Only an IOException from opening or reading the asset gives null here.
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
