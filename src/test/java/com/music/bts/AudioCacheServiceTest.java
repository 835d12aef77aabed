/*
 * Runs AudioCacheService under Robolectric against a real HTTP server on the loopback address,
 * which serves a 20000-byte song and an HTML page. setUp registers one local broadcast receiver
 * that records every cache broadcast into heard. Each test sends commands, calls
 * Host.runStartedServices, and then checks heard, the service's items, files on disk and
 * notifications. The cases cover autoplayed downloads, repeats, rejected content, deletion, saving
 * and loading the cache file, the binder, errors, and eviction past capacity in AudioCacheMap.
 */
package com.music.bts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String ACTION = "com.music.bts.AudioCache.action.";
    private static final String EXTRA = "com.music.bts.extra.";
    /**
     * serve fills this with each index cast to a byte, so values wrap every 256 (SONG[300] is 44).
     * A copy that is truncated, shifted or padded therefore fails the byte-for-byte comparisons.
     */
    static final byte[] SONG = new byte[20000];

    private HttpServer server;
    private Application app;
    /** The cache's broadcasts as "ACTION" or "STATUS_CHANGE:STATE", and what the progress notification showed. */
    final List<String> heard = new ArrayList<>();

    /** Serves /song.mp3 as audio and /page.html as a web page, on this machine. */
    static HttpServer serve() throws Exception {
        for (int i = 0; i < SONG.length; i++) {
            SONG[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which url reads back from getAddress, so the
        // tests never depend on a fixed port being free.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending in .mp3 gets the song, so /other.mp3 serves the same bytes under a
            // second URL; every other path gets the page typed text/html.
            boolean song = exchange.getRequestURI().getPath().endsWith(".mp3");
            byte[] body = song ? SONG : "<html></html>".getBytes();
            exchange.getResponseHeaders().set("Content-Type", song ? "audio/mpeg" : "text/html; charset=utf-8");
            // The length is sent up front, and it is the figure the download notification's
            // progress maximum is checked against (PROGRESS:20000).
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Before
    public void setUp() throws Exception {
        server = serve();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE",
                "DELETED", "SAVED", "LOADED", "ERROR"}) {
            filter.addAction("com.music.bts.AudioCache.broadcast." + action);
        }
        filter.addAction("com.music.bts.FileDownloader.broadcast.PROGRESS");
        // IntentFilter matching fails when an intent carries a category the filter lacks, so the
        // default category is added here in case the broadcasts carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the text after the last dot, so
                // com.music.bts.AudioCache.broadcast.DOWNLOADED is recorded as DOWNLOADED.
                String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
                if (action.equals("PROGRESS")) {
                    // A progress broadcast is recorded with the maximum shown by the live download
                    // notification at that moment, so the check tests the notification rather than
                    // the broadcast's extras.
                    Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                            .getNotification(R.id.audio_download_notification);
                    action += ":" + shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX);
                } else if (action.equals("STATUS_CHANGE")) {
                    // Status changes keep their STATUS extra, which lets a test check the exact
                    // order of states.
                    action += ":" + intent.getStringExtra(EXTRA + "STATUS");
                }
                // Each string is kept once, at its first arrival. Repeated progress or status
                // broadcasts therefore do not lengthen the list, and order checks see first
                // occurrences only.
                if (!heard.contains(action)) {
                    heard.add(action);
                }
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for open exchanges, freeing the port before the next test.
        server.stop(0);
    }

    /**
     * Only created here: no start command is delivered until a test sends one.
     */
    private static ServiceController<AudioCacheService> start() {
        return Robolectric.buildService(AudioCacheService.class).create();
    }

    private static void send(ServiceController<AudioCacheService> service, String action, String key, String value)
            throws Exception {
        // Every command uses start id 1. The assertions that follow rely on
        // Host.runStartedServices having let the command's work run.
        service.withIntent(new Intent(ACTION + action).putExtra(EXTRA + key, value)).startCommand(0, 1);
        Host.runStartedServices();
    }

    @Test
    public void downloadsToTheCacheAndAutoplays() throws Exception {
        AudioCacheService service = start().get();
        String song = url(server, "/song.mp3");
        PendingIntent autoplay = PendingIntent.getActivity(app, 0, new Intent(app, Dashboard.class), PendingIntent.FLAG_IMMUTABLE);
        // Called on the instance directly, with autoplay on and a pending intent aimed at
        // Dashboard; the check on the next started activity shows that intent was sent.
        service.onStartCommand(new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", song)
                .putExtra(EXTRA + "AUTOPLAY", true).putExtra(EXTRA + "AUTOPLAY_INTENT", autoplay), 0, 1);
        Host.runStartedServices();

        assertTrue(service.getItemPath(song).startsWith(service.getCacheDirectory()));
        assertArrayEquals(SONG, Files.readAllBytes(new File(service.getItemPath(song)).toPath()));
        // The status changes must arrive in exactly this order, with no other status between them.
        assertEquals(List.of("STATUS_CHANGE:QUEUED", "STATUS_CHANGE:DOWNLOADING", "STATUS_CHANGE:DOWNLOADED"),
                heard.stream().filter(action -> action.startsWith("STATUS_CHANGE")).collect(Collectors.toList()));
        assertTrue(heard.containsAll(List.of("DOWNLOADING", "DOWNLOADED", "PROGRESS:" + SONG.length)));
        assertEquals(Dashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A second request for a cached URL is answered after only idling the main looper, without
        // running the started services.
        service.onStartCommand(new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", song), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("ALREADY_IN_CACHE"));

        String page = url(server, "/page.html");
        // The page's text/html type makes the download fail, so the item ends in ERROR and is not
        // counted as cached.
        service.queueDownload(page);
        Host.runStartedServices();
        assertEquals(CacheItem.State.ERROR, service.getItem(page).state);
        assertFalse(service.isItemCached(page));
    }

    @Test
    public void leavesNoNotificationAfterACachedUrlOrAFinishedDownload() throws Exception {
        ServiceController<AudioCacheService> service = start();
        String song = url(server, "/song.mp3");
        send(service, "DOWNLOAD", "FROM_URI", song);
        // The second request hits the cache, and afterwards neither a posted notification nor a
        // foreground one may remain.
        send(service, "DOWNLOAD", "FROM_URI", song);
        assertTrue(heard.contains("ALREADY_IN_CACHE"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());

        // A fresh download of a second URL must likewise leave no notification once it finishes.
        send(service, "DOWNLOAD", "FROM_URI", url(server, "/other.mp3"));
        assertTrue(service.get().isItemCached(url(server, "/other.mp3")));
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void deletesACachedFile() throws Exception {
        ServiceController<AudioCacheService> service = start();
        String song = url(server, "/song.mp3");
        send(service, "DOWNLOAD", "FROM_URI", song);
        File file = new File(service.get().getItemPath(song));
        assertTrue(file.exists());

        send(service, "DELETE", "FROM_URI", song);
        // Deletion finishes asynchronously, so the test waits for DELETED before checking the file
        // and the cache entry.
        Screens.idleUntil(() -> heard.contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.get().isItemCached(song));

        // A delete that ends after the service is destroyed
        send(service, "DOWNLOAD", "FROM_URI", song);
        // Cleared so that the wait below passes only on a DELETED sent by this second delete.
        heard.clear();
        service.get().deleteCachedFile(song);
        // The service is destroyed right after the delete is started, before any wait.
        service.destroy();
        Screens.idleUntil(() -> heard.contains("DELETED"));
    }

    @Test
    public void aChangeMadeWhileASaveRunsIsSavedNextTime() throws Exception {
        ServiceController<AudioCacheService> service = start();
        // The save is started but its service work is not run yet. The sleeps give it time to
        // begin before the change, so the change lands while the save is running.
        service.withIntent(new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "cache_c")).startCommand(0, 1);
        Thread.sleep(10);
        service.get().setItemState("b", CacheItem.State.READY);
        Thread.sleep(10);
        Host.runStartedServices();
        assertTrue(heard.contains("SAVED"));

        // ONLY_IF_CHANGED still starts AudioCacheSaver, which shows the change made mid-save was
        // not counted as saved.
        service.withIntent(new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "cache_c")
                .putExtra(EXTRA + "ONLY_IF_CHANGED", true)).startCommand(0, 1);
        Intent saver = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), saver.getComponent().getClassName());
    }

    @Test
    public void savesAndLoadsTheCacheInANewService() throws Exception {
        ServiceController<AudioCacheService> first = start();
        String song = url(server, "/song.mp3");
        send(first, "DOWNLOAD", "FROM_URI", song);
        // The second service starts empty and knows the song only after LOAD_CACHE reads
        // saved_cache, which must give back the same path.
        send(first, "SAVE_CACHE", "FILENAME", "saved_cache");
        assertTrue(heard.contains("SAVED"));
        String path = first.get().getItemPath(song);
        first.destroy();
        Host.runStartedServices();

        ServiceController<AudioCacheService> second = start();
        assertFalse(second.get().isItemCached(song));
        send(second, "LOAD_CACHE", "FILENAME", "saved_cache");
        assertTrue(heard.contains("LOADED"));
        assertTrue(second.get().isItemCached(song));
        assertEquals(path, second.get().getItemPath(song));
    }

    @Test
    public void recordsADownloadQueuedUnderAnotherCacheFileInThatFile() throws Exception {
        ServiceController<AudioCacheService> service = start();
        send(service, "SAVE_CACHE", "FILENAME", "cache_a");
        send(service, "SAVE_CACHE", "FILENAME", "cache_b");
        send(service, "LOAD_CACHE", "FILENAME", "cache_a");
        String song = url(server, "/song.mp3");
        // The download is queued while cache_a is loaded but only runs during the LOAD_CACHE of
        // cache_b that follows.
        service.withIntent(new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", song)).startCommand(0, 1);
        send(service, "LOAD_CACHE", "FILENAME", "cache_b");

        // Read straight from the file, to prove the record went to cache_a and not to whichever
        // cache is loaded when the download ends.
        AudioCacheMap fileA = AudioCacheMap.load(app.getFileStreamPath("cache_a"), 10);
        assertTrue(fileA.isItemCached(song));
        assertArrayEquals(SONG, Files.readAllBytes(new File(fileA.getItemPath(song)).toPath()));
        assertTrue(heard.contains("DOWNLOADED"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answersThroughItsBinder() throws Exception {
        ServiceController<AudioCacheService> service = start();
        // The binder is cast to LocalBinder to reach the service through its CacheController
        // interface, as a bound client would.
        CacheController cache = ((LocalBinder<AudioCacheService>) service.get().onBind(new Intent())).getService();
        String song = url(server, "/song.mp3");
        // queueDownload returns true for a new URL; state, path and file name are then read back
        // through the same interface.
        assertTrue(cache.queueDownload(song));
        Host.runStartedServices();
        assertTrue(cache.isItemCached(song));
        assertEquals(CacheItem.State.DOWNLOADED, cache.getItem(song).state);
        assertEquals(new File(cache.getItemPath(song)).getName(), cache.getItemFileName(song));
        assertFalse(cache.containsItem(url(server, "/other.mp3")));
    }

    @Test
    public void reportsAnUnreachableUrlAndAMissingCacheFile() throws Exception {
        ServiceController<AudioCacheService> service = start();
        // Port 1 on the loopback address is assumed to have no listener, so the connection fails
        // and the item ends in ERROR.
        String unreachable = "http://127.0.0.1:1/song.mp3";
        send(service, "DOWNLOAD", "FROM_URI", unreachable);
        assertEquals(CacheItem.State.ERROR, service.get().getItem(unreachable).state);
        assertTrue(heard.contains("ERROR"));

        heard.clear();
        send(service, "LOAD_CACHE", "FILENAME", "no_such_cache");
        // A missing cache file produces exactly one broadcast, ERROR, and no LOADED.
        assertEquals(List.of("ERROR"), heard);
    }

    @Test
    public void dropsTheOldestItemWithItsFilePastCapacity() throws Exception {
        List<String> deleted = new ArrayList<>();
        // Capacity 2, with a listener that records each deletion's key and result. Trace: a and b
        // fit; adding c makes three items, so the oldest, a, is dropped and its file deleted,
        // giving "a true".
        AudioCacheMap map = new AudioCacheMap(2, (key, path, result) -> deleted.add(key + " " + result));
        File oldest = File.createTempFile("oldest", ".mp3");
        // a gets a real temp file so that deleting its file on eviction can be checked.
        map.setItemPath("a", oldest.getAbsolutePath());
        map.setItemState("b", CacheItem.State.READY);
        assertEquals(List.of(), deleted);
        map.setItemState("c", CacheItem.State.READY);
        assertEquals(List.of("a true"), deleted);
        assertFalse(oldest.exists());
        assertFalse(map.containsItem("a"));
        assertTrue(map.containsItem("b") && map.containsItem("c"));
    }
}
