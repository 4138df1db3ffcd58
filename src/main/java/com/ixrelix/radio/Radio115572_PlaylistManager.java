/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a broadcast whose action carries this manager's prefix. LOAD reads a
 * stored playlist through PlaylistStore and, if it is young enough, makes it the static current
 * playlist. EXPAND builds a new playlist from that current one plus four string-array resources,
 * and can then save it. SAVE writes the current playlist out. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so other components can poll it through the
 * static queries. A CANCEL intent is caught in onStartCommand on the main thread and flags the
 * store or expander in use.
 */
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio115572_PlaylistManager extends IntentService {

    /**
     * Replaced by each loadPlaylist and savePlaylist call. It is volatile because onStartCommand
     * and onDestroy mark it cancelled from the main thread while the worker is using it.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * broadcastError and the not-loaded broadcast send this value, so setStatus must run before
     * them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared. Later LOAD or EXPAND requests in this
     * instance that reach the cancellation checks report a cancellation.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so it outlives a single service instance and hands the playlist from LOAD to EXPAND
     * and SAVE. Within this class it changes only after a successful load or expand.
     */
    private static Playlist currentPlaylist = null;

    public Radio115572_PlaylistManager() {
        super("Radio115572_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns the stored playlist only when it is fresh. A cancelled or failed store gives null
     * without touching the status, so LOADING remains. Example: with the default limit of
     * 86400000, a file stamped 5000 ms ago is read and marked FRESH, while one stamped 90000000 ms
     * ago gives STALE and null.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
        Playlist playlist = null;
        store = new PlaylistStore();

        if(store == null) return playlist;

        try {
            // Sampled before the load, so the time the load takes is not counted in the age.
            long now = System.currentTimeMillis();

            store.load(this, filename);
            // Checked right after load because onStartCommand may have marked this store cancelled
            // in the meantime.
            if(store.isCancelled() || store.isFailed()){
                return playlist;
            }

            long age = now - store.timestamp;
            // A limit of zero or less disables the age check. A negative age, meaning a timestamp
            // later than now, is treated as stale.
            if(maxPlaylistAge <= 0 || (age >= 0 && age <= maxPlaylistAge)) {
                playlist = store.read(this);
                setStatus(PlaylistStatus.FRESH);
            } else {
                setStatus(PlaylistStatus.STALE);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the persisted status, so callers can poll it without a running instance. With no
     * STATUS key it returns UNKNOWN. Enum.valueOf throws IllegalArgumentException if the stored
     * text is not a constant name.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences("com.ixrelix.radio.Radio115572.PlaylistManager", Context.MODE_PRIVATE);
        if(settings != null && settings.contains("STATUS"))  {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves only a non-null playlist to a non-empty filename and sends PLAYLIST_SAVED with that
     * filename. A null argument, or an IOException from save, falls through to ERROR_SAVING and an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);

            if(store == null) return;

            try {
                // SAVED is committed before the broadcast, so a receiver that calls loadStatus
                // already sees it.
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast the playlist-save event
                Intent saved = new Intent();
                saved.setAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_SAVED");
                saved.addCategory(Intent.CATEGORY_DEFAULT);
                saved.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(saved);

                return;
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and persists the name with commit, which writes synchronously before
     * returning, so the stored status agrees with any broadcast that follows.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;

        SharedPreferences settings = getSharedPreferences("com.ixrelix.radio.Radio115572.PlaylistManager", Context.MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status name, and adds the filename or playlist id only when it
     * is non-null.
     */
    private void broadcastError(String filename, String playlistid) {
        // Broadcast the error
        Intent error = new Intent();
        error.setAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) error.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
        if (playlistid != null) error.putExtra("com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID", playlistid);

        sendBroadcast(error);
    }

    /**
     * This and the two queries below read the persisted value, so they report the last status
     * written even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running store and expander. While the status is SAVING the store is
     * left untouched, so an ongoing save is not marked cancelled.
     */
    @Override
    public void onDestroy() {
        if(this.status != PlaylistStatus.SAVING){
            if(store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixrelix.radio.Radio115572.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");
                // With no extra, the limit is 86400000 ms, one day.
                final long maxPlaylistAgeInMsec = intent.getLongExtra("com.ixrelix.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAgeInMsec);
                    // Tested after loadPlaylist returns, so a CANCEL during the load lets it
                    // finish, then discards the result and reports CANCELLED_LOADING.
                    if(cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Broadcast the cancellation
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if(playlist != null) {
                        // Broadcast load success
                        if(playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current before PLAYLIST_LOADED is sent, so
                            // receivers can fetch it through getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            loaded.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loaded);
                        }
                    }else{
                        // Broadcast load failure
                        Intent not_loaded = new Intent();
                        // The STATUS extra carries the reason loadPlaylist left, such as STALE or
                        // NOT_FOUND. It stays LOADING when the store failed without throwing.
                        not_loaded.setAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        not_loaded.putExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS", status.name());
                        not_loaded.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(not_loaded);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else if ("com.ixrelix.radio.Radio115572.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Needs a playlist from an earlier LOAD or setCurrentPlaylist. Without one the
                // request ends in ERROR_EXPANDING with no id.
                Playlist initialPlaylist = getCurrentPlaylist();
                if(initialPlaylist != null) {
                    final String initialPlaylistId = initialPlaylist.getId();
                    final int filesArrayResId = intent.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArrayResId = intent.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayResId = intent.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArrayResId = intent.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, and savePlaylist then turns it into
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = ! "".equals(filename) &&
                            intent.getBooleanExtra("com.ixrelix.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // Check for cancellation before expanding
                    if(this.cancelRequested) {
                        // Broadcast the cancellation
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.getId());
                        return;
                    }else if(initialPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The field is replaced before build runs, so a CANCEL that arrives
                            // during the build reaches this expander.
                            expander = new PlaylistExpander(initialPlaylist.getId(), initialPlaylist.getUrl());
                            if (expander != null) {
                                String[] audioFiles = res.getStringArray(filesArrayResId);
                                String[] audioFileTitles = res.getStringArray(titlesArrayResId);
                                String[] audioFileDescriptions = res.getStringArray(descriptionsArrayResId);
                                String[] audioFilesTrackTypes = res.getStringArray(trackTypesArrayResId);
                                expandedPlaylist =
                                        expander.setFolder(initialPlaylist.getFolder())
                                                .setFileExtension(initialPlaylist.getFileExtension())
                                                .setFileName(initialPlaylist.getFileName())
                                                .setSuffix(initialPlaylist.getSuffix())
                                                .setTrackInfo(audioFiles, audioFileTitles, audioFileDescriptions, audioFilesTrackTypes)
                                                .build();
                            }
                        }
                    }

                    // Tested before the result, so a cancellation during the build wins even when
                    // build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        // Late cancellation during expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast the playlist-expanded event
                        if(expandedPlaylist != null) {
                            Intent expanded = new Intent();
                            expanded.setAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            expanded.putExtra("com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expanded);
                        }

                        // Runs after PLAYLIST_EXPANDED, so the status moves on to SAVING, then
                        // SAVED or ERROR_SAVING.
                        if(saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, initialPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.ixrelix.radio.Radio115572.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixrelix.radio.Radio115572.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach
        // work already in progress. The CANCEL intent is still queued, and onHandleIntent ignores
        // it.
        if(intent != null && "com.ixrelix.radio.Radio115572.PlaylistManager.action.CANCEL".equals(intent.getAction())){
            cancelRequested = true;
            if(store != null) {
                store.state = TaskState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The superclass queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
