/*
 * Activity that shows the station's playlist in a list, drives playback through the bound
 * AudioService, and mirrors the service's state in play/pause buttons, a seek bar, a time text and
 * a title. onStart binds the service and registers three receivers that call back into the
 * package-visible fields and methods here. onStop unbinds, unregisters them and saves an
 * expandable playlist. The list is either built at once from resource arrays or, when expandable,
 * loaded or expanded by Radio115572_PlaylistManager, which hands the result back through its
 * static current playlist and a broadcast. Modes and scroll position persist in SharedPreferences,
 * and background loaders fill a track info dialog.
 */
package com.ixrelix.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio115572
		extends
			SherlockListActivity
		implements
			View.OnClickListener
		{
	static boolean resumeSavedPosition = true;

	/**
	 * When set, the next refreshList starts track 0 if the service is idle, or stopped on a
	 * different list, and then clears the flag; onCreate clears it too.
	 */
	boolean needsSync;
	AudioCacheService audioCacheService;
	/**
	 * Track whose info the loading dialog (id 3) fetches; kept in the instance bundle under
	 * GettingTrackInfo so a recreated screen can fetch it again.
	 */
	AudioItem pendingTrack;

	/**
	 * Info loader started by onPrepareDialog, kept so onDestroy can cancel it.
	 */
	AsyncTask loaderTask;
	private PlaylistCacheTask loadTask;
	private ImageView backgroundImage;

	/**
	 * Made while the activity is built on the UI thread, so the runnables posted from the info
	 * loading paths run there.
	 */
	private final Handler mainHandler = new Handler();

	private static ThemeProvider themeHelper = new ThemeProvider();

	/**
	 * One reused toast, so quick mode taps replace its text instead of queueing more toasts.
	 */
	private Toast toast = null;

	PlaylistCacheTask playlistRefresher;
	/**
	 * The list this screen shows; the playlist manager receiver replaces it as a whole when a load
	 * or expansion finishes.
	 */
	Playlist playlist;
	private View trackInfoView;

	/**
	 * Track info dialog contents and its scroll offset, written to the instance bundle and read
	 * back in onCreate so an open dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;

	// last text set to the track title field
	String statusText;
	// audio service binder
	AudioService audioService;
	// service connections
	private ServiceConnection playerConnection = new PlayerConnection(this);
	private ServiceConnection cacheConnection = new Radio115572CacheConnection(this);
	// audio service receiver
	private Radio115572$AudioServiceReceiver audioServiceReceiver;
	// playlist manager receiver
	private Radio115572$PlaylistManagerReceiver playlistManagerReceiver;
	// set ringtone service receiver
	private Radio115572$SetRingtoneReceiver ringtoneReceiver;
	// theme style
	int themeStyle = -1;
	// playback source
	private PlaybackSource playbackSource = PlaybackSource.STREAM;

	boolean cacheServiceBound;
	// service bound status
	boolean bound = false;
	/**
	 * Set once bindService has been called, so onStart does not bind a second time before the
	 * connection reports bound; onStop clears it together with bound.
	 */
	private boolean bindRequested = false;
	/**
	 * Set when a configuration change keeps the instance alive, and cleared again in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * Whether the track arrays need expansion by the playlist manager; it picks the load or expand
	 * path in onCreate and onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Records that a spinner is wanted while no refresh menu item exists yet; onCreateOptionsMenu
	 * shows it then.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	// saved list item position
	private int listOffset;
	// saved list state
	private Parcelable listState;
	/**
	 * The transport buttons are looked up on first use and cached.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	// current position time text view
	TextView currentTimeText;
	// SeekBar connected to the audio service
	SeekBar seekBar;
	// track title text
	private TextView trackTitleText;

	// update and blink progress indicator
	TimerController progressTicker = new TimerController(new Radio115572BlinkTask(this));
	boolean showTimeOnNextTick = false;
	private int rotation = -1;
	// runnable that updates the current position
	Runnable positionUpdater = new Radio115572ProgressUpdater(this);

	/**
	 * With these flags, the context menu offers sharing, and the ringtone, notification and alarm
	 * entries are neither added nor acted on.
	 */
	private boolean shareMenuEnabled = true;
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareAvailable = false;


	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
	 * stream, and telephony when a ringtone is requested. The first failure shows a long toast;
	 * otherwise SetRingtoneService gets the item, the playlist folder and the type, and reports
	 * back through broadcasts that the ringtone receiver gets.
	 */
	private void setRingtone(final int trackIndex, final int ringtoneType) {

		boolean mediaAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mediaAvailable) {
			if (playlist != null) {
				// hasItem guards getItem, so an out-of-range index ends in the could-not-get-item
				// toast instead of a lookup.
				AudioItem item = playlist.hasItem(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (item.getSourceType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, //
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG) //
								.show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG) //
								.show();
					} else {
						Intent intent;
						intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.ixrelix.radio.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.ixrelix.radio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.ixrelix.radio.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						// Change the ringtone
						startService(intent);

					}
				} else {

					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG) //
							.show();

				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG) //
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, //
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG) //
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON list, passing maxAge in milliseconds
	 * (86400000 is 24 × 60 × 60 × 1000, one day). The result arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast to the receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent;
		intent = new Intent("com.ixrelix.radio.Radio115572.PlaylistManager.action.LOAD", //
						null, //
						this, //
						Radio115572_PlaylistManager.class);
		intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", "Radio115572_playlist.json");
		intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		// Load the playlist
		startService(intent);
	}

	/**
	 * Refresh the list if needed
	 */
	void refreshList(final ListView list) {
		// A null list view skips all of this. The adapter is created on the first call and only
		// has its playlist swapped on later calls, so the list view keeps a single adapter.
		if (list != null) {
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, //
						this.playlist, //
						R.layout.audio_list_row_radio115572);
				this.setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll saved by saveListPosition; with no saved values the list goes to
			// row 0 at offset 0.
			SharedPreferences myPrefs = this.getPreferences(MODE_PRIVATE);
			if (myPrefs != null) {
				int listIndex = myPrefs.getInt("listIndex", 0);
				int listTop = myPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsSync && playlist != null && audioService != null) {
				// sync playlist if necessary
				boolean same = playlist.matches(audioService.getCurrentPlaylist());
				// && binds tighter than ||, so track 0 plays when the service is idle, or when it
				// is stopped on a list that differs; stopped on the same list, nothing plays.
				if (audioService.isIdle() || audioService.isStopped() && !same) {
					playTrack(0);
				}
				needsSync = false;
			}

		}
	}

	/**
	 * Applies the mode to the screen's list and to the service's list, so the next track choice
	 * follows it at once. It then stores the mode name under PLAYLIST_MODE in shared preferences
	 * and toasts only a non-empty message; menu callers pass null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist currentPlaylist = audioService != null ? audioService.getCurrentPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences myPrefs = getSharedPreferences("com.ixrelix.radio.AudioActivity", //
						Context.MODE_PRIVATE);
		if (myPrefs != null) {
			SharedPreferences.Editor prefEditor = myPrefs.edit();
			if (prefEditor != null) {
				prefEditor.putString("PLAYLIST_MODE", mode.name());
				prefEditor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same order as setPlaylistMode, except that the service takes the repeat mode directly; the
	 * name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences myPrefs = getSharedPreferences("com.ixrelix.radio.AudioActivity", //
						Context.MODE_PRIVATE);
		if (myPrefs != null) {
			SharedPreferences.Editor prefEditor = myPrefs.edit();
			if (prefEditor != null) {
				prefEditor.putString("REPEAT_MODE", mode.name());
				prefEditor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Creates the toast lazily on first use, then reuses it with new text each time.
	 */
	private void showToast(String message) {

		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}

	}

	/**
	 * Update the play/pause buttons to the correct state
	 */
	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing is true and this screen's list is the one the
		// service plays. For example, playing = true for another screen's list still shows the
		// play button.
		boolean activePlaylist = playing ? isPlayingCurrentPlaylist() : false;
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (activePlaylist) {
				this.playButton.setVisibility(View.GONE);

			} else {
				this.playButton.setVisibility(View.VISIBLE);

			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (activePlaylist) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Check whether the given uri has a cached file
	 */
	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty uri and an existing file at the path
		// the cache service gives for it.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Play the selected track
	 * 
	 * @param trackIndex
	 *            the selected track index
	 */
	void playTrack(int trackIndex) {
		// Selects the index in the screen's list, then reads the item from the list adapter, which
		// must already be set. The service gets this list, is reset with autoplay off, and
		// receives a play intent that carries the index. Without a binder nothing is sent.
		if (playlist != null) {
			playlist.selectIndex(trackIndex);
		}
		AudioItem item = (AudioItem) this.getListAdapter().getItem(trackIndex);
		if (item != null) {

			if (audioService != null) {
				// Create the intent that will be sent to the service
				Intent intent;
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getPlayAction(), //
								null, //
								Radio115572.this, //
								audioService.getClass());
				intent.putExtra("com.ixrelix.radio.extra.TRACK_INDEX", trackIndex);

				// Play the current track
				startService(intent);
				// Cleared so setTrackTitle looks the view up again, and so updateNowPlaying, which
				// writes the title only while this is null, shows the new track's title.
				trackTitleText = null;
				// Bind to the service if a connection was not created
				if (!bound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					// The connection to the service already exists
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hand the new playlist to the audio service, keeping its current track
	 * selected
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service and resets it. When the service plays a list other than
		// this screen's playlist, it must match newPlaylist, or the method returns and leaves the
		// service alone. In that case the service's current item is found in the new list and
		// selected, and the player state is copied over.
		if (audioService != null && newPlaylist != null) {
			Playlist currentList = audioService.getCurrentPlaylist();
			if (currentList != null) {
				Playlist.initialize();
				if (!currentList.isSameAs(playlist)) {
					if (!currentList.matches(newPlaylist)) {
						return;
					}
					int currentPosition = currentList.getCurrentIndex();
					// The stored index is used only while it still points at the item the service
					// is on; -1 or a different item starts a search by item, then by uri.
					if (currentPosition == -1
							|| !AudioItem.isSame(currentList.getItem(currentPosition), audioService.getCurrentItem())) {
						// try to find the current item in the new playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentPosition = newPlaylist.indexOf(currentItem);
							if (currentPosition == -1) {
								currentPosition = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							currentPosition = -1;
						}
					}
					// Only an index the new list has is selected, so an item found in neither
					// search leaves the new list's selection as it was.
					if (newPlaylist.hasItem(currentPosition)) {
						newPlaylist.selectIndex(currentPosition);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Looks the view up on first use; before the layout has it, only the lookup happens.
	 */
	void setCurrentTime(String timeString) {
		if (this.currentTimeText == null) {
			this.currentTimeText = (TextView) this.findViewById(R.id.time_current);
		}
		if (this.currentTimeText != null) {
			currentTimeText.setText(timeString);
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE :
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_ALARM :
				name = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				name = getString(R.string.notification_sound);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	/**
	 * statusText is stored even when the view is missing, because the receivers compare against it
	 * and onSaveInstanceState saves it.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleText == null) {
			this.trackTitleText = (TextView) this.findViewById(R.id.track_title);
		}

		if (this.trackTitleText != null) {
			this.trackTitleText.setText(title);
		}
	}

	/**
	 * Builds a list with this screen's folder, modes and owner and publishes it as the manager's
	 * current playlist. It then asks the manager to expand it from the four resource arrays and to
	 * save afterwards, and shows the spinner. A later PLAYLIST_EXPANDED or ERROR broadcast hides
	 * it.
	 */
	final void expandPlaylist() {
		Intent intent;
		intent = new Intent("com.ixrelix.radio.Radio115572.PlaylistManager.action.EXPAND", //
						null, //
						getApplicationContext(), //
						Radio115572_PlaylistManager.class);

		PlaylistMode playlistMode = getPlaylistMode();
		Playlist list = new PlaylistExpander(this)//
				.setFolder("Radio115572/radio_playlist_493574_503402_115572")//
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)//
				.setPlaylistMode(playlistMode)//
				.setRepeatMode(RepeatMode.OFF)//
				.setOwner(this.getClass().getName())//
				.build();

		if (list != null) {
			Radio115572_PlaylistManager.setCurrentPlaylist(list);

			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio115572_track_files);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio115572_track_titles);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio115572_track_descriptions);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio115572_track_types);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", "Radio115572_playlist.json");
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// Expand the playlist
			startService(intent);
			showRefreshProgress();
		} else {

			// With no list built, the user gets a toast and the current list is shown again as it
			// is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());

		}
	}

	/**
	 * Falls back from the screen's list to the service's mode, then to SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode;
		if (playlist != null) {
			playlistMode = playlist.getPlaylistMode();
		} else if (audioService != null) {
			playlistMode = audioService.getPlaybackMode();
		} else {
			playlistMode = PlaylistMode.SEQUENTIAL;
		}

		return playlistMode;
	}

	/**
	 * The repeat mode of this screen's playlist, else of the one the service plays, else OFF.
	 */
	final RepeatMode getRepeatMode() {
		Playlist current = playlist != null ? playlist
				: audioService != null ? audioService.getCurrentPlaylist() : null;
		return current != null ? current.repeatMode : RepeatMode.OFF;
	}

	/**
	 * Stores the first visible row and its pixel top, so refreshList can restore the exact scroll.
	 * For example, row 5 scrolled 12 px up gives listIndex 5 and listTop -12, and an empty list
	 * gives top 0. Player state and current track are also stored when a list exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		int top = getListView().getChildAt(0) == null ? 0 : getListView().getChildAt(0).getTop();
		SharedPreferences myPrefs = this.getPreferences(MODE_PRIVATE);
		if (myPrefs != null) {
			SharedPreferences.Editor editor = myPrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False without a binder or a list; otherwise the screen's list must match the service's.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null ? playlist.matches(audioService.getCurrentPlaylist()) : false;
	}

	private boolean hasTelephony() {

		TelephonyManager manager;
		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony, so only a device that reports
		// PHONE_TYPE_NONE is treated as without it.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text comes first from the active service: its title, unless empty or the no-track text, plus
	 * the stream uri for shoutcast items. Next it comes from the screen's selected item, and last
	 * from the station name, which is used whenever nothing else gave text.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getCurrentTitle();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isShoutcast()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			// Reached only when the service is absent or inactive and the screen's list has a
			// selection.
			nowPlayingText = getNowPlayingText(this.playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ShareUtils.getStationName(this, themeStyle));
		}
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return result;
	}

	/**
	 * Builds "title (artist, album, year)" with empty parts left out and the title alone when all
	 * three are empty, and wraps the result in the listening_to string. For example, title Song,
	 * no artist, album A, year 1999 gives "Song (A, 1999)". With an empty title the uri is used
	 * alone, and the shoutcast uri is appended only after a title.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = item.getUri();
				}
			} else {
				nowPlaying = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				if (item.isShoutcast()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Without a menu item yet, the request is kept in refreshInProgress, and onCreateOptionsMenu
	 * calls this again once the item exists, which then clears the flag.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Always clears the pending flag, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Starts only after setCurrentTime or updateNowPlaying has looked up currentTimeText; until
	 * then nothing starts.
	 */
	void startProgressTicker() {
		if (progressTicker != null && currentTimeText != null) {
			progressTicker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	void stopProgressTicker() {
		if (progressTicker != null) {
			progressTicker.stop();
		}
	}

	/**
	 * Looks the seek bar up on first use, because onStop clears the cached reference.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Acts only while the service plays this screen's list. An active service sets the title when
	 * trackTitleText is null and shows the position, with -1 shown as 0:00. While the service is
	 * progressing, positionUpdater is posted on the time view one second later. The buttons follow
	 * isProgressing either way.
	 */
	final void updateNowPlaying() {

		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.isActive()) {
				// Set the track title
				if (trackTitleText == null) {
					setTrackTitle(audioService.getCurrentTitle());

				}
				// Get the time position within the track
				int position = audioService.getPosition();

				// Display the current time
				if (position != -1) {
					setCurrentTime(TimeFormat.format(position));
				} else {
					setCurrentTime("0:00");
				}
				// Update the progress every second
				if (audioService.isProgressing() && currentTimeText != null) {
					currentTimeText.postDelayed(positionUpdater, 1000);
				}

			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isProgressing());
		}
	}

	/**
	 * The intent carries only the file name, so this screen's list is published as the manager's
	 * current playlist first; a PLAYLIST_SAVED broadcast follows, and the receiver ignores it.
	 */
	final void savePlaylist() {
		Intent intent;
		intent = new Intent("com.ixrelix.radio.Radio115572.PlaylistManager.action.SAVE", //
						null, //
						this, //
						Radio115572_PlaylistManager.class);

		intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME", "Radio115572_playlist.json");
		Radio115572_PlaylistManager.setCurrentPlaylist(this.playlist);
		// Save the playlist
		startService(intent);
	}

	/**
	 * Handle activity results
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		ActivityLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the transport buttons and the shuffle and repeat indicators by view id; a null
	 * view is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewID = v.getId();
			// Play button
			if (viewID == R.id.play) {
				if (audioService != null) {
					// Create the intent that will be sent to the service
					Intent intent;
					// Before each play request the service is given this screen's list and reset,
					// starting from the selected index, or 0 without a list.
					audioService.setPlaylist(playlist);
					audioService.reset();
					intent = new Intent(audioService.getPlayAction(), //
									null, //
									Radio115572.this, //
									audioService.getClass());

					// Determine the track from which to start playing
					intent.putExtra("com.ixrelix.radio.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixrelix.radio.extra.PLAYER_TYPE", 3);

					// Play the current track
					startService(intent);
				}

			} else if (viewID == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), //
									null, //
									Radio115572.this, //
									audioService.getClass()));
				}
			} else if (viewID == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), //
									null, //
									Radio115572.this, //
									audioService.getClass()));
				}

			} else if (viewID == R.id.prev) {

				// Check if the playlist is active
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), //
									null, //
									Radio115572.this, //
									audioService.getClass()));

				} else if (playlist != null) {

					// When the service is not on this list, previous and next only move the local
					// selection and redraw the rows; nothing plays.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG) //
							.show();
				}
			} else if (viewID == R.id.next) {
				// check if the playlist is active
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), //
									null, //
									this, //
									audioService.getClass()));

				} else if (playlist != null) {
					// user wants to go to next track
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG) //
							.show();
				}
			} else if (viewID == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}


			} else if (viewID == R.id.indicator_repeat_box) {
				// Taps cycle OFF → ONE_TRACK → ALL_TRACKS → OFF, each with its own toast.
				switch (getRepeatMode()) {
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default :
						break;
				}
			}

		}
	}

	/**
	 * Handle context menu item selection
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the row position set in onCreateContextMenu, and adding listOffset
		// turns it into a playlist index; the group id picks the action. Unknown groups go to the
		// superclass, and each known group reports handled even when its guard stops it.
		boolean processed;
		// Get the selected menu item
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			trackIndex += this.listOffset;
			switch (item.getGroupId()) {
				case 1 :
					// Set item as ringtone
					if (ringtoneMenuEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2 :
					// Set item as notification sound
					if (notificationMenuEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3 :
					// Set item as alarm sound
					if (alarmMenuEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4 :
					// Share item
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								String text = getNowPlayingText(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ShareUtils.getStationName(this, themeStyle));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG) //
										.show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG) //
									.show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6 :
					// show track info dialog
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							pendingTrack = audioItem;
							// Dialog 3 is the loading dialog; onPrepareDialog starts the fetch for
							// pendingTrack.
							showDialog(3);
						}
					}
					break;
				case 11 :
					// Download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
							if (audioCacheService != null) {
								// With a bound cache service the call is made directly, and break
								// skips the fallback intent below; live or non-downloadable items
								// do nothing.
								audioCacheService.download(audioItem.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("com.ixrelix.radio.AudioCache.action.DOWNLOAD", //
											null, //
											getApplicationContext(), //
											AudioCacheService.class);
							intent.putExtra("com.ixrelix.radio.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.ixrelix.radio.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case 12 :
					// Download only
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.ixrelix.radio.AudioCache.action.DOWNLOAD", //
											null, //
											getApplicationContext(), //
											AudioCacheService.class);
							intent.putExtra("com.ixrelix.radio.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.ixrelix.radio.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case 13 :
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// Cancelling needs the bound cache service; without it the request is
							// dropped.
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14 :
					playTrack(trackIndex);

					break;
				case 15 :
					playTrack(trackIndex);
					break;
				case 16 :
					// Pause the current song
					// Is the selected song in use
					boolean playing = audioService != null && playlist != null ? playlist.matches(audioService.getCurrentPlaylist())
									&& playlist.isCurrent(trackIndex) : false;

					if (playing) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), //
										null, //
										Radio115572.this, //
										audioService.getClass()));
					}
					break;
				case 17 :
					// Stop the current song
					// Is the selected song in use
					boolean using = audioService != null && playlist != null ? playlist.matches(audioService.getCurrentPlaylist())
									&& playlist.isCurrent(trackIndex) : false;

					if (using) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), //
										null, //
										Radio115572.this, //
										audioService.getClass()));
					}
					break;
				case 18 :
					if (audioService != null && playlist != null) {
						boolean reset = false;
						// Reset the current song to the start
						// Is the selected song in use
						boolean inUse = playlist.matches(audioService.getCurrentPlaylist()) && playlist.isCurrent(trackIndex);

						if (inUse) {
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.cancelPending();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							}
							reset = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							reset = true;
						}
						if (reset) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;

				case 19 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// With no bound cache service the delete is sent as an intent to
								// AudioCacheService instead.
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								// not bound to the service, send request and
								// forget about it
								Intent intent = new Intent("com.ixrelix.radio.AudioCache.action.DELETE", //
												null, //
												getApplicationContext(), //
												AudioCacheService.class);
								intent.putExtra("com.ixrelix.radio.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}

					break;
				default :
					return super.onContextItemSelected(item);
			}
			processed = true;
		} else {
			processed = super.onContextItemSelected(item);
		}
		// Return the operation status
		return processed;
	}

	/**
	 * Create the activity state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the controls and action bar, restores saved dialog and refresh state, and then
		// gets a playlist by one of three paths: waiting for a manager job already running,
		// loading the saved file, or building it from resources.
		super.onCreate(savedInstanceState);
		View view;

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		if (stub != null) {

			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id, so the controls are still found by their
			// layout ids.
			stub.setInflatedId(View.NO_ID);
			view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);

			} else {
				TextView titleView = (TextView) view.findViewById(R.id.track_title);
				if (titleView != null) {
					// A color that Color.parseColor rejects with IllegalArgumentException leaves the
					// layout's color in place.
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// invalid color, keep the default
					}

				}

			}
		}
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// -1 means the theme style has not been read yet.
		if (themeStyle == -1) {
			themeStyle = ShareUtils.getThemeStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareUtils.applyActionBarTheme(actionBar, false, themeHelper.getTheme(this, "classic"));
			ShareUtils.applyActionBarStyle(this, actionBar, themeStyle);
		}
		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.radio115572_background_image);
		}

		view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}

		boolean wasGettingTrackInfo = false;
		// Restores the track info and refresh state written by onSaveInstanceState; a saved
		// pendingTrack marks that track info was being fetched.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				wasGettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsSync = false;
		// While the manager is already loading or expanding, no new request is sent and its
		// broadcast delivers the list; expandability is recomputed only on a fresh start.
		if (Radio115572_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio115572_track_types, R.array.Radio115572_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio115572_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// Expandable arrays are loaded from the saved file, with max age 0 when track info was
			// showing or being fetched; other arrays are built into a list right away.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio115572_track_types, R.array.Radio115572_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// a saved playlist may be up to one day old
				loadPlaylist((showingTrackInfo || wasGettingTrackInfo) ? 0L : 86400000L);
			} else {
				// playlist is still null here, so getPlaylistMode gives the bound service's mode
				// or SEQUENTIAL.
				playlist = new PlaylistExpander(this) //
						.setFolder("Radio115572/radio_playlist_493574_503402_115572") //
						.fromResources(this, //
								R.array.Radio115572_track_files, //
								R.array.Radio115572_track_titles, //
								R.array.Radio115572_track_descriptions, //
								R.array.Radio115572_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)//
						.setPlaylistMode(getPlaylistMode())//
						.setRepeatMode(RepeatMode.OFF)//
						.setOwner(this.getClass().getName())
						.build();

				refreshList(list);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycle.onCreate(this);

		ScreenHelper.setup(this);
		// Records the display rotation at creation.
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			rotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Create the context menu, this routine is called to setup the playlist
	 * list context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Items are added with the row position as id and the action as group, and
		// onContextItemSelected decodes both. Rows outside the playlist get no items, and the
		// track info entry needs a non-null item.
		super.onCreateContextMenu(menu, view, menuInfo);

		// Locate the song in the list
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.hasItem(trackIndex)) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// only offer ringtones on devices with telephony
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * Create the dialogs
	 * 
	 * @param id
	 *            Dialog identifier
	 * @return Dialog to display
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Makes each dialog once per id: 0 from DialogFactory, 2 the track info view and 3 the
		// loading spinner; onPrepareDialog fills 2 and 3 each time they are shown.
		Dialog dialog;
		switch (id) {
			case 0 :
				dialog = DialogFactory.createDialog(this);
				break;
			case 2 :
				// track info
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the views
				// inside it.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)//
						.setTitle(R.string.track_info_dialog_title)//
						.setView(trackInfoView)//
						.setPositiveButton(android.R.string.ok, //
								new Radio115572DismissListener(this))//
						.setOnCancelListener(//
								new Radio115572CancelListener(this))//
						.create();//

				break;
			case 3 :
				// getting track info
				ProgressDialog loadingDialog = new ProgressDialog(this);
				dialog = loadingDialog;
				loadingDialog.setMessage(getString(R.string.getting_track_info));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setOnCancelListener(new Radio115572CancelTrackInfo(this));
				break;
			default :
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Set the options menu
	 * 
	 * @param menu
	 *            OptionsMenu selected
	 * @return true if menu created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the list menu and then the default menu. Share is removed while shareAvailable
		// is false, and refresh stays only when needRefreshAction is set, with refreshMenuItem
		// kept for the spinner.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		ShareActionProvider provider;
		if (shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}

			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Shows a spinner asked for before the item existed.
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running info loader and drops references to the service and the background
		// image drawables.
		ActivityLifecycle.onDestroy(this);
		super.onDestroy();

		if (loaderTask != null) {
			loaderTask.cancel(true);
			loaderTask = null;
		}

		pendingTrack = null;

		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Handle the selection of a list element
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Row position plus listOffset gives the playlist index; a negative index is ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(lv, v, position, id);
	}

	/**
	 * The shuffle items leave handled false, so after the mode change they also go on to
	 * ShareUtils and the superclass. The repeat items count as handled only when a list exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop :

				// Stop the track
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), //
									null, //
									this, //
									audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.refresh :
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share :
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on :
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track :
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG) //
						.show();
				handled = true;
				break;
			default :
				break;
		}

		// Unhandled items go to ShareUtils.handleMenuItem first, then to the superclass.
		return handled ? true : ShareUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycle.onPause(this);
		super.onPause();
		// Saved on each pause, so refreshList can restore the scroll after recreation or a list
		// reload.
		saveListPosition();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 fills in the stored track info only while showingTrackInfo is set; each section
		// with its heading and line shows only for non-empty text. Dialog 3 starts a background
		// loader for pendingTrack.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Get access to the controls
					TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (trackTitle != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							trackTitle.setText(trackInfoTitle);
						} else {
							// A missing or empty title shows the track_has_no_title text instead
							// of a blank.
							trackTitle.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artist != null) {
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artist != null) {
							artist.setVisibility(View.GONE);
						}
					}



					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}

						if (album != null) {
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}


					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (album != null) {
							album.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {

						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}

						if (year != null) {
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}


					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (year != null) {
							year.setVisibility(View.GONE);
						}
					}


					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null) {
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}


					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcast != null) {
							shoutcast.setVisibility(View.GONE);
						}
					}



					// Get access to the controls
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}

						if (description != null) {
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);

							// Posted, so it runs after this method returns and the dialog is being
							// shown.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Radio115572ScrollToPosition(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}

				}
			}
		} else if (id == 3) {
			AudioItem audioItem = pendingTrack;
			if (audioItem != null) {
				// Live items go to TrackInfoFetcher, local ones to AssetInfoLoader and others to
				// RemoteInfoLoader, each by uri; the task is kept in loaderTask so onDestroy can
				// cancel it.
				if (audioItem.getSourceType().isLive()) {
					pendingTrack = audioItem;
					Radio115572MetadataCallback trackInfoCallback = new Radio115572MetadataCallback(this, audioItem);
					TrackInfoFetcher trackInfoFetcher = new TrackInfoFetcher(trackInfoCallback);
					loaderTask = trackInfoFetcher;
					trackInfoFetcher.execute(new String[]{audioItem.getUri()});
				} else {
					pendingTrack = audioItem;
					Radio115572TrackInfoCallback trackInfoCallback = new Radio115572TrackInfoCallback(this, audioItem);
					if (audioItem.isLocal()) {
						AssetInfoLoader infoLoader = new AssetInfoLoader(trackInfoCallback);
						loaderTask = infoLoader;
						try {
							String uri = audioItem.getUri();
							// Asset paths are relative to the playlist's folder, giving "folder/uri".
							// Before the playlist is there the uri alone is not found, and the
							// error path below runs.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							// When openFd throws, as for a missing asset, the loader is dropped,
							// pendingTrack is cleared and Radio115572ShowTrackTask is posted with
							// the item.
							infoLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
						} catch (IOException e) {
							e.printStackTrace();
							loaderTask = null;
							pendingTrack = null;
							if (mainHandler != null) {
								mainHandler.post(new Radio115572ShowTrackTask(this, audioItem));
							}
						}
					} else {
						RemoteInfoLoader infoLoader = new RemoteInfoLoader(trackInfoCallback);
						loaderTask = infoLoader;
						infoLoader.execute(new String[]{audioItem.getUri()});
					}
				}
			} else {
				// With no pending track, Radio115572TrackInfoError is posted instead of a loader
				// being started.
				if (mainHandler != null) {
					mainHandler.post(new Radio115572TrackInfoError(this));
				}
			}
		}
	}

	/**
	 * Set the options menu state
	 * 
	 * @param menu
	 *            OptionsMenu selected
	 * @return true if menu displayed
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable list, the manager's last status decides: EXPANDED runs expansion
		// again, SAVED reloads a file up to one day old, and any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycle.onRestart();
			PlaylistStatus status = Radio115572_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// a saved playlist may be up to one day old
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Restore the state when resuming
	 * 
	 * @param savedInstanceState
	 *            Description of the activity state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view once and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycle.onResume(this);
	}



	/**
	 * Remember if the configuration changes, this will be called when the
	 * configuration is about to change.
	 * 
	 * @return Saved configuration object
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Remember if the configuration is changing
		retainingConfiguration = true;
		// Return the value to be saved
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Save the activity state
	 * 
	 * @param outState
	 *            Saved activity state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list's own state is saved next to the preferences position. The dialog's scroll
		// offset is read live only while track info is showing; otherwise the last stored value
		// stays unsaved.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Connect to the services and register the receivers
	 */
	@Override
	protected void onStart() {
		// Binds the audio service once per start and registers the three receivers only while
		// their fields are null. onStop unregisters and nulls them, so each start and stop pair
		// registers each receiver once.
		super.onStart();
		ActivityLifecycle.onStart(this);
		ShareUtils.updateActionBar(getSupportActionBar(), themeStyle);

		playbackSource = PodcastPreferences.getPlaybackSource(this);

		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.ixrelix.radio.audio.action.START", //
					null, //
					this, //
					AudioService.class);
			intent.putExtra("com.ixrelix.radio.extra.PLAYER_TYPE", 3);

			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Do we have the receiver registered with the system ?
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixrelix.radio.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixrelix.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixrelix.radio.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixrelix.radio.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixrelix.radio.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio115572$AudioServiceReceiver(this);
			// Register the audio service receiver
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}

		}

		// Register to receive ringtone set messages
		if (this.ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(//
					"com.ixrelix.radio.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixrelix.radio.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio115572$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}

		// Do we have the receiver registered?
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(//
					"com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio115572$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, intentFilter);
			}
		}

		// Update the state of the screen
		updateNowPlaying();
	}

	/**
	 * Activity stopped
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable list unless the manager is already saving or expanding, which avoids
		// a second job on the same file.
		if (playlistExpandable && !Radio115572_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Disconnect from the audio manager service
		if (bound) {
			// Both flags are cleared so the next onStart binds again.
			unbindService(this.playerConnection);
			bound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Cleared so both views are looked up again after a restart; a null trackTitleText also
		// lets updateNowPlaying write the title.
		this.trackTitleText = null;
		this.seekBar = null;

		this.hideRefreshProgress();
		ActivityLifecycle.onStop(this);

	}


	@Override
	protected void onUserLeaveHint() {
	}
}
