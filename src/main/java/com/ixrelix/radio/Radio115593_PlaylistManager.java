/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome by broadcast. ACTION_LOAD reads a file through PlaylistStore and, if it is
 * fresh enough, makes it the static current playlist. ACTION_EXPAND builds a new playlist from
 * that current one and four string-array resources through PlaylistExpander, and can save the
 * result. ACTION_SAVE writes the current playlist to a file. Each step records a PlaylistStatus in
 * a volatile field and in SharedPreferences, which other components poll through the static
 * queries. ACTION_CANCEL acts on arrival in onStartCommand, ahead of queued work.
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

public class Radio115593_PlaylistManager extends IntentService {
	/**
	 * Last status passed to setStatus. The broadcast helpers read it for EXTRA_STATUS, and
	 * onDestroy reads it to leave a running save alone. It is volatile because onDestroy and
	 * onStartCommand run on the main thread while setStatus runs on the worker.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Name of the SharedPreferences file that holds the persisted status under the key "STATUS".
	 * The action and broadcast names carry the same per-class prefix, but the EXTRA_ keys do not.
	 */
	public static final String PREF_KEY = "com.ixrelix.radio.Radio115593.PlaylistManager";

	/**
	 * onHandleIntent handles these actions. ACTION_CANCEL is the exception: onStartCommand acts on
	 * it first, and the queued cancel intent then matches no branch and does nothing.
	 */
	public static final String ACTION_LOAD = "com.ixrelix.radio.Radio115593.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixrelix.radio.Radio115593.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixrelix.radio.Radio115593.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixrelix.radio.Radio115593.PlaylistManager.action.CANCEL";

	/**
	 * Outcome broadcasts, each sent with CATEGORY_DEFAULT. ERROR and PLAYLIST_NOT_LOADED carry
	 * EXTRA_STATUS with the status name, so a receiver can tell, for example, STALE from
	 * NOT_FOUND.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixrelix.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixrelix.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixrelix.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixrelix.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixrelix.radio.Radio115593.PlaylistManager.broadcast.ERROR";

	/**
	 * The RES_ID extras name the string-array resources for ACTION_EXPAND. A missing one reads as
	 * 0 and is passed straight to getStringArray, which throws Resources.NotFoundException for an
	 * ID that names no array.
	 */
	public static final String EXTRA_FILENAME = "com.ixrelix.radio.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixrelix.radio.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixrelix.radio.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixrelix.radio.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixrelix.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixrelix.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixrelix.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.ixrelix.radio.PlaylistManager.extra.STATUS";

	public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000; // 24 hours

	/**
	 * These fields hold the task objects of the current or last request and are replaced on each
	 * load, save and expand. Keeping them in fields lets cancel and onDestroy, on the main thread,
	 * reach them while the worker runs them.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	/**
	 * One playlist shared by every instance of this class and by static callers. A successful load
	 * or expand sets it, as does setCurrentPlaylist, and ACTION_EXPAND and ACTION_SAVE read it, so
	 * one of those setters must run first or the action ends in an error status.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Only ever set to true, so once a cancel arrives, later LOAD and EXPAND requests handled by
	 * this instance end in a CANCELLED_ status once they pass their input checks.
	 */
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These queries read the persisted status rather than the field, so any component with a
	 * context can call them without a reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean isExpanding = false;

		isExpanding = (readStatus(context) == PlaylistStatus.EXPANDING);

		return isExpanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean isLoadingOrExpanding = false;

		PlaylistStatus status = readStatus(context);
		isLoadingOrExpanding = ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean isSavingOrExpanding = false;

