/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, choosing the
 * branch by intent action. Each step records a status through setStatus, which also persists it so
 * that static helpers can read it without a service instance. Loaded or expanded playlists go into
 * a static field read by getCurrentPlaylist, and outcomes are sent as broadcasts with filename,
 * playlist id or status extras. CANCEL is handled on the main thread in onStartCommand, which
 * flags the service and cancels the live store or expander through the volatile fields.
 */
package com.ixrelix.radio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio115574_PlaylistManager extends IntentService {

	// The currently loaded playlist, shared with the rest of the app.
	private static Playlist currentPlaylist = null;

	// Background tasks for loading/saving and expanding the playlist.
	private volatile PlaylistStore store;
	/**
	 * Replaced by each expand request and read on the main thread by onStartCommand and onDestroy,
	 * which is why this field and the store are volatile.
	 */
	private volatile PlaylistExpander expander;

	// The current status, also persisted in the shared preferences.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a CANCEL in onStartCommand and never cleared here, so afterwards load requests
	 * in this instance report CANCELLED_LOADING and expand requests report CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;

	public Radio115574_PlaylistManager() {
		super("Radio115574_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/*
	 * Load a playlist from the given file. If there is no playlist stored, or if the playlist is older than
	 * maxAgeMillisecs (when positive), change state to NOT_FOUND or STALE respectively. Otherwise, change state
	 * to FRESH and return the playlist.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist p = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				long loadStart = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled or failed load returns null and leaves status at LOADING, as
				// onHandleIntent set it.
				if (store.isCancelled() || store.isFailed()) {
					// Cancelled or failed: leave the status unchanged.
				} else {
					// Example: loadStart 1,000,000, timestamp 900,000 and maxAge 86,400,000 give
					// an age of 100,000, within the limit, so the playlist is read and marked
					// FRESH. A timestamp after loadStart gives a negative age and is marked STALE.
					long playlistAge = loadStart - store.timestamp;
					if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = store.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its parent IOException, so a missing file
				// is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return p;
		
	}

	/**
	 * Reads the status that setStatus persisted, so any context can query it. It returns UNKNOWN
	 * when none is stored, and valueOf throws IllegalArgumentException if the stored name matches
	 * no constant.
	 */
	static PlaylistStatus loadStatus(ContextWrapper base) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = base.getSharedPreferences("com.ixrelix.radio.Radio115574.PlaylistManager", MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			String statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()); 
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
		
	}
	
     static void setCurrentPlaylist(Playlist p) {
    	 currentPlaylist = p;
     }
    
	/*
	 * Save a playlist. Move to the SAVING state. If the playlist is saved successfully, change state to SAVED. If there is
	 * no playlist to save, or if there is an I/O error, change state to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist p, String filename) {

		// Cleared by invalid arguments or by an IOException, so one check at the end sets
		// ERROR_SAVING and broadcasts the error for both cases.
		boolean saveOK = true;

		if (p == null || filename == null || "".equals(filename)) {
			saveOK = false;
		} else {
			setStatus(PlaylistStatus.SAVING);
			 store = new PlaylistStore(p);
			try {
				if (store != null) {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.ixrelix.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} else {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				saveOK = false;
			}
		}

		if (!saveOK) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.ixrelix.radio.Radio115574.PlaylistManager", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
    /*
     * Broadcast an error condition. The filename and/or playlistID are optional.
     */
    private void broadcastError(String filename, String playlistID) {
    	Intent intent = new Intent();
    	intent.setAction("com.ixrelix.radio.Radio115574.PlaylistManager.broadcast.ERROR");
   	    intent.addCategory(Intent.CATEGORY_DEFAULT);
   	    intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS", status.name());
   	    if (filename != null) {
   	        intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
   	    }
   	    if (playlistID != null) {
   	        intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID", playlistID);
   	    }
   	    sendBroadcast(intent);
    }

	/**
	 * These helpers read the persisted status rather than the field, so they answer from any
	 * context, and they return false when nothing is stored.
	 */
	static boolean isExpanding(ContextWrapper base) {
		return loadStatus(base) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper base) {
		PlaylistStatus status = loadStatus(base);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper base) {
		PlaylistStatus status = loadStatus(base);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
    public void onCreate() {
    	super.onCreate();
    }
	
    /**
     * Runs on the main thread, possibly while onHandleIntent is still working on the worker
     * thread. The store is cancelled by writing its state field directly, and the expander through
     * its cancel method.
     */
    @Override
    public void onDestroy() {
        // Cancel a pending or running load or expansion, but not a save.
    	if (status != PlaylistStatus.SAVING && store != null) {
        	if (store.isPending() || store.isRunning()) {
        		store.state = TaskState.CANCELLED;
        	}
        }
    	if (expander != null) {
    		if (expander.isPending() || expander.isRunning()) {
    			expander.cancel();
    		}
    	}
        super.onDestroy();
    }
	
	/**
	 * Runs on the worker thread, one intent at a time in arrival order, so loads, expansions and
	 * saves never overlap within this service. An unmatched action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Becomes true only if the intent asks for it and its filename is not the empty string. A
		// null filename passes that test, and the later save then ends in ERROR_SAVING.
		boolean saveAfterExpanding = false;
		
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

	    if ("com.ixrelix.radio.Radio115574.PlaylistManager.action.LOAD".equals(action)) {
			
	    	setStatus(PlaylistStatus.LOADING);
	    	String filename = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");
			// With no extra, 86,400,000 ms is used. Zero or a negative value turns the staleness
			// check off.
			long maxAgeMillisecs = intent.getLongExtra("com.ixrelix.radio.PlaylistManager.extra.MAX_AGE_MILLISECS",
			    86400000L);
			
			if (filename != null && !"".equals(filename)) {

				Playlist p = loadPlaylist(filename, maxAgeMillisecs);

				// Broadcast the result, unless loading was cancelled:
				if (cancelled || (store != null && store.isCancelled()) ||
				    (expander != null && expander.isCancelled())) {
					// Any cancel signal wins over a loaded playlist. This includes a CANCEL that
					// arrived after loadPlaylist returned, or an expander cancelled by an earlier
					// request in this instance.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (p != null) {
					broadcastLoadedPlaylist(p, filename);
				} else {
					// Reached for STALE, NOT_FOUND, ERROR_LOADING, or a failed store left at
					// LOADING; the status extra tells receivers which.
					broadcastLoadFailed(filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}

		} else if ("com.ixrelix.radio.Radio115574.PlaylistManager.action.EXPAND".equals(action)) {
			
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist unexpandedPlaylist = currentPlaylist;
			Playlist p = null;
	
			if (unexpandedPlaylist != null) {

					String id = unexpandedPlaylist.getId();
					
					int filesResourceID = intent.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceID = intent.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceID = intent.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceID = intent.getIntExtra("com.ixrelix.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");
					if (!"".equals(filename)) {
						boolean saveRequested =
							intent.getBooleanExtra("com.ixrelix.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						if (saveRequested) {
							saveAfterExpanding = true;
						}
					}

					// A cancel already flagged ends the request before any resources are read, and
					// the return means no later result broadcast is sent.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					} else if (unexpandedPlaylist != null) {
						
						Resources resources = this.getResources();
						if (resources != null) {
							
							// The expander is stored in the field before build runs, so a CANCEL
							// during build reaches it through onStartCommand.
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getUrl());
							if (expander != null) {
								
								String files[] = resources.getStringArray(filesResourceID);
								String titles[] = resources.getStringArray(titlesResourceID);
								String descriptions[] = resources.getStringArray(descriptionsResourceID);
								String trackTypeNames[] = resources.getStringArray(trackTypesResourceID);
				
								// The playlist's folder, extension, file name and suffix, plus the
								// four resource arrays, feed the builder. p stays null if
								// getResources returned null, which leads to ERROR_EXPANDING
								// below.
								p = expander.setFolder(unexpandedPlaylist.getFolder()).setFileExtension(unexpandedPlaylist.getFileExtension()).
									setFileName(unexpandedPlaylist.getFileName()).setSuffix(unexpandedPlaylist.getSuffix()).
									setTrackInfo(files, titles, descriptions, trackTypeNames).
									build();
							
							}
						}
						
					}
										
					// Broadcast the result, unless expansion was cancelled
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (p != null) {
						broadcastExpandedPlaylist(p, id, saveAfterExpanding, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}

			} else {
			    // There is no unexpanded playlist: none has been loaded yet.
		    	setStatus(PlaylistStatus.ERROR_EXPANDING);
			    broadcastError(null, null);
	        }
			
		} else if ("com.ixrelix.radio.Radio115574.PlaylistManager.action.SAVE".equals(action)) {
			
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever the static playlist holds at this moment. savePlaylist stores SAVING
			// again only when its arguments are valid.
			Playlist p = currentPlaylist;
			String filename = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME");
			savePlaylist(p, filename);
			
		} else if ("com.ixrelix.radio.Radio115574.PlaylistManager.action.CANCEL".equals(action)) {
			
			// Cancellation is handled in onStartCommand.
			
		}
		
	}

	/*
	 * Broadcast a notification that a playlist has been loaded.
	 */
    private void broadcastLoadedPlaylist(Playlist p, String filename) {
    	// The static playlist is set before sending, so receivers calling getCurrentPlaylist see
    	// it. Status stays FRESH from loadPlaylist.
    	if (p != null) {
    		// Broadcast the result
    		Intent intent = new Intent();
    		intent.setAction("com.ixrelix.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		intent.addCategory(Intent.CATEGORY_DEFAULT);
    		currentPlaylist = p;
    		intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
    		sendBroadcast(intent);
    	}
    }
	
	/*
	 * Broadcast a notification that a playlist has been expanded. Optionally save it to file.
	 */
	private void broadcastExpandedPlaylist(Playlist p, String id, boolean saveAfterExpanding, String filename) {
		// Status becomes EXPANDED and the static playlist is replaced before the broadcast. Only
		// then does the optional save run, moving status to SAVING and then to SAVED or
		// ERROR_SAVING.
		if (p != null) {
			// Broadcast the result
			setStatus(PlaylistStatus.EXPANDED);
			Intent intent = new Intent();
			intent.setAction("com.ixrelix.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = p;
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.PLAYLIST_ID", p.getId());
			sendBroadcast(intent);
			// Save the expanded playlist if requested
			if (saveAfterExpanding) {
				savePlaylist(p, filename);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, id);
		}
	}
	
    /*
     * Broadcast a notification that a playlist could not be loaded.
     */
    private void broadcastLoadFailed(String filename) {
    	Intent intent = new Intent();
    	intent.setAction("com.ixrelix.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The status extra is whatever loadPlaylist left, letting receivers tell a stale file from
    	// a missing one.
    	intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS", this.status.name());
    	intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", filename);
    	sendBroadcast(intent);
    }

	/**
	 * Runs on the main thread for each start request before IntentService queues the intent, so
	 * CANCEL acts at once instead of waiting behind the current request. The CANCEL intent is
	 * still queued, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

    	if (intent != null) {
    		String action = intent.getAction();
    		if ("com.ixrelix.radio.Radio115574.PlaylistManager.action.CANCEL".equals(action)) {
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

}
