/*
 * Keeps an in-memory map of cached audio items keyed by source URI. It queues downloads of those
 * items to FileDownloader and saves or loads the map through the AudioCacheSaver and
 * AudioCacheLoader services, then reports every outcome as a local broadcast. Requests arrive
 * through onStartCommand or through the binder and end in downloadFile, deleteCachedFile,
 * saveCache or startLoad, which start worker services. Their results come back as local broadcasts
 * to the four inner receivers registered in onCreate. Those receivers update cacheMap,
 * pendingDownloads, activeDownloadCount and the save timestamps, then rebroadcast under AudioCache
 * actions. The static cacheMaps registry holds maps by cache filename, and a save starts when the
 * last active download ends and again in onDestroy.
 */
package com.music.bts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CacheController over a single current AudioCacheMap. The public item accessors pass
 * straight to cacheMap and return an empty or false default once onDestroy has set cacheMap to
 * null.
 */
public class AudioCacheService extends Service implements CacheController {

    /**
     * Names the cache file that cacheMap belongs to and stays empty until switchToCache sets it.
     * SAVE_CACHE and LOAD_CACHE fall back to it, downloadFile stamps it on each download, and
     * FileDownloaderReceiver compares against it to decide whether a result belongs to the current
     * cache.
     */
    String currentFilename = "";
    /**
     * Goes up by one in showForegroundNotification for each download started. It goes down by one
     * for each finished, cancelled or failed download that the receivers count as pending. When it
     * drops to zero or below, it is clamped to 0, a save runs if needed, and the foreground
     * notification is removed.
     */
    private int activeDownloadCount;

    LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Filename of the save in flight, or "" when there is none. startSaver drops a second request
     * for the same name while it is set, and the saver receiver ignores results for any other
     * name.
     */
    private String pendingSaveFilename;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Filename of the load in flight, or "" when there is none. startLoad skips a repeat request
     * for it, and LoaderReceiver accepts LOADED, CANCELLED and errors only for this name, except
     * in merge mode.
     */
    private String pendingLoadFilename;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * URIs that are queued or downloading. The set is created lazily and set back to null whenever
     * its last entry is removed, so every reader checks for null first.
     */
    private Set<String> pendingDownloads;
    /**
     * Start time of the last save that completed successfully. hasUnsavedChanges compares
     * lastActivityTime against it.
     */
    private long lastSaveTime;
    /**
     * When the save in flight started. SAVED makes it lastSaveTime, so changes made while the save
     * ran still count as unsaved.
     */
    private long pendingSaveTime;
    /**
     * Stamped on every item status change and after each load or merge. A value later than
     * lastSaveTime means the map has unsaved changes.
     */
    private long lastActivityTime;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Shared by all instances because it is static, and created on the first registerCacheMap
     * call. getCacheMap lets other code find a map by its cache filename.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * If set, it receives each status change after the STATUS_CHANGE broadcast has gone out.
     */
    private CacheController.StatusListener externalStatusListener;
    /**
     * Names a load to run after the save in flight ends. The saver receiver starts it on SAVED,
     * CANCELLED or ERROR, and startLoad clears it whenever it starts that same name itself.
     */
    private String pendingLoadName = "";

    /**
     * Attached to every map this service adopts. A deletion that succeeds becomes a DELETED
     * broadcast. A failure becomes an ERROR broadcast carrying the key and a localized message
     * with the path.
     */
    private AudioCacheMap.DeleteListener deleteListener =
        new AudioCacheMap.DeleteListener() {
            @Override
            public final void onDeleted(String key, String path, boolean result) {
                if (result) {
                    broadcastDeleted(key, path);
                } else {
                    broadcastErrorMessage(key, getString(
                        R.string.unable_to_delete_file, path));
                }
            }
        };

    /**
     * Created at construction with the default size. onCreate replaces it if it is null or EMPTY,
     * switchToCache and merge loads swap it, and onDestroy sets it to null, which is why the
     * accessors check for null.
     */
    AudioCacheMap cacheMap = new AudioCacheMap(
        getDefaultCacheSize(), deleteListener);

    /**
     * Connects item state changes in the map to the outside world. Each change stamps
     * lastActivityTime, sends STATUS_CHANGE with the state name and URI, and then calls
     * externalStatusListener if one is set.
     */
    private CacheController.StatusListener statusListener
        = new CacheController.StatusListener() {
            @Override
            public final void onStatusChanged(
                    String fromUri, CacheItem.State newState) {
                // Stamping the time here is what makes any state change count as unsaved, and
                // saveIfChanged depends on it.
                lastActivityTime = System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setAction(
                    "com.music.bts.AudioCache.broadcast.STATUS_CHANGE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(
                    "com.music.bts.extra.STATUS", newState.name());
                intent.putExtra(
                    "com.music.bts.extra.FILE", fromUri);
                localBroadcastManager.sendBroadcast(intent);
                if (externalStatusListener != null) {
                    externalStatusListener.onStatusChanged(fromUri, newState);
                }
            }
        };

