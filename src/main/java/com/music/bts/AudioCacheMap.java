/*
 * Keeps per-URI download records in insertion order and evicts the earliest entry, deleting its
 * file, once a new key pushes the count past capacity. Every setter goes through item(), so
 * writing to an unknown key creates it, while the getters return empty defaults. save and load
 * share one binary layout, which the cache services use to move maps to and from disk. State
 * changes call the status listener after the lock is released; evictions call the delete listener
 * while holding it.
 */
package com.music.bts;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio download cache: URI to CacheItem, at most capacity entries, the oldest dropped with
 * its file. Shared between the main thread and the worker services, so every access locks it.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleted(String key, String path, boolean result);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Each listener is read once into a local before its call, so one cleared by another thread is
     * never invoked as null.
     */
    volatile CacheController.StatusListener statusListener;
    volatile DeleteListener deleteListener;

    private final int capacity;
    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    private final String cacheDirectory =
            new File(System.getProperty("java.io.tmpdir"), "audio_cache").getAbsolutePath();

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /** Reads a map written by save; a missing file throws FileNotFoundException. */
    static AudioCacheMap load(File file, int capacity) throws IOException {
        // Records are read in the order save writes them: key, path, size, state name, saved flag;
        // fileName is not stored but derived from the path by setItemPath. Records beyond capacity
        // evict earlier ones as they are read.
        AudioCacheMap map = new AudioCacheMap(capacity, null);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int count = in.readInt(); count > 0; count--) {
                String key = in.readUTF();
                CacheItem item = map.item(key);
                map.setItemPath(key, in.readUTF());
                item.size = in.readInt();
                item.state = CacheItem.State.valueOf(in.readUTF());
                item.saved = in.readBoolean();
            }
        } catch (IllegalArgumentException e) {
            // State.valueOf throws IllegalArgumentException for an unknown state name; wrapping it
            // lets callers treat a bad file as any other read error.
            throw new IOException("Bad cache file " + file, e);
        }
        return map;
    }

    synchronized void save(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The count leads so load knows how many records follow, and records go out in
            // insertion order so a reloaded map evicts in the same order.
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(item.path);
                out.writeInt(item.size);
                out.writeUTF(item.state.name());
                out.writeBoolean(item.saved);
            }
        }
    }

    /** The entry for key, created (and the oldest dropped past capacity) when missing. */
    private synchronized CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            // Example: with capacity 2 and keys a then b, adding c makes the size 3, so a, the
            // first key in insertion order, is removed; get does not reorder this map.
            if (items.size() > capacity) {
                String oldest = items.keySet().iterator().next();
                String path = items.remove(oldest).path;
                // Deletion counts as done when the item had no path, its file is already gone, or
                // File.delete succeeds; the listener receives that flag.
                boolean deleted = path.length() == 0 || !new File(path).exists() || new File(path).delete();
                DeleteListener listener = deleteListener;
                if (listener != null) {
                    listener.onDeleted(oldest, path, deleted);
                }
            }
        }
        return item;
    }

    private void changeState(String key, int size, boolean setSize, CacheItem.State state) {
        synchronized (this) {
            CacheItem item = item(key);
            if (setSize) {
                item.size = size;
            }
            item.state = state;
        }
        // The status listener runs outside the synchronized block, so it never runs while this map
        // is locked.
        CacheController.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    public synchronized void setItemSize(String key, int size) {
        item(key).size = size;
    }

    public void setItemSizeAndState(String key, int size, CacheItem.State state) {
        changeState(key, size, true, state);
    }

    public void setItemState(String key, CacheItem.State state) {
        changeState(key, 0, false, state);
    }

    public synchronized void setItemPath(String key, String path) {
        CacheItem item = item(key);
        item.path = path;
        item.fileName = new File(path).getName();
    }

    public synchronized void markItemSaved(String key, boolean saved) {
        item(key).saved = saved;
    }

    public synchronized boolean isItemCached(String key) {
        CacheItem item = items.get(key);
        // An entry that exists but is not marked saved counts as not cached.
        return item != null && item.saved;
    }

    public synchronized boolean containsItem(String key) {
        return items.containsKey(key);
    }

    public synchronized String getItemPath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    public synchronized String getItemFileName(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.fileName : "";
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // Unknown keys get CacheItem.empty() rather than null, and no entry is created.
        return item != null ? item : CacheItem.empty();
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    /** A path in the cache directory, named after the URI's last segment, that no file or item uses. */
    public synchronized String createFileName(String uri) {
        // Example: a URI ending in /my song.mp3 gives my_song.mp3, and a URI with no slash uses
        // the whole string; anything outside letters, digits, dot, underscore and hyphen becomes
        // an underscore.
        String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(cacheDirectory, name);
        // Tries name, then 1_name, 2_name and so on until neither a file on disk nor an entry of
        // this map uses the path.
        for (int counter = 1; file.exists() || isPathUsed(file.getAbsolutePath()); counter++) {
            file = new File(cacheDirectory, counter + "_" + name);
        }
        return file.getAbsolutePath();
    }

    private boolean isPathUsed(String path) {
        for (CacheItem item : items.values()) {
            if (item.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the other map's entries that this one lacks. */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        // The other map is copied under its own lock, which is released before this map is locked,
        // so the two locks are never held together.
        synchronized (other) {
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                // Existing keys keep their own data; new keys get fresh items with the fields
                // copied, which may evict this map's oldest entries past capacity.
                if (!items.containsKey(entry.getKey())) {
                    CacheItem item = item(entry.getKey());
                    CacheItem from = entry.getValue();
                    item.path = from.path;
                    item.fileName = from.fileName;
                    item.size = from.size;
                    item.state = from.state;
                    item.saved = from.saved;
                }
            }
        }
    }
}
