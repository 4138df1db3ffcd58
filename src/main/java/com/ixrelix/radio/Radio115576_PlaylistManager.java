package com.ixrelix.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;


/**
 * IntentService that handles LOAD, EXPAND, SAVE and CANCEL actions whose names start with
 * MANAGER_NAME. Each outcome is reported by a broadcast whose action also starts with
 * MANAGER_NAME, so senders and receivers must use the same token.
 */
public class Radio115576_PlaylistManager extends IntentService {

    private static final String PACKAGE_NAME = "com.ixrelix.radio";
    private static final String STATION_PREFIX = PACKAGE_NAME + "." + "Radio";

    private static final String STATION_ID = "115576";
    /**
     * Gives "com.ixrelix.radio.Radio115576.PlaylistManager". It names the SharedPreferences file
     * holding "STATUS" and prefixes every action and broadcast. If it changes, getStatus reads a
     * different file and reports UNKNOWN until a new status is written.
     */
    private static final String MANAGER_NAME = STATION_PREFIX + STATION_ID + "." + "PlaylistManager";


    /**
     * The playlist currently involved in an operation.
     *
     * We ensure that only one playlist at a time can be considered from this object.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set only by a CANCEL in onStartCommand, which runs on the main thread while onHandleIntent
     * runs on the worker thread. volatile makes the flag visible across the two. Nothing resets
     * it, so every later LOAD or EXPAND on this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Held in a field so CANCEL and onDestroy can cancel it from the main thread while build runs
     * on the worker.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Mirror of the last value passed to setStatus. onDestroy and the broadcasts read it here
     * rather than from preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;



    /**
     * The string names the worker thread.
     */
    public Radio115576_PlaylistManager() {
        super("Radio115576_PlaylistManager");
    }



