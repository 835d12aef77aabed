/*
 * Holds a read-only playlist and two helpers that produce one. PlaylistLoader reads a JSON file in
 * the app's files directory into a Playlist, or writes its Playlist back to such a file. It keeps
 * its progress in a volatile state that another thread can read, or set to CANCELLED.
 * PlaylistExpander gathers tracks from parallel arrays and builds a Playlist, and returns null
 * once cancel() has been called. The public constructor copies the fields of the playlist that a
 * loader has read or been given.
 */
package com.music.bts;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A playlist: its id, name and details, and its tracks.
 */
public class Playlist {
    public final String id;
    public final String name;
    public final String author;
    public final String description;
    public final String version;
    /**
     * Stored as the list passed in; unlike tracks, it is not wrapped read-only.
     */
    public final List<String> tags;
    public final List<AudioItem> tracks;

    private Playlist(String id, String name, String author, String description, String version,
            List<String> tags, List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        this.author = author;
        this.description = description;
        this.version = version;
        this.tags = tags;
        // The read-only wrapper stops callers from adding or removing tracks through this field,
        // but changes to the passed list still show through, which is why build() passes a copy.
        this.tracks = Collections.unmodifiableList(tracks);
    }

    /**
     * Needs a loader that already holds a playlist, either read by load() or passed to the
     * one-argument constructor.
     */
    public Playlist(PlaylistLoader loader, Context context) {
        this(loader.playlist.id, loader.playlist.name, loader.playlist.author, loader.playlist.description,
                loader.playlist.version, loader.playlist.tags, loader.playlist.tracks);
    }

    /**
     * Reads a playlist from, or writes one to, a file in the app's files directory.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        /**
         * Volatile so that CANCELLED, written by another thread, is seen by the checks inside
         * load() without further locking.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /**
         * Epoch milliseconds: the value read from the file by load(), or the time of the last
         * save().
         */
        public long timestampMillis;
        /**
         * Null until load() builds a playlist or one is passed in; save() reads it and needs it
         * set.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        /** A missing file throws FileNotFoundException, a bad one IOException. */
        public void load(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            try (FileInputStream in = new FileInputStream(context.getFileStreamPath(filename))) {
                // Every key read below is required, and getString, getLong and getJSONArray throw
                // JSONException when a key is missing or has the wrong type.
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                List<String> tags = new ArrayList<>();
                JSONArray tagArray = json.getJSONArray("tags");
                for (int i = 0; i < tagArray.length(); i++) {
                    tags.add(tagArray.getString(i));
                }
                List<AudioItem> tracks = new ArrayList<>();
                JSONArray trackArray = json.getJSONArray("tracks");
                // Cancellation is checked between tracks, so a cancelled load stops early but
                // still builds a playlist from the tracks read so far.
                for (int i = 0; i < trackArray.length() && !isCancelled(); i++) {
                    JSONObject track = trackArray.getJSONObject(i);
                    tracks.add(new AudioItem(track.getString("file"), track.getString("title"),
                            track.getString("description"), track.getString("trackType")));
                }
                timestampMillis = json.getLong("timestampMillis");
                playlist = new Playlist(json.getString("id"), json.getString("name"), json.getString("author"),
                        json.getString("description"), json.getString("version"), tags, tracks);
                // A cancelled load keeps state CANCELLED rather than FINISHED, so callers can tell
                // that the playlist may hold only some of the tracks.
                if (!isCancelled()) {
                    state = LoaderState.FINISHED;
                }
            } catch (JSONException e) {
                // JSON errors become an IOException carrying the file name, so callers handle one
                // exception type; state is FAILED in both branches.
                state = LoaderState.FAILED;
                throw new IOException("Bad playlist file " + filename, e);
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
        }

        public void save(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            // The same timestamp is written to the file and kept on the loader, so a later load()
            // of this file yields this value.
            timestampMillis = System.currentTimeMillis();
            try (FileOutputStream out = new FileOutputStream(context.getFileStreamPath(filename))) {
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    // Keys match the ones load() reads, so a saved file loads back with the same
                    // fields; for example, a track whose file is a.mp3 is written as
                    // {"file":"a.mp3","title":...}.
                    tracks.put(new JSONObject().put("file", item.file).put("title", item.title)
                            .put("description", item.description).put("trackType", item.trackType));
                }
                JSONObject json = new JSONObject().put("id", playlist.id).put("name", playlist.name)
                        .put("author", playlist.author).put("description", playlist.description)
                        .put("version", playlist.version).put("tags", new JSONArray(playlist.tags))
                        .put("timestampMillis", timestampMillis).put("tracks", tracks);
                // The whole document is built in memory and written in one call as UTF-8, the
                // encoding load() decodes with.
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                state = LoaderState.FINISHED;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Cannot write playlist " + filename, e);
            }
        }
    }

    /**
     * Builds a playlist with the given id and name from the string arrays of its tracks.
     */
    public static class PlaylistExpander {
        public enum ExpanderState { PENDING, RUNNING, FINISHED, CANCELLED }

        public volatile ExpanderState state = ExpanderState.PENDING;
        /**
         * Optional details default to empty strings and an empty tag list; set them before
         * build().
         */
        public String author = "";
        public String description = "";
        public String version = "";
        public List<String> tags = new ArrayList<>();
        private final String id;
        private final String name;
        private final List<AudioItem> tracks = new ArrayList<>();

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * All four arrays are indexed by position up to files.length, so a shorter titles,
         * descriptions or trackTypes array throws ArrayIndexOutOfBoundsException. Returns this so
         * that calls can be chained.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            for (int i = 0; i < files.length; i++) {
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            return this;
        }

        /** The playlist, or null when the expander was cancelled. */
        public Playlist build() {
            // State is checked before and after construction, so a cancel() from another thread
            // made before or during construction yields null instead of a playlist.
            if (isCancelled()) {
                return null;
            }
            state = ExpanderState.RUNNING;
            // Copying the tracks keeps later addTracks calls from changing the playlist already
            // built.
            Playlist playlist = new Playlist(id, name, author, description, version, tags, new ArrayList<>(tracks));
            if (isCancelled()) {
                return null;
            }
            state = ExpanderState.FINISHED;
            return playlist;
        }

        public void cancel() {
            state = ExpanderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == ExpanderState.CANCELLED;
        }
    }
}
