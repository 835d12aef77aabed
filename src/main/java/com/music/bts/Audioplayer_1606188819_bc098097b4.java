/*
 * Fills a list with the current playlist's titles whenever PlaylistManager broadcasts that it
 * loaded or expanded the playlist; a failed load builds one with PlaylistExpander and starts
 * expanding it from resource arrays. A tap hands the item to TrackResolver with the bound cache
 * service, and ResolvedTrackListener then starts AudioService and records the item. A long press
 * shows progress dialog 3 while track details are read, then info dialog 2 built from the info
 * fields. Between onStart and onStop the activity is bound to AudioCacheService, loading
 * CACHE_FILE on start and saving it on stop.
 */
package com.music.bts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The audio player: lists the current playlist's tracks, plays the one tapped and shows a track's
 * details on a long press.
 */
public class Audioplayer_1606188819_bc098097b4 extends AndromoActivity implements AdapterView.OnItemClickListener {
    static final String PLAYLIST_FILE = "Audioplayer_1606188819_bc098097b4_playlist.json";
    static final String PLAYLIST_ID = "Audioplayer_1606188819_bc098097b4";
    static final String CACHE_FILE = "Audioplayer_1606188819_bc098097b4_cache";
    private static final String BROADCAST = Audioplayer_1606188819_bc098097b4_PlaylistManager.getActionPrefix() + "broadcast.";

    private static AndromoActivity.ParentNavigationHelper parentHelper = new AndromoActivity.ParentNavigationHelper();

    /**
     * Shown by showStatus; set from failed downloads and from resolver messages with codes -3 and
     * -1, and cleared when playback starts.
     */
    String statusText = "";
    /**
     * The info fields are read only when onCreateDialog builds dialog 2, so they must be set
     * before that dialog is shown.
     */
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoGenre = "";
    String infoComment = "";
    String infoDescription = "";
    /**
     * True from when dialog 2 is requested until it is dismissed.
     */
    boolean showingTrackInfo;

