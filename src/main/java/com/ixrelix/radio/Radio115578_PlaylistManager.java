package com.ixrelix.radio;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** An {@link IntentService} for loading, expanding and saving {@link Playlist}s.
 */
public class Radio115578_PlaylistManager extends IntentService {

    /**
     * Static so it outlives the service instance: IntentService stops itself once its queue is
     * empty, and LOAD, EXPAND and SAVE arrive as separate intents. LOAD and EXPAND set it; EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /** The store used for reading from and writing to files. */
    private volatile PlaylistStore store;

    /** The playlist expander. */
    private volatile PlaylistExpander expander;

    /** Set when the IntentService is asked to cancel its present operation. */
    private volatile boolean cancelled;

    /** The IntentService's status. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Constructor.
     */
    public Radio115578_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent one intent at a time.
        super("Radio115578_PlaylistManager");
    }

    /** Gets the currentPlaylist object.
     *
     * @return the currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /** Reads in the playlist from the given local filename.
     *  @param filename The non-null, non-empty name of the file from which the playlist will be read.
     *  @param maxAgeMilliSeconds The maximum age of the stored file before it is considered stale.
     *                            If zero or negative, it never gets stale.
     *  @return The playlist; or null if it wasn't read in because the read failed or was cancelled,
     *          the file is missing or it is stale relative to the given maxAgeMilliSeconds.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
        Playlist playlist = null;

        // Read in the playlist content from the storage device.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Get the current time, then read the playlist from the store.
                long now = System.currentTimeMillis();
                // now is taken before the read, so time spent reading does not add to the file's
                // age. With the default maxAge of 86400000 ms, a file stamped 90000000 ms before
                // now is stale and one stamped 3600000 ms before is fresh.
                store.load(this, filename);

                // Only continue if the read was neither cancelled nor failed.
                if (!store.isCancelled() && !store.isFailed()) {
                    // Get the age of the file.
                    long fileAge = now - store.timestamp;

                    // Set the status according to the file's age.
                    if (maxAgeMilliSeconds <= 0 || (fileAge >= 0 && fileAge <= maxAgeMilliSeconds)) {
                        // Not stale, convert the content to the playlist.
                        playlist = store.read(this);
                        // A timestamp later than now gives a negative age, which counts as stale
                        // unless maxAge is zero or negative. FRESH is set only after toPlaylist
                        // returns.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first; swapped,
                // the code would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Also null when the read was cancelled or failed without an exception; status then stays
        // LOADING.
        return playlist;
    }

    /** Reads the Playlist Manager's status from the Shared Preferences.
     *  @param context The non-null context.
     *  @return The status; if not found, PlaylistStatus.UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Same preference file and key that setStatus writes. Each manager class uses its own
        // file, so their statuses never mix.
        SharedPreferences preferences = context
                .getSharedPreferences("com.ixrelix.radio.Radio115578.PlaylistManager", Activity.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf needs the stored string to be an exact constant name, as setStatus writes
            // it; any other value throws IllegalArgumentException.
            status = PlaylistStatus
                    .valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /** Sets the currentPlaylist object.
     *
     * @param playlist the currentPlaylist to set
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio115578_PlaylistManager.currentPlaylist = playlist;
    }

    /** Saves the playlist to the given file location.
     *  @param playlist The non-null playlist.
     *  @param filename the name of the file to write to.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips the write and ends in
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Update the status.
            setStatus(PlaylistStatus.SAVING);

            // Attempt to write the playlist to storage.
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                // store is replaced before writing so a CANCEL can reach this write; onDestroy
                // leaves it alone while status is SAVING.
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Send a broadcast saying that the Playlist was saved.
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.ixrelix.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);

                // Returning here keeps a successful save from reaching the error path below.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // Error...
        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null here; broadcastError then omits the FILENAME extra.
        broadcastError(filename, null);
    }

    /** Updates the status stored in the Shared Preferences.
     *  @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError and the NOT_LOADED broadcast read it.
        // commit writes synchronously, so readStatus sees the new value once this returns.
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.ixrelix.radio.Radio115578.PlaylistManager", Activity.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /** Broadcasts an error message with the current status and zero, one or
     *  more of the given items.
     *  @param filename the filename
     *  @param playlistId the id of the Playlist
     */
    private void broadcastError(String filename, String playlistId) {
        // Send a broadcast reporting the error.
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.ixrelix.radio.Radio115578.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was last set, so setStatus must come before this call.
        errorIntent.putExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS", status.name());

        // Add the filename and/or playlist id (where supplied).
        if (filename != null) {
            errorIntent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        // Broadcast the intent.
        sendBroadcast(errorIntent);
    }

    /**
     * Checks to see whether an expand operation is in process.
     *
     * @param context the context
     * @return true when an expand operation is in process.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status rather than the instance field, so any component with a
        // context can ask without a reference to the service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /** Checks to see whether a load operation is in process,
     *  and/or an expand operation.
     *  @param context the context.
     *  @return true when a load or expand operation is in process.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /** Checks to see whether a save operation is in process,
     *  and/or an expand operation.
     *  @param context the context.
     *  @return true when a save or expand operation is in process.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Mark an active store task as cancelled, unless on a save operation.
        if (status != PlaylistStatus.SAVING && store != null
                && (store.isRunning() || store.isPending())) {
            // A write is left running while status is SAVING; any other active store task and an
            // active expander are cancelled when the service is destroyed.
            store.state = TaskState.CANCELLED;
        }
        // Cancel the expander when it is active.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            // Check for the load action.
            String action = intent.getAction();
            if ("com.ixrelix.radio.Radio115578.PlaylistManager.action.LOAD".equals(action)) {
                // Start loading the specified file.
                setStatus(PlaylistStatus.LOADING);

                // Requires the filename and maxAgeMilliSeconds.
                String filename = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");
                // The default maximum age of 86400000 ms is 24 hours.
                long maxAgeMilliSeconds = intent.getLongExtra(
                        "com.ixrelix.radio.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // Load the Playlist as needed.
                Playlist playlist = null;

                if (filename != null && !"".equals(filename)) {
                    // Have a filename so try to load the playlist;
                    playlist = loadPlaylist(filename, maxAgeMilliSeconds);
                    // Cancellation is checked before the result, so a playlist read just before a
                    // cancel is dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Cancel the operation.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast the filename to the client now that the Playlist is loaded.
                        if (playlist != null) {
                            // Send a broadcast saying that the Playlist is loaded.
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.ixrelix.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers calling getCurrentPlaylist see
                            // the new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Send a broadcast saying that the Playlist was not loaded.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent
                                .setAction("com.ixrelix.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING from
                        // loadPlaylist, or LOADING if the store failed without an exception.
                        notLoadedIntent.putExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // Cannot load without a filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.ixrelix.radio.Radio115578.PlaylistManager.action.EXPAND".equals(action)) {
                // Start expanding the current playlist.
                setStatus(PlaylistStatus.EXPANDING);

                // Using the Playlist.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // Extract the resources from the intent.
                    int filesResId = intent.getIntExtra(
                            "com.ixrelix.radio.PlaylistManager.extra.FILES_RES_ID", 0);
                    // Each of these IDs must name a string-array resource. The default 0 names
                    // none, and getStringArray throws Resources.NotFoundException for it.
                    int titlesResId = intent.getIntExtra(
                            "com.ixrelix.radio.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.ixrelix.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.ixrelix.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");
                    boolean filenameNotEmpty = !"".equals(filename);
                    boolean saveAfterExpanding = filenameNotEmpty
                            && intent.getBooleanExtra(
                            "com.ixrelix.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Get the resources from the application context.
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Create and configure the playlist expander appropriately.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getUrl());
                            // The expander field is assigned before expand runs so a CANCEL
                            // arriving on the main thread can reach it.
                            if (expander != null) {
                                // Extract the resources
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Expand.
                                expandedPlaylist = expander.setFolder(playlist.getFolder()).setFileExtension(playlist.getFileExtension())
                                        .setFileName(playlist.getFileName()).setSuffix(playlist.getSuffix())
                                        .setTrackInfo(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the result, so a cancelled expansion is reported as cancelled
                    // even if expand returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // Cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // Expanded.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Send a broadcast saying that the Playlist is expanded.
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.ixrelix.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // Check whether to save the resultant playlist to the given filename.
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast; status then moves to SAVING and
                            // ends as SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Cannot expand without a playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.ixrelix.radio.Radio115578.PlaylistManager.action.SAVE".equals(action)) {
                // Start saving the given playlist to the given location.
                setStatus(PlaylistStatus.SAVING);

                // Requires the playlist and filename.
                Playlist playlist = currentPlaylist;
                // SAVE writes currentPlaylist, not a playlist from the intent, so a LOAD or EXPAND
                // must come first.
                String filename = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");

                // Save the playlist to the specified location or report an error.
                savePlaylist(playlist, filename);

            } else if ("com.ixrelix.radio.Radio115578.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel the operation...
                // handled in onStartCommand(Intent intent, int flags, int startId)...
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Check for the cancel action.
        if (intent != null
                && "com.ixrelix.radio.Radio115578.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Cancelling...
            cancelled = true;
            // This runs on the main thread before the intent is queued, so the flag above and
            // these calls reach a task the worker thread is still running. Unlike onDestroy, the
            // store is marked cancelled even during a save.
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf leads to onDestroy. The CANCEL intent is still handed to super below, and
            // onHandleIntent does nothing with it.
            stopSelf();
        }

        // Pass all of the arguments onto super, which queues the intent
        // for onHandleIntent() on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

}