		PlaylistStatus status = readStatus(context);
		isSavingOrExpanding = ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));

		return isSavingOrExpanding;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. The stored text goes through valueOf, so a
	 * string that names no PlaylistStatus constant throws IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREF_KEY, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			readStatus = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return readStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Radio115593_PlaylistManager() {
		super("Radio115593_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A store still pending or running is marked cancelled unless the status is SAVING, so an
	 * ongoing save is not cancelled here. Any unfinished expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) && (store != null)
				&& (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel reaches the store and expander
	 * while the worker is still busy. Every intent, the cancel included, then goes to super, which
	 * queues it for onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOADING is set before the file is read so that pollers see work in progress. A null
			// or empty filename skips the store and reports ERROR_LOADING.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								DEFAULT_MAX_AGE_MILLISECS);
				Playlist playlist = null;
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation takes precedence over any loaded result. Otherwise a null
					// playlist means loadPlaylist stopped early, and the NOT_LOADED broadcast
					// carries the status it left, such as STALE or NOT_FOUND.
					if (cancelled || ((store != null) && store.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						broadcastPlaylistNotLoaded(filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from the static current playlist. Without one, the request ends
				// in ERROR_EXPANDING and the error broadcast carries no filename or id.
				Playlist playlistOriginal = currentPlaylist;
				if (playlistOriginal != null) {
					// The id is captured before expansion so that each error broadcast below names
					// the playlist the request started from.
					String playlistIdOriginal = playlistOriginal.getId();

					Playlist playlistExpanded = null;

					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. With EXTRA_SAVE_AFTER_EXPANDING true and
					// no filename, the save runs and fails with ERROR_SAVING, while an empty
					// filename skips the save.
					boolean saveAfterExpanding = (!"".equals(filename) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// A cancel that arrived before this request was handled stops it before any
					// resource is read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistOriginal.getId());
						return;
					} else if (playlistOriginal != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlistOriginal.getId(),
									playlistOriginal.getUrl());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								// The expander is configured from the original playlist's folder,
								// extension, file name and suffix plus the four resource arrays,
								// and build() produces the expanded playlist.
								playlistExpanded = expander.setFolder(playlistOriginal.getFolder())
										.setFileExtension(playlistOriginal.getFileExtension())
										.setFileName(playlistOriginal.getFileName())
										.setSuffix(playlistOriginal.getSuffix())
										.setTrackInfo(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A cancelled expander is checked first. A non-null result becomes current
					// through broadcastPlaylistExpanded before the optional save, and anything
					// else is reported as ERROR_EXPANDING.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdOriginal);
					} else if (playlistExpanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastPlaylistExpanded(playlistExpanded);
						if (saveAfterExpanding) {
							savePlaylist(playlistExpanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistIdOriginal);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whichever playlist is current when this intent is handled, which may
				// differ from the one that was current when it was sent.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	/**
	 * The clock is read before store.load, so the load time counts toward the age. If the store
	 * reports cancelled or failed, status stays LOADING. A playlist is returned only on the FRESH
	 * path, and every other path returns null with the reason in status. FileNotFoundException
	 * must be caught before IOException because it is a subclass.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					// A maxAgeMillisecs of 0 or less disables the check, and a timestamp in the
					// future counts as stale. With the default and a file timestamped 25 hours
					// ago, age 90000000 > 86400000 gives STALE and no playlist.
					if ((maxAgeMillisecs > 0)
							&& ((age < 0) || (age > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// read() runs before FRESH is set, so an IOException from it ends in
						// ERROR_LOADING instead.
						playlist = store.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING. Otherwise a new
	 * store wraps the playlist and replaces the field, and the SAVING status keeps onDestroy from
	 * cancelling it.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(playlist);

			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * EXTRA_STATUS comes from the status field, so callers set the failure status before calling
	 * this. Filename and id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * The playlist is made current before the broadcast, so a receiver that reacts to it already
	 * gets it from getCurrentPlaylist. A null input sends nothing.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	/**
	 * As with expansion, currentPlaylist is updated before sending, and the broadcast carries only
	 * the filename. A null playlist sends nothing.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	/**
	 * Updates the field, then stores the name under "STATUS" with commit(), which writes
	 * synchronously on this worker thread, so readStatus returns the new value once this method
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
}