    /**
     * Compared by reference in onItemClick to choose between stopping and playing.
     */
    private AudioItem playingItem;
    /**
     * Its title goes into dialog 3's message; it is set just before that dialog is shown.
     */
    private AudioItem pendingInfoItem;
    /**
     * Null until the service connects and after it disconnects; TrackResolver gets whatever value
     * it holds at the tap.
     */
    private CacheController cache;
    private ArrayAdapter<String> adapter;
    private TextView statusView;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cache = ((LocalBinder<AudioCacheService>) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((BROADCAST + "PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                // First run, or an unreadable file: build the playlist from the arrays and save it for the next start.
                Audioplayer_1606188819_bc098097b4_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander(
                        PLAYLIST_ID, getString(R.string.Audioplayer_1606188819_bc098097b4_activity_title)).build());
                // The expansion runs in a service; its PLAYLIST_EXPANDED broadcast refreshes the
                // list through the else branch below.
                startService(Audioplayer_1606188819_bc098097b4_PlaylistManager.createExpandIntent(
                        Audioplayer_1606188819_bc098097b4.this, PLAYLIST_FILE,
                        R.array.Audioplayer_1606188819_bc098097b4_files,
                        R.array.Audioplayer_1606188819_bc098097b4_titles,
                        R.array.Audioplayer_1606188819_bc098097b4_descriptions,
                        R.array.Audioplayer_1606188819_bc098097b4_track_types, true));
            } else if ("com.music.bts.AudioCache.broadcast.ERROR".equals(intent.getAction())) {
                // A failed download: the cache service puts the downloader's text in ERROR_MESSAGE.
                statusText = intent.getStringExtra("com.music.bts.extra.ERROR_MESSAGE");
                showStatus(Audioplayer_1606188819_bc098097b4.this);
            } else {
                // Reached for PLAYLIST_LOADED and PLAYLIST_EXPANDED, the remaining actions in the
                // filter.
                showPlaylist();
            }
        }
    };

    static void startPlaying(Audioplayer_1606188819_bc098097b4 activity, AudioItem item, ResolvedTrack resolvedTrack) {
        activity.startService(AudioService.createPlayIntent(activity, resolvedTrack));
        // playingItem is set when the play intent is sent, not when the service confirms playback.
        activity.playingItem = item;
        activity.statusText = "";
    }

    static void dropTrackInfoDialog(Audioplayer_1606188819_bc098097b4 activity) {
        // Managed dialogs are cached after their first creation, so dialog 2 is removed to make
        // onCreateDialog build it again from the current info fields.
        activity.removeDialog(2);
    }

    static void clearPendingInfoItem(Audioplayer_1606188819_bc098097b4 activity) {
        activity.pendingInfoItem = null;
    }

    static void showStatus(Audioplayer_1606188819_bc098097b4 activity) {
        activity.statusView.setText(activity.statusText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setToolbarTitle needs the action bar installed by super.onCreate; without it the call
        // does nothing.
        setToolbarTitle(R.string.Audioplayer_1606188819_bc098097b4_activity_title);
        statusView = findViewById(R.id.status);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.tracks);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The context menu on the list gives onContextItemSelected the pressed row's position
        // through AdapterContextMenuInfo.
        registerForContextMenu(list);

        IntentFilter filter = new IntentFilter(BROADCAST + "PLAYLIST_LOADED");
        filter.addAction(BROADCAST + "PLAYLIST_NOT_LOADED");
        filter.addAction(BROADCAST + "PLAYLIST_EXPANDED");
        filter.addAction("com.music.bts.AudioCache.broadcast.ERROR");
        // The broadcasts add CATEGORY_DEFAULT, and a filter matches only if it lists every
        // category of the intent, so the filter needs it too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        // The receiver is registered before the load starts so the result broadcast cannot be
        // missed.
        startService(Audioplayer_1606188819_bc098097b4_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // The binding and the LOAD_CACHE request pair with the unbind and SAVE_CACHE in onStop.
        startService(new Intent("com.music.bts.AudioCache.action.LOAD_CACHE", null, this, AudioCacheService.class)
                .putExtra("com.music.bts.extra.FILENAME", CACHE_FILE));
    }

    @Override
    public void onStop() {
        // Sent as a started command, so the save does not depend on the binding released next.
        startService(new Intent("com.music.bts.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class)
                .putExtra("com.music.bts.extra.FILENAME", CACHE_FILE).putExtra("com.music.bts.extra.ONLY_IF_CHANGED", true));
        unbindService(cacheConnection);
        super.onStop();
    }

    private void showPlaylist() {
        // The list is rebuilt from scratch on every broadcast, so titles keep the playlist's order
        // and row positions match track indices in onItemClick and onContextItemSelected.
        adapter.clear();
        for (AudioItem item : tracks()) {
            adapter.add(item.title);
        }
    }

    private static Iterable<AudioItem> tracks() {
        Playlist playlist = Audioplayer_1606188819_bc098097b4_PlaylistManager.getCurrentPlaylist();
        // An empty list when no playlist has been set, so the loops over it do nothing.
        return playlist != null ? playlist.tracks : java.util.Collections.<AudioItem>emptyList();
    }

    private void play(AudioItem item) {
        TrackResolver.resolve(this, item, PLAYLIST_ID, cache, new ResolvedTrackListener(this, item));
        // Shows whatever statusText holds after resolve returns; a listener that runs later
        // changes the field but does not refresh the view.
        showStatus(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AudioItem item = Audioplayer_1606188819_bc098097b4_PlaylistManager.getCurrentPlaylist().tracks.get(position);
        // isPlaying turns false after the track ends or fails, so a tap on the same item then
        // plays it again.
        if (item == playingItem && AudioService.isPlaying()) {
            startService(new Intent(AudioService.ACTION_STOP, null, this, AudioService.class));
            playingItem = null;
        } else {
            play(item);
        }
    }

    /** The autoplay intent of a finished download: plays its item. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String uri = intent.getStringExtra(TrackResolver.EXTRA_AUTOPLAY_URI);
        for (AudioItem item : tracks()) {
            // Matches on the file field; a missing or unknown URI plays nothing.
            if (item.file.equals(uri)) {
                play(item);
                return;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, R.id.track_info, Menu.NONE, R.string.track_info);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.track_info) {
            return super.onContextItemSelected(menuItem);
        }
        int position = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position;
        AudioItem item = Audioplayer_1606188819_bc098097b4_PlaylistManager.getCurrentPlaylist().tracks.get(position);
        // The position indexes the current playlist in the order showPlaylist added the titles.
        pendingInfoItem = item;
        // Shown before the fetch starts, with pendingInfoItem already set so the message names the
        // track.
        showDialog(3);
        if (item.isUrl()) {
            // A URL has no local file to read
            new Handler().post(new TrackInfoWithoutDetails(this, item));
        } else {
            // On success TrackInfoCallback swaps dialog 3 for dialog 2; on failure
            // TrackInfoFailure closes it and shows a toast.
            TrackDetails.fetch(this, item.file, new TrackInfoCallback(this, item),
                    new TrackInfoFailure(this));
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            // Dialog 3's message names the pending track, or is blank when none is set.
            progress.setMessage(getString(R.string.reading_track_info, pendingInfoItem != null ? pendingInfoItem.title : ""));
            return progress;
        }
        if (id == 2) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(infoTitle)
                    .setMessage(getString(R.string.track_info_details, infoDescription, infoArtist, infoAlbum, infoGenre))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clears the flag however the dialog is closed.
                    showingTrackInfo = false;
                }
            });
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audioplayer_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.preferences) {
            // Preferences opens PodcastPreferences; every other item, including Up, goes to
            // AndromoActivity.
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView() {
        // Called by AndromoActivity.onCreate after super.onCreate, so the views looked up in this
        // class's onCreate already exist.
        setContentView(R.layout.audioplayer_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1606188819_bc098097b4_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio Player";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Up starts the first of these names, and the toolbar shows Up when any of them loads.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Passes a resolved track back to the activity with the item it was requested for. Messages with
     * codes other than -3 and -1 have no effect.
     */
    static final class ResolvedTrackListener implements TrackResolver.Listener {
        final Audioplayer_1606188819_bc098097b4 activity;
        final AudioItem item;

        ResolvedTrackListener(Audioplayer_1606188819_bc098097b4 activity,
                AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onResolved(ResolvedTrack resolvedTrack) {
            Audioplayer_1606188819_bc098097b4.startPlaying(activity, item, resolvedTrack);
        }

        @Override
        public final void onMessage(String message, int code) {
            // Only codes -3 and -1 carry a text to keep
            if (code == -3 || code == -1) {
                // The text is not displayed here; it appears at the next showStatus call.
                activity.statusText = message;
            }
        }
    }

    /**
     * Shows dialog 2 for a local track once TrackDetails returns, filling artist, album and genre
     * from the details.
     */
    static final class TrackInfoCallback implements TrackDetailsCallback {
        final Audioplayer_1606188819_bc098097b4 activity;
        final AudioItem item;

        TrackInfoCallback(Audioplayer_1606188819_bc098097b4 activity,
                AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackDetails(TrackDetails details) {
            // Dialog 3 is removed, and dialog 2 is removed and rebuilt before showDialog, so the
            // new fields are used.
            activity.removeDialog(3);
            Audioplayer_1606188819_bc098097b4.clearPendingInfoItem(activity);
            activity.infoTitle = item.title;
            // A null details object still opens the dialog, with artist, album and genre left blank.
            if (details != null) {
                activity.infoArtist = details.artist;
                activity.infoAlbum = details.album;
                activity.infoGenre = details.genre;
            } else {
                activity.infoArtist = "";
                activity.infoAlbum = "";
                activity.infoGenre = "";
            }
            activity.infoComment = "";
            activity.infoDescription = item.description;
            Audioplayer_1606188819_bc098097b4.dropTrackInfoDialog(activity);
            // Set before showDialog so it is already true while dialog 2 is up.
            activity.showingTrackInfo = true;
            Audioplayer_1606188819_bc098097b4.showStatus(activity);
            activity.showDialog(2);
        }
    }

    /**
     * Opens the track info dialog with only the title and description. Artist, album, genre and
     * comment are set to empty strings.
     */
    static final class TrackInfoWithoutDetails implements Runnable {
        final Audioplayer_1606188819_bc098097b4 activity;
        final AudioItem item;

        TrackInfoWithoutDetails(Audioplayer_1606188819_bc098097b4 activity,
                AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            Audioplayer_1606188819_bc098097b4.clearPendingInfoItem(activity);
            Audioplayer_1606188819_bc098097b4.showStatus(activity);
            activity.infoTitle = item.title;
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
            activity.infoComment = "";
            activity.infoDescription = item.description;
            // Same dialog sequence as TrackInfoCallback, except that the status is refreshed
            // before the fields are set.
            Audioplayer_1606188819_bc098097b4.dropTrackInfoDialog(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }

    /**
     * Closes dialog 3 and tells the user the track info could not be fetched.
     */
    static final class TrackInfoFailure implements Runnable {
        final Audioplayer_1606188819_bc098097b4 activity;

        TrackInfoFailure(Audioplayer_1606188819_bc098097b4 activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // Without this, the progress dialog would stay up after a failed fetch.
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