    /**
     * Size given to every AudioCacheMap this service creates: at construction, in onCreate, and in
     * switchToCache.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Each call counts one more active download and puts the service in the foreground under
     * audio_download_notification. PROGRESS updates reuse that id, so they replace this
     * notification. Every call must be matched by one decrement in a receiver, or stopForeground
     * is never reached.
     */
    private void showForegroundNotification(Notification notification) {
            activeDownloadCount += 1;
            startForeground(
                R.id.audio_download_notification, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder that wraps this instance, so bound clients call the
        // public methods directly.
        return new LocalBinder<>(this);
    }

    /**
     * Sets up the notification channel, makes sure a map exists with the status listener attached,
     * and registers the four local receivers. A receiver already registered is skipped.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        localBroadcastManager = LocalBroadcastManager
            .getInstance(this);

        notificationManager = (NotificationManager) getSystemService(
            android.content.Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. The id "audio_cache" must match the one
        // used in getNotificationBuilder. The channel is low importance, hidden on the lock
        // screen, and shows no badge, light or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel
                = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(
                Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The EMPTY sentinel is treated like null, so the service always starts with a real map it
        // can change.
        if ((cacheMap == null) || (cacheMap == AudioCacheMap.EMPTY)) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        // From here on, every state change in the map is broadcast and marks the map as changed.
        cacheMap.statusListener = statusListener;

        IntentFilter intentFilter;

        // The null checks pair with onDestroy, which unregisters each receiver and sets it back to
        // null.
        if (downloaderReceiver == null) {
            // FileDownloaderReceiver handles all five downloader actions.
            intentFilter = new IntentFilter(
                "com.music.bts.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction(
                "com.music.bts.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction(
                "com.music.bts.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction(
                "com.music.bts.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction(
                "com.music.bts.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(
                    downloaderReceiver, intentFilter);
            }
        }

        // Registering resets pendingSaveFilename, so a stale name cannot block the first save.
        if (saverReceiver == null) {
            intentFilter = new IntentFilter(
                "com.music.bts.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction(
                "com.music.bts.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction(
                "com.music.bts.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                pendingSaveFilename = "";
            }
        }

        // Registering resets pendingLoadFilename, so the first load is not mistaken for a repeat.
        if (loaderReceiver == null) {
            intentFilter = new IntentFilter(
                "com.music.bts.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction(
                "com.music.bts.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction(
                "com.music.bts.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction(
                "com.music.bts.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                pendingLoadFilename = "";
            }
        }

        // The updater reports on downloads that FileDownloaderReceiver passed on because they
        // belonged to a cache file other than the current one.
        if (updaterReceiver == null) {
            intentFilter = new IntentFilter(
                "com.music.bts.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction(
                "com.music.bts.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction(
                "com.music.bts.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(
                    updaterReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Receivers are removed before the final save. The result of that save therefore never
        // reaches this instance.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                saverReceiver);
            saverReceiver = null;
            // Clearing the name here lets the final saveIfChanged start even if an earlier save of
            // the same file is still running.
            pendingSaveFilename = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                loaderReceiver);
            loaderReceiver = null;
            pendingLoadFilename = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                updaterReceiver);
            updaterReceiver = null;
        }

        // Must run before cacheMap is set to null below, because startSaver does nothing without a
        // map.
        saveIfChanged();

        // The map may still sit in the static cacheMaps registry. Detaching both listeners stops
        // it from calling back into this destroyed service.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }

        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Dispatches on the intent action. START and SET_ITEM do nothing, and an unknown action also
     * falls through to the return.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action.equals("com.music.bts.AudioCache.action.START")) {
            // Do nothing
        } else if (action.equals("com.music.bts.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME falls back to currentFilename. If both are empty,
            // startSaver ignores the request.
            String filename = intent.getStringExtra(
                "com.music.bts.extra.FILENAME");
            if ((filename == null) || (filename.length() == 0)) {
                if ((currentFilename != null) && (currentFilename.length() > 0)) {
                    filename = currentFilename;
                }
            }
            // With ONLY_IF_CHANGED set, the save is skipped unless there is newer activity. For
            // example, lastActivityTime 5000 and lastSaveTime 5000 skips it, while 5200 and 5000
            // saves.
            boolean onlyIfChanged = intent.getBooleanExtra(
                "com.music.bts.extra.ONLY_IF_CHANGED", false);
            if ((! onlyIfChanged) || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (action.equals("com.music.bts.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra(
                "com.music.bts.extra.FILENAME");
            if ((filename == null) || (filename.length() == 0)) {
                if ((currentFilename != null) && (currentFilename.length() > 0)) {
                    filename = currentFilename;
                }
            }
            // startLoad ignores an empty name or a repeat of the load already in flight.
            startLoad(filename);
        } else if (action.equals("com.music.bts.AudioCache.action.SET_ITEM")) {
            // Do nothing
        } else if (action.equals("com.music.bts.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra(
                "com.music.bts.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra(
                "com.music.bts.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra(
                "com.music.bts.extra.AUTOPLAY", false);
            // May be null. downloadFile then attaches no AUTOPLAY_INTENT to the downloader
            // request.
            PendingIntent autoplayIntent = intent.getParcelableExtra(
                "com.music.bts.extra.AUTOPLAY_INTENT");
            downloadFile(fromUri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.music.bts.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra(
                "com.music.bts.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // onStartCommand only sees intents that were actually sent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    /**
     * Ignores an empty filename. A null map removes the entry instead of storing it, since
     * ConcurrentHashMap does not accept null values.
     */
    public static void registerCacheMap(String filename, AudioCacheMap cacheMap) {
        if ((filename != null) && (filename.length() > 0)) {

            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }

            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(filename, cacheMap);
                } else { // No map -- remove existing one
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Stores the flag "notfound_" plus the filename in the private "AudioCacheService"
     * preferences. apply() writes it to disk in the background. An empty or null name is ignored.
     */
    private static void markNotFound(Context context, String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences(
                "AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor  != null) {
                    editor.putBoolean(
                        "notfound_" + filename, true);
                    editor.apply();
                }
            }
        }

    }