    /**
     * Gets the current playlist that has been loaded or has been expanded (depending on the most recent operation).
     *
     * @return The playlist object, which may be null if no playlist exists currently.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }



    /**
     * Loads a playlist from the given file and returns it. If the file is not fresh enough then it is not loaded and
     * the app's status is just set appropriately.
     *
     * @param filename
     *   The name of the local file from which the playlist is to be loaded.
     * @param maxAgeMillis
     *   The maximum age in msecs the playlist file contents may have to be considered freshly loaded.
     * @return
     *   The loaded playlist if it had been loaded; otherwise null if the file had not existed or if it was too old, in
     *   which case the app's status is just set appropriately.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // now is taken before open, so the time spent opening does not count toward the file's
        // age. With maxAgeMillis 86400000 and a file modified 90000000 ms ago, the result is
        // STALE. A maxAgeMillis of zero or less skips the age check. A modification time in the
        // future gives a negative age, which also counts as STALE.
        Playlist pl = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);

                // If the store was cancelled or failed during load, nothing is read, null is
                // returned and the caller's status is left as it was.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {

                    long ageMillis = now - playlistStore.timestamp;
                    if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
                        // FRESH is set only after read returns. If read throws, the status becomes
                        // ERROR_LOADING instead.
                        pl = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // The playlist backup file was too old
                        //
                        setStatus(PlaylistStatus.STALE);
                    }


                }

            } catch (FileNotFoundException e) {
                // This catch must stay above the IOException one because FileNotFoundException is
                // its subclass. A missing file yields NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return pl;
    }




    /**
     * Gets the current status of the playlist.
     *
     * @param ctxWrap A context object associated with the current application
     * @return The app's current status.
     */
    static PlaylistStatus getStatus(ContextWrapper ctxWrap) {
        // Reads the status persisted by setStatus, so components outside the service can see it,
        // and gives UNKNOWN if none was ever stored. valueOf throws IllegalArgumentException if
        // the stored name is no longer a PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctxWrap.getSharedPreferences(MANAGER_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }



    /**
     * Makes the given playlist the current one.
     */
    static void setCurrentPlaylist(Playlist pl) {
        // Replaces the playlist that the next EXPAND or SAVE works on, from any thread and without
        // locking.
        currentPlaylist = pl;
    }



    private void savePlaylist(Playlist pl, String filename) {
        // Every path that misses a successful write ends in ERROR_SAVING and an ERROR broadcast
        // carrying the filename, which may be null. These paths are a null playlist, a null or
        // empty filename, or an IOException.
        boolean statusOK = false;

        if (pl != null && filename != null && !"".equals(filename)) {

            // SAVING is persisted before the write so isSaving reports it while the file is
            // written.
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(pl);
            if (playlistStore != null) {

                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    statusOK = true;

                    Intent avintPlaylistSaved = new Intent();
                    avintPlaylistSaved.setAction(MANAGER_NAME + "." + "broadcast.PLAYLIST_SAVED");
                    avintPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    avintPlaylistSaved.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(avintPlaylistSaved);

                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
        if (!statusOK) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }



    /**
     * Updates the field and the preferences file. commit writes synchronously, so getStatus sees
     * the value once this returns, but the calling thread waits on disk.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Get a SharedPreferences issuer
        SharedPreferences prefs = getSharedPreferences(MANAGER_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {

            // Get an editor in order to issue changes
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {

                // Set the preferences we want
                prefsEditor.putString("STATUS", status.name());

                // Issue the changes
                prefsEditor.commit();
            }
        }
    }



    /**
     * The STATUS extra comes from the status field, so setStatus must run first for the right
     * error to be reported. Null filename or plId extras are left out.
     */
    private void broadcastError(String filename, String plId) {
        // Send broadcast
        Intent avintError = new Intent();
        avintError.setAction(MANAGER_NAME + "." + "broadcast.ERROR");
        avintError.addCategory(Intent.CATEGORY_DEFAULT);
        avintError.putExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            avintError.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
        }
        if (plId != null) {
            avintError.putExtra("com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID", plId);
        }
        sendBroadcast(avintError);
    }



    /**
     * Determines if the playlist is currently being expanded.
     *
     * @param ctxWrap A context object associated with the current application
     * @return TRUE = the playlist is being expanded; FALSE = otherwise
     */
    static boolean isExpanding(ContextWrapper ctxWrap) {
        return getStatus(ctxWrap) == PlaylistStatus.EXPANDING;
    }



    /**
     * Determines if the playlist is currently being loaded or expanded.
     *
     * @param ctxWrap A context object associated with the current application
     * @return TRUE = the playlist is being loaded or expanded; FALSE = otherwise
     */
    static boolean isLoading(ContextWrapper ctxWrap) {
        // EXPANDING counts as loading here.
        PlaylistStatus status = getStatus(ctxWrap);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }



    /**
     * Determines if the playlist is currently being saved or expanded.
     *
     * @param ctxWrap A context object associated with the current application
     * @return TRUE = the playlist is being saved or expanded; FALSE = otherwise
     */
    static boolean isSaving(ContextWrapper ctxWrap) {
        // EXPANDING counts as saving here too.
        PlaylistStatus status = getStatus(ctxWrap);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }



    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override
    public void onDestroy() {
        // A store being saved is left alone so the write can finish. Otherwise an active read or
        // write is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                // kill reading or writing playlists, but save existing one!
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            // kill thread
            playlistExpander.cancel();
        }
        super.onDestroy();
    }



    @Override
    protected void onHandleIntent(Intent avint) {

        // IntentService delivers intents one at a time on its worker thread, so LOAD, EXPAND and
        // SAVE never overlap within one instance.
        if (avint != null) {

            final String action = avint.getAction();

            //
            // Handle loading of existing playlist
            //

            if ((MANAGER_NAME + "." + "action.LOAD").equals(action)) {

                Playlist pl = null;

                // LOADING is persisted before the filename is checked, so isLoading is true for
                // the whole request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = avint.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");

                // Defaults to one day.
                final long maxAgeMillis = avint.getLongExtra("com.ixrelix.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename skips loading and ends in ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {

                    // Load the file's contents.
                    //
                    pl = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the result. A CANCEL flag, a cancelled
                    // store, or a cancelled expander each give CANCELLED_LOADING even if a
                    // playlist was read.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||(playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {

                        if (pl != null) {
                            // Broadcast message indicating the loading has been successful.
                            //
                            Intent avintPlaylistLoaded = new Intent();
                            avintPlaylistLoaded.setAction(MANAGER_NAME + "." + "broadcast.PLAYLIST_LOADED");
                            avintPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only on success, so a failed or
                            // cancelled load keeps the previous one.
                            currentPlaylist = pl;
                            avintPlaylistLoaded.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(avintPlaylistLoaded);
                        }
                    } else {
                        // Broadcast message indicating the loading was not successful.
                        //
                        Intent avintPlaylistNotLoaded = new Intent();
                        avintPlaylistNotLoaded.setAction(MANAGER_NAME + "." + "broadcast.PLAYLIST_NOT_LOADED");
                        avintPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
                        // the earlier status when nothing was read.
                        avintPlaylistNotLoaded.putExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS", status.name());
                        avintPlaylistNotLoaded.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(avintPlaylistNotLoaded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            //
            // Handle expanding of existing playlist
            //

            else if ((MANAGER_NAME + "." + "action.EXPAND").equals(action)) {

                Playlist pl = null;
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND starts from the playlist already loaded or set. With none, it ends in
                // ERROR_EXPANDING and an ERROR broadcast without ids.
                Playlist plc = getCurrentPlaylist();

                if (plc != null) {
                    String plid = plc.getId();

                    // Read the parameters from the intent.
                    //
                    final int plFilesResId = avint.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.FILES_RES_ID", 0);
                    // Each id defaults to 0 when its extra is missing. getStringArray throws
                    // Resources.NotFoundException for 0, so callers must supply all four ids.
                    final int plTitlesResId = avint.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int plDescsResId = avint.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int plTrackTypesResId = avint.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = avint.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Only an empty filename turns saving off. A null filename still lets the flag
                    // through, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = avint.getBooleanExtra("com.ixrelix.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plc.getId());
                        return;
                    } else if (plc != null) {

                        // Get the app's resources.
                        //
                        Resources res = getResources();
                        if (res != null) {

                            // Instantiate an expanded playlist object from the current playlist.
                            //
                            playlistExpander = new PlaylistExpander(plc.getId(), plc.getUrl());
                            if (playlistExpander != null) {

                                final String[] plFiles = res.getStringArray(plFilesResId);
                                final String[] plTitles = res.getStringArray(plTitlesResId);
                                final String[] plDescs = res.getStringArray(plDescsResId);
                                final String[] plTrackTypes = res.getStringArray(plTrackTypesResId);

                                // The new playlist keeps the current one's id, url, folder, file
                                // name, extension and suffix. Only the tracks come from the
                                // resource arrays.
                                pl = playlistExpander.setFolder(plc.getFolder()).setFileExtension(plc.getFileExtension()).setFileName(plc.getFileName()).setSuffix(plc.getSuffix()).setTrackInfo(plFiles, plTitles, plDescs, plTrackTypes).build();
                            }
                        }
                    }

                    // After expansion of playlist has finished, broadcast an intent indicating if it was successful.
                    //
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // A cancelled expander wins over a built playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plid);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (pl != null) {
                            // Broadcast message indicating the expanding has been successful.
                            //
                            Intent avintPlaylistExpanded = new Intent();
                            avintPlaylistExpanded.setAction(MANAGER_NAME + "." + "broadcast.PLAYLIST_EXPANDED");
                            avintPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced only on success, as with LOAD.
                            currentPlaylist = pl;
                            avintPlaylistExpanded.putExtra("com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
                            sendBroadcast(avintPlaylistExpanded);
                        }
                        // In case we need to save the playlist after expanding it...
                        //
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast, so receivers see it before SAVED
                            // or ERROR. The status ends as SAVED or ERROR_SAVING, not EXPANDED.
                            savePlaylist(pl, filename);
                        }
                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plid);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            //
            // Handle saving of existing playlist
            //

            else if ((MANAGER_NAME + "." + "action.SAVE").equals(action)) {

                // savePlaylist sets SAVING again when its arguments are valid. This earlier write
                // covers the path that goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current at this moment. With none loaded or expanded,
                // the result is ERROR_SAVING.
                savePlaylist(currentPlaylist, avint.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME"));

            }

            //
            // Canceling is handled in onStartCommand
            //

            else if ((MANAGER_NAME + "." + "action.CANCEL").equals(action)) {
            }

        }
    }



    @Override
    public int onStartCommand(Intent avint, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL takes effect while a long
        // LOAD or EXPAND is still inside onHandleIntent.
        if (avint != null) {

            final String action = avint.getAction();

            //
            // If we must cancel...
            //
            if ((MANAGER_NAME + "." + "action.CANCEL").equals(action)) {
                cancelled = true;

                // Kill reading or writing playlists but save existing one!
                //
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }

                // Kill the thread expanding the playlist.
                //
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Stopping leads to onDestroy, which checks the store and expander again.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(avint, flags, startId);
    }
}
