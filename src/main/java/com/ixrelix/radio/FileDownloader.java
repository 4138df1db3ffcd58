/*
 * Runs queued downloads on a background worker thread. Each start intent names a source URI and a
 * destination path; onHandleIntent reads them, calls downloadFile, and then broadcasts either a
 * cancelled or a downloaded result. downloadFile turns a directory destination into a full file
 * path, holds a Wi-Fi lock during the transfer, and hands the connection and a DownloadTask to
 * HttpUtils.download. Cancel requests arrive in onStartCommand on the main thread while a download
 * may be running, so both threads share the volatile cancelled flag, fromUri and the task field.
 */
package com.ixrelix.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    // status broadcast constants
    public static final String ACTION_BROADCAST_DOWNLOADING = "com.ixrelix.radio.FileDownloader.broadcast.DOWNLOADING";
    public static final String ACTION_BROADCAST_DOWNLOADED = "com.ixrelix.radio.FileDownloader.broadcast.DOWNLOADED";
    public static final String ACTION_BROADCAST_PROGRESS = "com.ixrelix.radio.FileDownloader.broadcast.PROGRESS";
    public static final String ACTION_BROADCAST_CANCELLED = "com.ixrelix.radio.FileDownloader.broadcast.CANCELLED";
    public static final String ACTION_BROADCAST_ERROR = "com.ixrelix.radio.FileDownloader.broadcast.ERROR";
    public static final String EXTRA_FROM_URI = "com.ixrelix.radio.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixrelix.radio.extra.TO_PATH";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixrelix.radio.extra.ERROR_MESSAGE";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixrelix.radio.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixrelix.radio.extra.TOTAL_BYTES";

    // parameters
    public static final String EXTRA_ACCEPT_HEADER = "com.ixrelix.radio.extra.ACCEPT_HEADER";
    public static final String EXTRA_AUTOPLAY = "com.ixrelix.radio.extra.AUTOPLAY";
    public static final String EXTRA_OVERWRITE = "com.ixrelix.radio.extra.OVERWRITE";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixrelix.radio.extra.UNACCEPTABLE_MIME_TYPES";

    // other actions
    public static final String ACTION_CANCEL = "com.ixrelix.radio.FileDownloader.action.CANCEL";

    /**
     * Nothing in this class resets the flag once it is true, so any later download handled by the
     * same instance starts with its task already marked cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Set by onHandleIntent before each download and read by onStartCommand to match a cancel
     * request; it keeps the last URI after a download ends.
     */
    private volatile String fromUri;

    /**
     * The task most recently created by downloadFile, so onStartCommand and onDestroy can mark it
     * cancelled; it is replaced for each download and never cleared.
     */
    DownloadTask task;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the file written or already present. Returns null if spec or saveTo is null, or if
     * an IOException occurred, after an error broadcast. An unguessable filename throws
     * IllegalArgumentException, which is not caught here.
     */
    private File downloadFile(String spec, String saveTo, String acceptHeaderValue, Collection unacceptableMimeTypes, boolean overwrite) {
        if (spec == null || saveTo == null) return null;
        File destinationFile = new File(saveTo);
        // A directory destination gets a name guessed from the URL: for example, spec ending in
        // "/ep12.mp3" with saveTo "/sdcard/Podcasts" becomes "/sdcard/Podcasts/ep12.mp3".
        if (destinationFile.isDirectory()) {
            String saveName = URLUtil.guessFileName(spec, null, null);
            if (saveName == null) throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            destinationFile = new File(destinationFile, saveName);
        }

        // if the file exists already and overwrite is false, skip...
        if (!overwrite && destinationFile.exists()) return destinationFile;

        // The lock keeps Wi-Fi fully active while data is transferred.
        WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (wifiLock != null) {
                // Without reference counting, the single release in finally frees the lock fully.
                // If acquire is unsupported, the error is logged and the download goes on without
                // the lock.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            // broadcast that the download has begun
            String destinationPath = destinationFile.getAbsolutePath();
            // Sent before the connection opens, so receivers learn the resolved destination path
            // even if the download then fails.
            Intent downloadingIntent = new Intent();
            downloadingIntent.setAction(ACTION_BROADCAST_DOWNLOADING);
            downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloadingIntent.putExtra(EXTRA_FROM_URI, spec);
            downloadingIntent.putExtra(EXTRA_TO_PATH, destinationPath);
            sendBroadcast(downloadingIntent);

            // The field is what onStartCommand and onDestroy can reach. The local copy keeps this
            // call working with its own task.
            task = new DownloadTask(this, spec);
            DownloadTask currentTask = task;
            // A cancel that came before the task was made still stops it.
            currentTask.cancelled = cancelled;
            if (spec == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection conn = HttpUtils.openConnection(spec, acceptHeaderValue, null, 30000, 60000);
            if (conn != null) {
                // A rejected content type becomes a FileNotFoundException after disconnecting, so
                // the catch below broadcasts an error and returns null.
                if (unacceptableMimeTypes != null && HttpUtils.isUnacceptableContentType(conn, unacceptableMimeTypes)) {
                    conn.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpUtils.download(conn, destinationFile, currentTask);
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(spec, e.getMessage());
            destinationFile = null;
        } finally {
            // Runs on success, on IOException and on unchecked exceptions alike, so the lock is
            // never left held.
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }

        return destinationFile;
    }

    private void broadcastCancelled(String fromUri) {
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction(ACTION_BROADCAST_CANCELLED);
        cancelledIntent.putExtra(EXTRA_FROM_URI, fromUri);
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(cancelledIntent);
    }

    private void broadcastError(String fromUri, String errorMessage) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_FROM_URI, fromUri);
        errorIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        sendBroadcast(errorIntent);
    }

    /**
     * Package-private and final, so other code in this package can report byte progress under the
     * same URI key.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        Intent progressIntent = new Intent();
        progressIntent.setAction(ACTION_BROADCAST_PROGRESS);
        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
        progressIntent.putExtra(EXTRA_FROM_URI, fromUri);
        progressIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        progressIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(progressIntent);
    }

    @Override
    public void onDestroy() {
        // Marks both the flag and any running task, so a download still running on the worker can
        // observe the shutdown.
        cancelled = true;
        if (task != null) task.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel is handled in onStartCommand; queued, it downloads nothing.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String saveTo = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeaderValue = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwriting is the default when the extra is absent.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // The error broadcast may carry a null URI when the source is the missing value.
        if (fromUri == null || saveTo == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters));
            return;
        }

        File destination = downloadFile(fromUri, saveTo, acceptHeaderValue, unacceptableMimeTypes, overwrite);

        // Checked before the result, so a cancelled download reports cancelled rather than
        // downloaded, even when downloadFile returned a file.
        if (cancelled) {
            broadcastCancelled(fromUri);
            return;
        }

        // Null here means an error was already broadcast, so no completion is sent.
        if (destination != null) {
            boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            String destinationPath = destination.getAbsolutePath();

            // broadcast that the download has completed
            Intent downloadedIntent = new Intent();
            downloadedIntent.setAction(ACTION_BROADCAST_DOWNLOADED);
            downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
            downloadedIntent.putExtra(EXTRA_TO_PATH, destinationPath);
            // The autoplay choice is passed through to receivers of the completion.
            downloadedIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);
            sendBroadcast(downloadedIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String cancelFromUri = intent.getStringExtra(EXTRA_FROM_URI);
                // A cancel with no URI stops whatever is running. Otherwise the URI must be
                // non-empty and equal the current fromUri, so an empty string or a different URI
                // cancels nothing.
                if (cancelFromUri == null || (cancelFromUri.length() > 0 && cancelFromUri.equals(fromUri))) {
                    // cancel this download
                    cancelled = true;
                    if (task != null) task.cancelled = true;
                    broadcastCancelled(fromUri);
                    // Stopping the service leads to onDestroy, which marks the task cancelled
                    // again.
                    stopSelf();
                }
            }

        }
        // The superclass still queues every intent, cancels included, which is why onHandleIntent
        // ignores ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