    /**
     * Needs a name and a map, and drops a request whose name matches the save already in flight
     * rather than queueing it. The map is registered under the filename just before the start, so
     * getCacheMap can return it by the name the intent carries.
     */
    private void startSaver(String filename, AudioCacheMap cacheMap) {
        if ((filename != null) && (filename.length() > 0)
            && (cacheMap != null)) {

            if (! filename.equals(pendingSaveFilename)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                registerCacheMap(filename, cacheMap);
                intent.putExtra("com.music.bts.extra.FILENAME", filename);
                pendingSaveFilename = filename;
                // Taken before the saver starts, so changes stamped while it runs stay later than
                // the lastSaveTime that SAVED sets.
                pendingSaveTime = System.currentTimeMillis();
                // On Android O and later, the started service must call startForeground soon after
                // it starts.
                ContextCompat.startForegroundService(
                    this, intent);
            }
        }
    }

    /**
     * Returns null for an empty name, before any map is registered, or for a name with no entry.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        AudioCacheMap result = null;
        if ((filename != null) && (filename.length() > 0)
            && (cacheMaps != null)) {
            result = cacheMaps.get(filename);
        }
        return result;
    }

    /**
     * Saves under currentFilename. While that name is empty, startSaver does nothing even when
     * there are changes.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentFilename, cacheMap);
        }
    }

    /**
     * Tells listeners that a download request was answered from a file already on disk.
     */
    private void broadcastAlreadyInCache(
            String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(
            "com.music.bts.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.music.bts.extra.FROM_URI", fromUri);
        intent.putExtra(
            "com.music.bts.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * A strict comparison. For example, a save starts at 1000 and a state change comes at 1200;
     * SAVED sets lastSaveTime to 1000, and 1200 > 1000 keeps the map unsaved.
     */
    private boolean hasUnsavedChanges() {
        return lastActivityTime > lastSaveTime;
    }

    /**
     * Built once and reused for every download. Callers overwrite the content text and progress on
     * this shared builder before each build. setOnlyAlertOnce keeps repeated progress updates
     * silent.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Adding a URI that is already present changes nothing, since a Set holds no duplicates.
     */
    private void addPendingDownload(String fromUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(fromUri);
    }

    /**
     * Saves the current map under the given name, which may differ from currentFilename.
     */
    final void saveCache(String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * Does nothing while no map is set. Otherwise AudioCacheMap applies the change and its status
     * listener handles any broadcast.
     */
    public final void setItemSize(String key, int length) {
        if (cacheMap != null) {
            cacheMap.setItemSize(key, length);
        }
    }

    /**
     * Sets size and state in one call to the map. Does nothing without a map.
     */
    public final void setItemSizeAndState(String key, int length, CacheItem.State state) {
        if (cacheMap != null) {
            cacheMap.setItemSizeAndState(key, length, state);
        }
    }

    /**
     * Changes the item state in the map, which through statusListener stamps activity and
     * broadcasts STATUS_CHANGE. Does nothing without a map.
     */
    public final void setItemState(String key, CacheItem.State state) {
        if (cacheMap != null) {
            cacheMap.setItemState(key, state);
        }
    }

    /**
     * Reports a finished download with its source URI and the local path it was written to.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(
            "com.music.bts.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.music.bts.extra.FROM_URI", fromUri);
        intent.putExtra(
            "com.music.bts.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * If no map is registered under the name, it installs a fresh empty map, registers it, and
     * starts loading that file. Otherwise it adopts the registered map, attaches this service's
     * listeners, and optionally merges the old current map into it. Either way, currentFilename
     * becomes the new name.
     */
    final void switchToCache(String newAudioCacheFilename, boolean mergePrevious) {
        AudioCacheMap newCacheMap
            = getCacheMap(newAudioCacheFilename);
        if (newCacheMap == null) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            cacheMap.statusListener = statusListener;
            registerCacheMap(newAudioCacheFilename, cacheMap);
            startLoad(newAudioCacheFilename);
        } else {
            newCacheMap.deleteListener = deleteListener;
            newCacheMap.statusListener = statusListener;
            // The identity check keeps a map from being merged into itself when the registered map
            // is already the current one.
            if (mergePrevious && (cacheMap != null)
                && (newCacheMap != cacheMap)) {
                newCacheMap.mergeFrom(cacheMap);
            }
            cacheMap = newCacheMap;
        }
        currentFilename = newAudioCacheFilename;
    }

    /**
     * Returns true if the URI is already pending, already cached with its file present, or newly
     * queued. Returns false for an empty URI, no map, or no connectivity.
     */
    public final boolean downloadFile(
        String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {

        // Checking this first lets a repeat request for a URI already queued return true without
        // touching the map or starting a second download.
        if (isPendingDownload (fromUri)) {
            return true;
        }

        boolean proceed = ((fromUri != null) && (fromUri.length() > 0)
            && (cacheMap != null));

        if (proceed) {
            // A cached entry is reused only while its file still exists. An entry whose file is
            // gone falls through to a new download, as does any request with overwrite set.
            if ((! overwrite) && cacheMap.isItemCached(fromUri)) {
                String toPath = cacheMap.getItemPath(fromUri);
                if (new File(toPath).exists()) {
                    cacheMap.setItemState(fromUri, CacheItem.State.READY);
                    broadcastAlreadyInCache(fromUri, toPath);
                    return true;
                }
            }

            // Without connectivity, the method returns false and the item state stays as it was.
            if (ConnectivityChecker.isConnected()) {
                // The order matters here. The item is marked QUEUED, the directory is created, and
                // a file name is generated and stored, so the intent below carries the same path
                // the map now holds.
                cacheMap.setItemState(fromUri, CacheItem.State.QUEUED);
                new File(cacheMap.getCacheDirectory()).mkdirs();
                String toFileName = cacheMap.createFileName(fromUri);
                cacheMap.setItemPath(fromUri, toFileName);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(
                    "com.music.bts.extra.FROM_URI", fromUri);
                intent.putExtra(
                    "com.music.bts.extra.TO_PATH", cacheMap.getItemPath(fromUri));
                intent.putExtra(
                    "com.music.bts.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra(
                    "com.music.bts.extra.AUTOPLAY", autoplay);
                // Records which cache file was current when the download was queued.
                // FileDownloaderReceiver uses it to decide whether the result belongs to the
                // current map.
                intent.putExtra(
                    "com.music.bts.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra(
                    "com.music.bts.extra.TIMESTAMP",
                        System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra(
                        "com.music.bts.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                // The overwrite argument only decides whether a cached copy is reused above. The
                // downloader always receives false.
                intent.putExtra(
                    "com.music.bts.extra.OVERWRITE", false);
                // Handed to the downloader as the one MIME type it should not accept as audio.
                ArrayList<String> unacceptableTypes= new ArrayList<>();
                unacceptableTypes.add("text/html");
                intent.putStringArrayListExtra(
                    "com.music.bts.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                // Starts with empty text. The first PROGRESS broadcast fills in the file name and
                // the bar.
                Notification notification = getNotificationBuilder()
                    .setContentText("")
                    .build();
                // Going to the foreground before startService increments the count that the
                // receivers later decrement.
                showForegroundNotification(notification);
                startService(intent);
                addPendingDownload(fromUri);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns "" when there is no map.
     */
    public final String getCacheDirectory() {
        String path;
        if (cacheMap != null) {
            path = cacheMap.getCacheDirectory();
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Drops an empty name and a repeat of the load in flight. Clearing a matching pendingLoadName
     * stops the saver receiver from starting the same load a second time.
     */
    final void startLoad(String filename) {
        if ((filename != null) && (filename.length() > 0)
            && (! filename.equals(pendingLoadFilename))) {
            Intent intent = new Intent(
                this, AudioCacheLoader.class);
            intent.putExtra(
                "com.music.bts.extra.FILENAME", filename);
            pendingLoadFilename = filename;
            startService(intent);
            // Clears a deferred request for this file, since it has just been started directly.
            if (filename.equals(pendingLoadName)) {
                pendingLoadName = "";
            }
        }
    }

    /**
     * Sent both by deleteListener and after an explicit delete whose file removal succeeded.
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(
            "com.music.bts.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.music.bts.extra.FROM_URI", fromUri);
        intent.putExtra(
            "com.music.bts.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * Does nothing without a map.
     */
    public final void markItemSaved(String key, boolean value) {
        if (cacheMap != null) {
            cacheMap.markItemSaved(key, value);
        }
    }

    /**
     * A generic error with an empty FILE and no message, used when there is no specific text to
     * report.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(
            "com.music.bts.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.music.bts.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Puts the file or URI key in FILE and the human-readable text in ERROR_MESSAGE, on the same
     * ERROR action as broadcastError.
     */
    final void broadcastErrorMessage(String filename, String message) {
        Intent intent = new Intent();
        intent.setAction(
            "com.music.bts.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.music.bts.extra.ERROR_MESSAGE", message);
        intent.putExtra(
            "com.music.bts.extra.FILE", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * False for a null URI and while the set is null, which is the case whenever nothing is
     * pending.
     */
    final boolean isPendingDownload(String fromUri) {
        return (((pendingDownloads != null) && (fromUri != null)
            && pendingDownloads.contains(fromUri)));
    }

    /**
     * Queues a download with no overwrite and no autoplay. It has the same return rules as
     * downloadFile.
     */
    public final boolean queueDownload(String fromUri) {
        return downloadFile(fromUri, false, false, null);
    }

    /**
     * Returns false without a map, for an empty URI, without connectivity, or when the item is not
     * cached. A cached item returns true even when its path is empty, and in that case nothing
     * changes.
     */
    public final boolean deleteCachedFile(String fromUri) {
        boolean result = ((cacheMap != null) && (fromUri != null)
            && (fromUri.length() > 0) && ConnectivityChecker.isConnected());

        if (result) {
            result = (cacheMap.isItemCached(fromUri));

            if (result) {
                final String filename = fromUri;
                final String path = cacheMap.getItemPath(filename);
                // The callback may run after onDestroy has nulled cacheMap.
                final AudioCacheMap map = cacheMap;

                // An existing file is deleted in the background and the result is reported by the
                // callback. A missing file only has its flags reset, right away and without a
                // DELETED broadcast.
                if ((path != null) && (path.length() > 0)) {
                    if (new File(path).exists()) {
                        FileDeleter fileDeleter = new FileDeleter(
                            new FileDeleter.DeleteCallback() {
                                @Override
                                public final void onFinished(boolean success) {
                                    // On success, the entry stays in the map but is marked unsaved
                                    // and READY, so a later download can fetch it again.
                                    if (success) {
                                        map.markItemSaved(filename, false);
                                        map.setItemState(filename, CacheItem.State.READY);
                                        AudioCacheService.this.broadcastDeleted(filename, path);
                                    } else {
                                        broadcastErrorMessage(filename, getString(
                                            R.string.unable_to_delete_file, path));
                                    }
                                }
                            });
                        // The callback above reports the outcome. The method has already returned
                        // true by then.
                        fileDeleter.execute(path);
                    } else {
                        cacheMap.markItemSaved(fromUri, false);
                        cacheMap.setItemState(fromUri, CacheItem.State.READY);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns CacheItem.empty() instead of null when there is no map.
     */
    public final CacheItem getItem(String fromUri) {
        CacheItem cacheItem;
        if (cacheMap != null) {
            cacheItem = cacheMap.getItem(fromUri);
        } else {
            cacheItem = CacheItem.empty();
        }
        return cacheItem;
    }

    /**
     * Returns false when there is no map.
     */
    public final boolean containsItem(String fromUri) {
        boolean result;
        if (cacheMap != null) {
            result = cacheMap.containsItem(fromUri);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns false when there is no map.
     */
    public final boolean isItemCached(String fromUri) {
        boolean result;
        if (cacheMap != null) {
            result = cacheMap.isItemCached(fromUri);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns "" when there is no map.
     */
    public final String getItemPath(String fromUri) {
        String path;
        if (cacheMap != null) {
            path = cacheMap.getItemPath(fromUri);
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Returns "" when there is no map.
     */
    public final String getItemFileName(String fromUri) {
        String fileName;
        if (cacheMap != null) {
            fileName = cacheMap.getItemFileName(fromUri);
        } else {
            fileName = "";
        }
        return fileName;
    }

    /**
     * Sent after a normal load is adopted and after a merge load.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(
            "com.music.bts.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.music.bts.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent for a cancelled load or save, named by its filename.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(
            "com.music.bts.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.music.bts.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Handles AudioCacheUpdater results for downloads recorded in a cache file other than the
     * current one. Only SAVED sends a DOWNLOADED broadcast and autoplay. All three outcomes
     * release the pending slot and the foreground count, but only for URIs still in
     * pendingDownloads.
     */
    public class AudioCacheUpdaterReceiver
        extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.music.bts.AudioCacheUpdater.broadcast.SAVED"
                    .equals(action)) {
                    String fromUri = intent.getStringExtra(
                        "com.music.bts.extra.KEY");
                    if ((fromUri != null) && (fromUri.length() > 0)) {
                        String toPath = intent.getStringExtra(
                            "com.music.bts.extra.PATH");
                        boolean autoplay = intent.getBooleanExtra(
                            "com.music.bts.extra.AUTOPLAY", false);
                        // A cancelled PendingIntent is ignored, so a failed autoplay never stops
                        // the rest of the bookkeeping.
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra(
                                "com.music.bts.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // Do nothing
                                }
                            }
                        }
                        // Only a pending URI decrements the count. A URI that is not pending still
                        // gets its DOWNLOADED broadcast without affecting the count.
                        if (isPendingDownload(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            broadcastDownloaded(fromUri, toPath);
                            activeDownloadCount -= 1;
                            // Clamping at 0 keeps extra results from pushing the count negative.
                            // At zero, the changes are saved and stopForeground(true) removes the
                            // notification.
                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        } else {
                            broadcastDownloaded(fromUri, toPath);
                        }
                    }
                } else if ("com.music.bts.AudioCacheUpdater.broadcast.CANCELLED"
                    .equals(action)) {
                    String fromUri = intent.getStringExtra(
                        "com.music.bts.extra.KEY");
                    if ((fromUri != null) && (fromUri.length() > 0)) {
                        if (isPendingDownload(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            // Same release as on SAVED, but without a DOWNLOADED broadcast.
                            activeDownloadCount -= 1;
                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                } else if ("com.music.bts.AudioCacheUpdater.broadcast.ERROR"
                    .equals(action)) {
                    String fromUri = intent.getStringExtra(
                        "com.music.bts.extra.KEY");
                    if ((fromUri != null) && (fromUri.length() > 0)) {
                        if (isPendingDownload(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            // Same release as on SAVED, but without a DOWNLOADED broadcast.
                            activeDownloadCount -= 1;
                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }

    /**
     * Handles AudioCacheLoader results in two modes. In normal mode, only the load named in
     * pendingLoadFilename is accepted and adopted. In merge mode, a different cache file is folded
     * into the current cache and then deleted.
     */
    public class AudioCacheLoaderReceiver
        extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.music.bts.AudioCacheLoader.broadcast.LOADED"
                    .equals(action)) {
                    String filename = intent.getStringExtra(
                        "com.music.bts.extra.FILENAME");
                    if ((filename != null) && (filename.length() > 0)) {
                        boolean mergeAndDelete = intent.getBooleanExtra(
                            "com.music.bts.extra.MERGE_AND_DELETE", false);
                        // In merge mode, the loaded map for another file absorbs the current map
                        // and takes its place, but it is registered under currentFilename, which
                        // does not change. The merged file is then deleted, flagged as not found,
                        // and dropped from the registry.
                        if (mergeAndDelete) {
                            // Merge the loaded cache into the current one and drop its file
                            boolean delete = false;
                            if (! filename.equals(currentFilename)) {
                                AudioCacheMap newMap = getCacheMap(filename);
                                if (newMap != null) {
                                    newMap.deleteListener = deleteListener;
                                    newMap.statusListener = statusListener;
                                    if ((newMap != cacheMap)
                                        && (cacheMap != null)) {
                                        newMap.mergeFrom(cacheMap);
                                    }
                                    cacheMap = newMap;
                                    registerCacheMap(currentFilename, cacheMap);

                                    // getFileStreamPath resolves the name inside the app's private
                                    // files directory.
                                    File mergedFile = getFileStreamPath(filename);
                                    final String mergedPath = mergedFile.getAbsolutePath();
                                    if (mergedFile.exists()) {
                                        FileDeleter fileDeleter = new FileDeleter(
                                            new FileDeleter.DeleteCallback() {
                                                @Override
                                                public final void onFinished(boolean success) {
                                                    // Do nothing
                                                }
                                            });
                                        fileDeleter.execute(mergedPath);
                                    }
                                    // Flags the file even if it was already gone from disk.
                                    markNotFound(AudioCacheService.this, filename);
                                    if ((filename != null) && (filename.length() > 0) && (cacheMaps != null)) {
                                        cacheMaps.remove(filename);
                                    }
                                    delete = true;
                                }
                            }

                            // If the file is the current one or no map is registered for it,
                            // nothing changes and no LOADED broadcast is sent. Otherwise activity
                            // is stamped so the merged map counts as unsaved.
                            if (delete) {
                                lastActivityTime
                                    = System.currentTimeMillis();
                                broadcastLoaded(filename);
                            }
                        } else if (filename.equals(pendingLoadFilename)) {
                            switchToCache(filename, true);
                            if (filename.equals(pendingLoadName)) {
                                pendingLoadName = "";
                            }
                            lastActivityTime
                                = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            pendingLoadFilename = "";
                        }
                    }
                } else if ("com.music.bts.AudioCacheLoader.broadcast.CANCELLED"
                    .equals(action)) {
                    String filename = intent.getStringExtra(
                        "com.music.bts.extra.FILENAME");
                    // Only the awaited load reports a cancellation. Stale results are ignored.
                    if ((filename != null) && filename.equals(pendingLoadFilename)) {
                        broadcastCancelled(filename);
                        pendingLoadFilename = "";
                    }
                } else if ("com.music.bts.AudioCacheLoader.broadcast.FILE_NOT_FOUND"
                    .equals(action)) {
                    String filename = intent.getStringExtra(
                        "com.music.bts.extra.FILENAME");
                    boolean mergeAndDelete = intent.getBooleanExtra(
                        "com.music.bts.extra.MERGE_AND_DELETE", false);
                    // A missing merge source is only flagged. A missing file for the awaited
                    // normal load is reported as a generic error.
                    if (mergeAndDelete) {
                        markNotFound(AudioCacheService.this, filename);
                    } else {
                        if ((filename != null) && filename.equals(pendingLoadFilename)) {
                            broadcastError();
                            pendingLoadFilename = "";
                        }
                    }
                } else if ("com.music.bts.AudioCacheLoader.broadcast.ERROR"
                    .equals(action)) {
                    String filename = intent.getStringExtra(
                        "com.music.bts.extra.FILENAME");
                    boolean mergeAndDelete = intent.getBooleanExtra(
                            "com.music.bts.extra.MERGE_AND_DELETE", false);
                    // Errors during a merge are ignored, so the current cache stays as it was.
                    if (! mergeAndDelete) {
                        if ((filename != null) && filename.equals(pendingLoadFilename)) {
                            broadcastError();
                            pendingLoadFilename = "";
                        }
                    }
                }
            }
        }

    /**
     * Handles AudioCacheSaver results, only for the save in flight. SAVED sets lastSaveTime to the
     * time that save started, so hasUnsavedChanges stays false until the next status change.
     */
    public class AudioCacheSaverReceiver
        extends BroadcastReceiver {
            /**
             * All three outcomes end the save in flight and start any deferred load. A load queued
             * behind a save therefore runs whether or not the save succeeded.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.music.bts.AudioCacheSaver.broadcast.SAVED"
                    .equals(action)) {
                    String filename = intent.getStringExtra(
                        "com.music.bts.extra.FILENAME");
                    if ((filename != null) && filename.equals(pendingSaveFilename)) {
                        lastSaveTime = pendingSaveTime;
                        Intent savedIntent = new Intent();
                        savedIntent.setAction(
                            "com.music.bts.AudioCache.broadcast.SAVED");
                        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        savedIntent.putExtra(
                            "com.music.bts.extra.FILENAME", filename);
                        localBroadcastManager.sendBroadcast(savedIntent);
                        pendingSaveFilename = "";
                        if ((pendingLoadName != null)
                            && (pendingLoadName.length() > 0)) {
                            startLoad(pendingLoadName);
                            pendingLoadName = "";
                        }
                    }
                } else if ("com.music.bts.AudioCacheSaver.broadcast.CANCELLED"
                    .equals(action)) {
                    String filename = intent.getStringExtra(
                        "com.music.bts.extra.FILENAME");
                    if ((filename != null) && filename.equals(pendingSaveFilename)) {
                        // A cancelled save leaves lastSaveTime alone, so the changes still count
                        // as unsaved.
                        broadcastCancelled(filename);
                        pendingSaveFilename = "";
                        if ((pendingLoadName != null)
                            && (pendingLoadName.length() > 0)) {
                            startLoad(pendingLoadName);
                            pendingLoadName = "";
                        }
                    }
                } else if ("com.music.bts.AudioCacheSaver.broadcast.ERROR"
                    .equals(action)) {
                    String filename = intent.getStringExtra(
                        "com.music.bts.extra.FILENAME");
                    if ((filename != null) && filename.equals(pendingSaveFilename)) {
                        // A failed save also leaves lastSaveTime alone. The next saveIfChanged
                        // will try again.
                        broadcastError();
                        pendingSaveFilename = "";
                        if ((pendingLoadName != null)
                            && (pendingLoadName.length() > 0)) {
                            startLoad(pendingLoadName);
                            pendingLoadName = "";
                        }
                    }
                }
            }
        }

    /**
     * Handles FileDownloader broadcasts. A result counts as current when its AUDIO_CACHE_FILENAME
     * matches currentFilename. Results for other cache files are applied to the current map only
     * if that map holds the URI, and each finished download for another file is also passed to
     * AudioCacheUpdater.
     */
    public class FileDownloaderReceiver
        extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String filename = intent.getStringExtra(
                    "com.music.bts.extra.AUDIO_CACHE_FILENAME");
                boolean isCurrent = ((filename != null)
                    && filename.equals(currentFilename));
                if ("com.music.bts.FileDownloader.broadcast.DOWNLOADING"
                    .equals(action)) {
                    String fromUri = intent.getStringExtra(
                        "com.music.bts.extra.FROM_URI");
                    // Also adds the URI to pendingDownloads, so a download started from another
                    // instance is counted when it ends.
                    if ((fromUri != null) && (fromUri.length() > 0)
                        && (isCurrent || cacheMap.containsItem(fromUri))) {
                        String toPath = intent.getStringExtra(
                            "com.music.bts.extra.TO_PATH");
                        cacheMap.setItemState(
                            fromUri, CacheItem.State.DOWNLOADING);
                        addPendingDownload(fromUri);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction(
                            "com.music.bts.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra(
                            "com.music.bts.extra.FROM_URI", fromUri);
                        downloadingIntent.putExtra(
                            "com.music.bts.extra.TO_PATH", toPath);
                        localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }

                if ("com.music.bts.FileDownloader.broadcast.DOWNLOADED"
                    .equals(action)) {
                    String fromUri = intent.getStringExtra(
                        "com.music.bts.extra.FROM_URI");
                    if ((fromUri != null) && (fromUri.length() > 0)) {
                        // Updates the current map: the item is marked saved and DOWNLOADED, and
                        // autoplay fires if the request asked for it.
                        if (isCurrent || cacheMap.containsItem(fromUri)) {
                            String toPath = intent.getStringExtra(
                                "com.music.bts.extra.TO_PATH");
                            cacheMap.markItemSaved(fromUri, true);
                            cacheMap.setItemState(
                                fromUri, CacheItem.State.DOWNLOADED);
                            boolean autoplay = intent.getBooleanExtra(
                                "com.music.bts.extra.AUTOPLAY", false);
                            if (autoplay) {
                                PendingIntent autoplayIntent = intent.getParcelableExtra(
                                    "com.music.bts.extra.AUTOPLAY_INTENT");
                                if (autoplayIntent != null) {
                                    try {
                                        autoplayIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        // Do nothing
                                    }
                                }
                            }
                            // Evaluated before the URI is removed from the set below. Afterwards
                            // isPendingDownload would return false and the count would never drop.
                            boolean isPending = (isCurrent || isPendingDownload(fromUri));
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            broadcastDownloaded(fromUri, toPath);
                            if (isPending) {
                                activeDownloadCount -= 1;
                                if (activeDownloadCount <= 0) {
                                    activeDownloadCount = 0;
                                    saveIfChanged();
                                    stopForeground(true);
                                }
                            }
                        }
                        // A download for another cache file is recorded in that file by
                        // AudioCacheUpdater. Its reply comes back through
                        // AudioCacheUpdaterReceiver.
                        if (! isCurrent) {
                            // Record the download in the cache file it belongs to
                            String toPath = intent.getStringExtra(
                                "com.music.bts.extra.TO_PATH");
                            if (((filename != null) && (filename.length() > 0))
                                && ((fromUri != null) && (fromUri.length() > 0))
                                && ((toPath != null) && (toPath.length() > 0))) {
                                Intent updaterIntent = new Intent(
                                    "com.music.bts.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(),
                                    AudioCacheUpdater.class);
                                if (intent != null) {
                                    // All downloader extras are copied first, then the three below
                                    // are set so that they take precedence.
                                    updaterIntent.putExtras(intent.getExtras());
                                }
                                updaterIntent.putExtra(
                                    "com.music.bts.extra.AUDIO_CACHE_FILENAME",
                                    filename);
                                updaterIntent.putExtra(
                                    "com.music.bts.extra.KEY", fromUri);
                                updaterIntent.putExtra(
                                    "com.music.bts.extra.PATH", toPath);
                                // startForegroundService requires AudioCacheUpdater to call
                                // startForeground soon after it starts on Android O and later.
                                ContextCompat.startForegroundService(
                                    AudioCacheService.this, updaterIntent);
                            }
                        }
                    }
                } else if ("com.music.bts.FileDownloader.broadcast.PROGRESS"
                    .equals(action)) {
                    String fromUri = intent.getStringExtra(
                        "com.music.bts.extra.FROM_URI");
                    if ((fromUri != null) && (fromUri.length() > 0)
                        && (isCurrent || cacheMap.containsItem(fromUri))) {
                        long progressBytes = intent.getLongExtra(
                            "com.music.bts.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra(
                            "com.music.bts.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra(
                            "com.music.bts.extra.TO_PATH");
                        // Takes the text after the last '/', or after the last '\\' if there is no
                        // '/'. For example, "/data/cache/a1.mp3" gives "a1.mp3", and a path with
                        // neither separator is used whole.
                        String fileName;
                        if (toPath != null) {
                            int pos = toPath.lastIndexOf('/');
                            if (pos < 0) {
                                pos = toPath.lastIndexOf('\\');
                            }
                            if (pos >= 0) {
                                fileName = toPath.substring(pos + 1);
                            } else {
                                fileName = toPath;
                            }
                        } else {
                            fileName = "";
                        }
                        // Shows a determinate bar. For example, totalBytes 5000000 and
                        // progressBytes 1250000 fill a quarter. Missing extras default to 0.
                        Notification notification = getNotificationBuilder()
                            .setContentText(fileName)
                            .setProgress(
                                (int) totalBytes, (int) progressBytes, false)
                            .build();
                        // Reuses the foreground notification id, so the same notification is
                        // updated in place.
                        notificationManager.notify(
                            R.id.audio_download_notification, notification);
                    }
                } else if ("com.music.bts.FileDownloader.broadcast.CANCELLED"
                    .equals(action)) {
                    String fromUri = intent.getStringExtra(
                        "com.music.bts.extra.FROM_URI");
                    if ((fromUri != null) && (fromUri.length() > 0)
                        && (isCurrent || cacheMap.containsItem(fromUri))) {
                        cacheMap.setItemState(
                            fromUri, CacheItem.State.CANCELLED);
                        // A download for the current cache is released even if it is not in
                        // pendingDownloads.
                        if (isCurrent || isPendingDownload(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloadCount -= 1;
                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                } else if ("com.music.bts.FileDownloader.broadcast.ERROR"
                    .equals(action)) {
                    String fromUri = intent.getStringExtra(
                        "com.music.bts.extra.FROM_URI");
                    if ((fromUri != null) && (fromUri.length() > 0)
                        && (isCurrent || cacheMap.containsItem(fromUri))) {
                        // Marks the item as failed before reporting the error, so listeners on
                        // STATUS_CHANGE and ERROR see a consistent state.
                        cacheMap.setItemState(
                            fromUri, CacheItem.State.ERROR);
                        String errorMessage = intent.getStringExtra(
                            "com.music.bts.extra.ERROR_MESSAGE");
                        // A non-empty downloader message goes in the ERROR_MESSAGE extra, with the URI
                        // in FILE. Without one, broadcastError sends an empty FILE.
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction(
                                "com.music.bts.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra(
                                "com.music.bts.extra.ERROR_MESSAGE", errorMessage);
                            errorIntent.putExtra(
                                "com.music.bts.extra.FILE", fromUri);
                            localBroadcastManager.sendBroadcast(errorIntent);
                        } else {
                            broadcastError();
                        }
                        // Same release rule as for a cancelled download: a download for the
                        // current cache or a pending URI ends its foreground slot.
                        if (isCurrent || isPendingDownload(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloadCount -= 1;
                            if (activeDownloadCount <= 0) {
                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }
