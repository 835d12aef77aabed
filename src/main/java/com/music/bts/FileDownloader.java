/*
 * An IntentService that handles one request at a time on its worker thread. It reads FROM_URI and
 * TO_PATH, opens an HTTP connection, checks the status and the content type, then streams the body
 * to the file. Each stage is announced as a local broadcast. Every broadcast carries all of the
 * request's extras plus any event-specific extras. onDestroy sets the cancelled flag, which the
 * copy loop polls between chunks.
 */
package com.music.bts;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH and reports DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or
 * ERROR as local broadcasts that carry the request's extras.
 */
public class FileDownloader extends IntentService {
    private static final String BROADCAST = "com.music.bts.FileDownloader.broadcast.";
    private static final String EXTRA = "com.music.bts.extra.";

    /**
     * volatile because onDestroy writes it on the main thread while the copy loop reads it on the
     * worker thread. Once set, it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null) {
            return;
        }
        String fromUri = request.getStringExtra(EXTRA + "FROM_URI");
        // TO_PATH must be present. Problems with FROM_URI, such as a malformed URL, surface as
        // IOException and end in ERROR.
        File toFile = new File(request.getStringExtra(EXTRA + "TO_PATH"));
        // Sent before any network work, so listeners see DOWNLOADING even when the request then
        // fails at once.
        broadcast("DOWNLOADING", request, null);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Only a final status of 200 counts as success. Any other code, such as 204 or 404,
            // throws and ends in ERROR.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + fromUri);
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Only the media type is compared, trimmed and lower-cased without its parameters:
            // "Audio/MPEG; charset=x" becomes "audio/mpeg". The entries in the list must therefore
            // be lower-case. If either the header or the list is absent, the check is skipped.
            if (type != null && unacceptable != null
                    && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Unacceptable content type " + type + " for " + fromUri);
            }
            // Is -1 when the server sends no length. It is passed through unchanged as
            // TOTAL_BYTES.
            long total = connection.getContentLengthLong();
            long done = 0;
            // If the folder cannot be created, opening the output stream below throws and the
            // request ends in ERROR.
            toFile.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(toFile)) {
                byte[] buffer = new byte[8192];
                for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                    // Polled after each read, so a cancel drops at most the chunk in hand. The
                    // partial file is then deleted below.
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Sends one PROGRESS broadcast per chunk of up to 8192 bytes. A 1 MB body read
                    // in full chunks gives 128 broadcasts, with PROGRESS_BYTES reaching 1048576.
                    Intent progress = new Intent().putExtra(EXTRA + "PROGRESS_BYTES", done)
                            .putExtra(EXTRA + "TOTAL_BYTES", total);
                    broadcast("PROGRESS", request, progress);
                }
            }
            if (cancelled) {
                toFile.delete();
                broadcast("CANCELLED", request, null);
            } else {
                broadcast("DOWNLOADED", request, null);
            }
        } catch (IOException e) {
            // Any partial file is removed before ERROR is sent. ERROR_MESSAGE carries the
            // exception text, for example "HTTP 404 for " followed by the URI.
            toFile.delete();
            broadcast("ERROR", request, new Intent().putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(String action, Intent request, Intent extras) {
        // The action is the prefix plus the event name, for example the prefix followed by
        // PROGRESS. Every category of an intent must appear in a receiver's filter, so receivers
        // have to list CATEGORY_DEFAULT.
        Intent intent = new Intent(BROADCAST + action).addCategory(Intent.CATEGORY_DEFAULT);
        // The request's extras are copied first so a receiver can tell which download the event
        // belongs to. The event extras added next overwrite any request extras with the same name.
        intent.putExtras(request);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A local broadcast only reaches receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
