/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. Callers build start intents with
 * createLoadIntent or createExpandIntent. onHandleIntent dispatches on the action: loading and
 * saving go through a Playlist.PlaylistLoader, and expansion goes through a
 * Playlist.PlaylistExpander fed from four string-array resources. Each status change is kept in a
 * volatile field and also written to private SharedPreferences, so the static status queries work
 * from any ContextWrapper. The static currentPlaylist is replaced after a successful load or
 * expansion, and it is the input to expand and save. A CANCEL intent is caught in onStartCommand
 * on the main thread so that it can flag work already running.
 */
package com.music.bts;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1606188819_bc098097b4_PlaylistManager extends IntentService
{
    // Actions
    private static final String ACTION_LOAD =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.action.CANCEL";

    // Broadcasts
    private static final String ACTION_PLAYLIST_LOADED =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager.broadcast.ERROR";

    // ACTION_EXPAND params
    private static final String EXTRA_FILES_RES_ID =
            "com.music.bts.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.music.bts.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.music.bts.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.music.bts.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // ACTION_EXPAND, ACTION_LOAD, ACTION_SAVE params
    private static final String EXTRA_FILENAME =
            "com.music.bts.PlaylistManager.extra.FILENAME";

    // Broadcast param
    private static final String EXTRA_PLAYLIST_ID =
            "com.music.bts.PlaylistManager.extra.PLAYLIST_ID";

    // ACTION_LOAD param
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.music.bts.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // ACTION_EXPAND param
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.music.bts.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // ACTION_ERROR and ACTION_PLAYLIST_NOT_LOADED broadcast param
    private static final String EXTRA_STATUS =
            "com.music.bts.PlaylistManager.extra.STATUS";

    /**
     * Name of the private preferences file holding the persisted status; saveStatus writes it and
     * getStatus reads it.
     */
    private static final String PREFERENCES_NAME =
            "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager";

    private static final String PLAYLIST_STATUS_VAR = "STATUS";
    /**
     * Set in onCreate; every broadcast goes through it, so they reach only receivers in this app's
     * process.
     */
    private LocalBroadcastManager broadcastManager;

    // The one current playlist
    private static Playlist currentPlaylist;

    /**
     * Volatile because setStatus writes it on the worker thread while onDestroy reads it on the
     * main thread; broadcastError also copies it into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Returns a playlist only when the file loads, the load is neither cancelled nor FAILED, and
     * the data is fresh enough; otherwise it returns null and leaves a status explaining why. On
     * cancellation the status stays as the caller set it (LOADING), and onHandleIntent then
     * reports CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // Kept in a field rather than a local so that onDestroy and onStartCommand can mark it
        // cancelled from the main thread.
        playlistLoader =
                new Playlist.PlaylistLoader();
        if (playlistLoader != null)
        {
            try
            {
                // Captured before load, so the age is measured against the moment loading began,
                // not when it finished.
                long nowMillisecs = System.currentTimeMillis();
                // Start loading the playlist from a file
                playlistLoader.load(this, filename);
                // If cancelled, we're done after loading the file
                if (!playlistLoader.isCancelled() &&
                        !(playlistLoader.state ==
                                Playlist.PlaylistLoader.LoaderState.FAILED))
                {
                    // Example: with a max age of 86,400,000 and a file stamped 90,000,000 ms
                    // before now, the age is 90,000,000, which exceeds the limit, so the result is
                    // STALE.
                    long ageMillisecs = nowMillisecs -
                            playlistLoader.timestampMillis;
                    // A max age of 0 or less disables the check. A negative age, meaning a
                    // timestamp later than now, also counts as stale.
                    if ((maxAgeMillisecs > 0) &&
                        ((ageMillisecs < 0) ||
                                (ageMillisecs > maxAgeMillisecs)))
                    {
                        // Too old
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = new Playlist(playlistLoader, this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent makes this playlist current
                        // and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (playlistLoader.state ==
                        Playlist.PlaylistLoader.LoaderState.FAILED)
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex)
            {
                // This handler has to precede the IOException one because FileNotFoundException is
                // its subclass; that keeps NOT_FOUND distinct from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Moves the status to SAVING, then to SAVED with a PLAYLIST_SAVED broadcast, or to
     * ERROR_SAVING with an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean success = false;

        // A null playlist, or a null or empty filename, skips the save entirely and falls through
        // to the error path below.
        if (playlist != null &&
            filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field; onDestroy leaves it alone while the status is SAVING, so
            // a save in progress is not marked cancelled.
            playlistLoader =
                    new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null)
            {
                try
                {
                    // Start saving the playlist to a file
                    playlistLoader.save(this, filename);
                    // The save counts as successful only if it returns without throwing.
                    setStatus(PlaylistStatus.SAVED);
                    success = true;

                    broadcastPlaylistSaved(filename);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                    success = false;
                }
            }
        }

        // One exit serves both a rejected input and an IOException. setStatus must come before
        // broadcastError, because broadcastError copies the status field into EXTRA_STATUS.
        if (!success)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Broadcast error
            broadcastError(filename, null);
        }
    }

    /**
     * Shared between the worker thread, which creates these objects, and the main-thread callbacks
     * that cancel them.
     */
    private Playlist.PlaylistLoader playlistLoader;
    private Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1606188819_bc098097b4_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1606188819_bc098097b4_PlaylistManager");
    }

    /**
     * Package-private and static, so other classes can read the playlist without binding to the
     * service.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newCurrentPlaylist)
    {
        currentPlaylist = newCurrentPlaylist;
    }

    // Use ONLY for reading
    static PlaylistStatus getStatus(
            ContextWrapper context)
    {
        // Stays UNKNOWN when the preferences are unavailable or no status has been written yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PLAYLIST_STATUS_VAR))
        {
            // valueOf throws IllegalArgumentException for text that is not a constant name;
            // saveStatus only ever stores name() values.
            status = PlaylistStatus.valueOf(prefs.getString(
                    PLAYLIST_STATUS_VAR, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isLoadingOrExpanding(
            ContextWrapper context)
    {
        // Based on the persisted value, so it reflects the last status written by any instance of
        // the service, even one no longer running.
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(
            ContextWrapper context)
    {
        // True only for EXPANDING; LOADING does not count here.
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(
            ContextWrapper context)
    {
        // Either SAVING or EXPANDING makes this true.
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Every action and broadcast string above starts with this prefix, so a receiver can match all
     * of them. The extra keys use a different prefix and do not match.
     */
    public static String getActionPrefix() {
        return "com.music.bts.Audioplayer_1606188819_bc098097b4.PlaylistManager" + ".";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // IntentService calls onCreate before any intent reaches onHandleIntent, so the manager is
        // ready for every broadcast.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // The loader is skipped while SAVING, and only PENDING or RUNNING states are overwritten,
        // so a finished or failed load keeps its final state.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) &&
            (playlistLoader.state ==
                    Playlist.PlaylistLoader.LoaderState.PENDING ||
                    playlistLoader.state ==
                            Playlist.PlaylistLoader.LoaderState.RUNNING))
        {
            playlistLoader.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null &&
             (playlistExpander.state ==
                        Playlist.PlaylistExpander.ExpanderState.PENDING ||
              playlistExpander.state ==
                        Playlist.PlaylistExpander.ExpanderState.RUNNING))
        {
            // The expander is cancelled through its cancel() method rather than by assigning its
            // state.
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is recorded before the filename is checked, so even a request without a
                // filename passes through LOADING before ending at ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is one day: 86,400 × 1,000 = 86,400,000 ms, which fits in an int.
                // createLoadIntent always sends 0 instead.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400 * 1000);

                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation wins over any result. It covers the cancel flag, a loader
                    // cancelled by onDestroy or onStartCommand, and an expander left cancelled by
                    // earlier work.
                    if (cancelled ||
                            (playlistLoader != null && playlistLoader.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Broadcast error
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            // Send notification broadcast
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            // A new Playlist is being loaded so, make it the
                            // current playlist
                            currentPlaylist = playlist;
                            // Receivers get both the source filename and the new playlist's id.
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // Send notification broadcast
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(
                                Intent.CATEGORY_DEFAULT);

                        // The status name tells receivers why nothing was loaded, for example
                        // STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    // A missing or empty filename ends here without any attempt to load.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Broadcast error
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // EXPANDING is recorded even when there is no current playlist, before the status
                // changes to ERROR_EXPANDING below.
                setStatus(PlaylistStatus.EXPANDING);

                if (currentPlaylist != null)
                {
                    boolean savePlaylistAfterwards = false;
                    Playlist playlist = null;
                    // The id is captured before currentPlaylist can be replaced, so error
                    // broadcasts name the playlist the expansion started from.
                    String playlistId = currentPlaylist.id;
                    // Each resource ID defaults to 0 when its extra is absent. 0 names no
                    // resource, so callers must supply all four array IDs.
                    int filesResourceId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResourceId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // The save flag is read whenever the filename is not exactly empty. A null
                    // filename gets past this check, and savePlaylist later turns it into
                    // ERROR_SAVING.
                    if (!"".equals(filename))
                    {
                        savePlaylistAfterwards =
                                intent.getBooleanExtra(
                                        EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (!cancelled)
                    {
                        Resources res = currentPlaylist != null ? getResources() : null;
                        if (res != null)
                        {
                            // Stored in the field so that onStartCommand or onDestroy can cancel
                            // it while addTracks or build is running.
                            playlistExpander =
                                    new Playlist.PlaylistExpander(
                                            playlistId,
                                            currentPlaylist.name);
                            if (playlistExpander != null)
                            {
                                String[] files =
                                        res.getStringArray(filesResourceId);
                                String[] titles =
                                        res.getStringArray(titlesResourceId);
                                String[] descs =
                                        res.getStringArray(descsResourceId);
                                String[] trackTypes =
                                        res.getStringArray(trackTypesResourceId);

                                // Metadata is carried over from the current playlist, so the
                                // expanded playlist keeps its author, description, version and
                                // tags.
                                playlistExpander.author =
                                        currentPlaylist.author;
                                playlistExpander.description =
                                        currentPlaylist.description;
                                playlistExpander.version =
                                        currentPlaylist.version;
                                playlistExpander.tags =
                                        currentPlaylist.tags;

                                // The four arrays are handed to addTracks in this order: files,
                                // titles, descriptions, track types.
                                playlist = playlistExpander.addTracks(files, titles, descs, trackTypes)
                                        .build();
                            }
                        }
                    }
                    else
                    {
                        // This branch covers a cancel that arrived before expansion started, so no
                        // expander is built for this request.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast error
                        broadcastError(null, currentPlaylist.id);
                    }

                    // An expander cancelled during the build takes precedence over any playlist it
                    // returned.
                    if ((playlistExpander != null) && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast error
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is recorded before AudioService is notified and the broadcast
                        // is sent.
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the expanded playlist, which currentPlaylist
                        // becomes just below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null)
                        {
                            // Send notification broadcast
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            // Make the expanded playlist the current playlist
                            currentPlaylist = playlist;
                            // Only the new playlist's id is sent; this broadcast carries no
                            // filename.
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (savePlaylistAfterwards)
                        {
                            // Runs after the EXPANDED broadcast, so the status moves on from
                            // EXPANDED through SAVING to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
                        }
                    }
                    else if (!cancelled)
                    {
                        // This is reached only when not cancelled, so the cancelled branch above
                        // does not get a second error broadcast.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Broadcast error
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Broadcast error
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again itself. A null currentPlaylist ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * The field is updated first, then persisted, so broadcasts sent in the same step report the
     * new status.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(PLAYLIST_STATUS_VAR, status);
    }

    // Use ONLY for writing
    private void saveStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = this.getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so getStatus called right after this sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * The filename and playlist id extras are added only when non-null, so receivers must treat
     * both as optional.
     */
    private void broadcastError(String filename, String playlistId)
    {
        // Send error notification broadcast
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                ACTION_ERROR);
        broadcastIntent.addCategory(
                Intent.CATEGORY_DEFAULT);
        // Reads the status field, so every caller sets the status before calling this.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        // Send notification broadcast
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(
                Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The load intent carries a max age of 0, which switches off the staleness check. For example,
     * a file 5,000,000 ms old still loads, because maxAgeMillisecs > 0 is false.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1606188819_bc098097b4_PlaylistManager.class);
        intent.putExtra(
                EXTRA_FILENAME,
                filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Passing saveAfterExpanding as true makes the service save the expanded playlist to filename
     * after the EXPANDED broadcast.
     */
    static Intent createExpandIntent(Context context, String filename, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId, boolean saveAfterExpanding)
    {
        Intent intent = new Intent(ACTION_EXPAND, null, context,
                Audioplayer_1606188819_bc098097b4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_FILES_RES_ID, filesResId);
        intent.putExtra(EXTRA_TITLES_RES_ID, titlesResId);
        intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, descriptionsResId);
        intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, trackTypesResId);
        intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);

        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // IntentService runs this on the main thread before queuing the intent, so a cancel
            // takes effect while an earlier intent is still on the worker thread.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    // The loader is marked cancelled directly; loadPlaylist and onHandleIntent
                    // check this through isCancelled.
                    playlistLoader.state =
                            Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy and its own cancellation
                // checks.
                stopSelf();
            }
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
