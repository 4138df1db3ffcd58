/*
 * Shows a radio station's playlist as a list screen, drives playback through a bound audio
 * service, and mirrors the service's state in the track title, elapsed time, seek bar and
 * play/pause buttons. The playlist is either built directly from resource arrays or, when it is
 * expandable, obtained from a playlist manager service that loads a saved JSON file or expands the
 * list and answers by broadcast; PlaylistManagerReceiver then installs that list, reconciles it
 * with the service's list and rebinds the adapter. The activity and its inner receivers share the
 * playlist, the service reference and lazily looked-up views. onStart binds the service and
 * registers three receivers, which onStop releases again. Shuffle and repeat choices are written
 * to shared preferences and pushed to both the activity's and the service's lists. Track details
 * come from dialog 3, which starts a background loader, and are displayed in dialog 2.
 */
package com.ixrelix.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Implements View.OnClickListener so the inflated transport buttons (play, pause, stop, prev,
 * next, shuffle and repeat boxes) all route to onClick.
 */
public class Radio115576 extends SherlockListActivity implements View.OnClickListener {

	static boolean resumeSavedPosition = true;
	/**
	 * Shared by every instance of the screen; onCreate asks it for the action bar theme name,
	 * passing "classic" as the fallback argument.
	 */
	private static ThemeProvider themeManager = new ThemeProvider();

	/**
	 * Track-info fields displayed by onPrepareDialog for dialog 2, where a null or empty value
	 * hides that row; they round-trip through the instance-state bundle so an open dialog survives
	 * recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistCacheTask expandTask;
	/**
	 * Loader started by onPrepareDialog for dialog 3; onDestroy cancels it with interruption
	 * allowed.
	 */
	AsyncTask infoLoadTask;
	/**
	 * Inflated in onCreateDialog(2) and read by onPrepareDialog and onSaveInstanceState; null
	 * until that dialog has been created once.
	 */
	private View trackInfoView;

	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the list must come from the playlist manager; onRestart and onStop only talk to
	 * the manager when it is set, and it is kept in the saved-state bundle.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainedInstance;
	/**
	 * List scroll state taken in onSaveInstanceState and restored in onRestoreInstanceState;
	 * onResume applies it once and then nulls it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a refresh spinner is requested before the options menu exists; onCreateOptionsMenu
	 * checks it and starts the spinner then.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh item stays in the options menu; set only when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Both views are looked up lazily on first use; onStop drops seekBar so the next start looks
	 * it up again.
	 */
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView trackTitleView;
	/**
	 * Null until the service connection supplies it and again after onDestroy; the code here
	 * checks it for null, directly or through isPlayingCurrentPlaylist, before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection cacheServiceConnection;
	private AudioServiceReceiver audioServiceReceiver;
	Playlist playlist;
	AudioCacheStore playlistLoader;

	/**
	 * Consumed by bindListAdapter: when set with a list and a service, it may start track 0 and is
	 * then cleared; onCreate resets it to false.
	 */
	boolean pendingSync;
	/**
	 * Drives onPrepareDialog for dialog 2 and decides whether onSaveInstanceState captures the
	 * dialog's scroll offset.
	 */
	boolean showingTrackInfo;

	/**
	 * serviceConnected says the audio service is bound; serviceBinding marks a bind in progress so
	 * onStart and playTrack do not bind twice. onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	boolean cacheServiceBound;

	/**
	 * These flags gate both the context menu entries and their handlers; the ringtone entry
	 * additionally needs hasTelephony().
	 */
	private boolean alarmSoundAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean ringtoneAllowed = false;

	private boolean shareAllowed = true;
	private boolean showShareAction = false;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackSource streamMode = PlaybackSource.STREAM;

	/**
	 * Added to a list row position to get the playlist index; with an offset of 0, row 3 maps to
	 * track 3.
	 */
	private int playlistOffset;
	/**
	 * -1 means not yet resolved; onCreate fills it from ShareUtils.getThemeStyle, and it is later
	 * used for the station name and action bar styling.
	 */
	int themeId = -1;
	/**
	 * One Toast reused by showStatus, so a quick series of shuffle or repeat messages replaces the
	 * text rather than queueing toasts.
	 */
	private Toast toast = null;
	/**
	 * Posts the track-info error and null-item runnables from onPrepareDialog so they run after
	 * the current dialog preparation returns.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; saved in the
	 * bundle and compared against the no_track string by the receivers.
	 */
	String statusText;

	boolean showTimeOnNextTick = false;

	/**
	 * Timer driven by a tick listener holding this activity; Paused starts it, while Preparing,
	 * Playing and Stopped stop it.
	 */
	TimerController progressUpdater;
	/**
	 * Posted one second later on the time view by updateNowPlayingUi while the service is playing.
	 */
	Runnable progressRunnable;

	/**
	 * Item whose details are being fetched; set before showDialog(3), saved across recreation, and
	 * cleared when opening an asset fails and in onDestroy.
	 */
	AudioItem gettingTrackInfo;

	/**
	 * The service connections, timer and progress runnable are created once per instance and each
	 * holds a reference back to this activity.
	 */
	public Radio115576() {
		super();
		audioServiceConnection = new PlayerServiceConnection(this);
		cacheServiceConnection = new CacheServiceConnection(this);
		progressUpdater = new TimerController(new ProgressTickListener(this));
		progressRunnable = new ProgressUpdateRunnable(this);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist, so
	 * row views are reused across playlist reloads; a null list view makes the call do nothing.
	 */
	void bindListAdapter(ListView list) {
		SharedPreferences state;
		PlaylistAdapter adapter;

		if (list != null) {
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, this.playlist,
						R.layout.audio_list_row_radio115576);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			// listIndex and listTop are written by savePlayerState; when absent, both default to 0
			// and the list opens at the top.
			state = this.getPreferences(MODE_PRIVATE);
			if (state != null) {
				int index = state.getInt("listIndex", 0);
				int offset = state.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, offset);
			}

			// Runs once per pending sync: the flag is cleared whether or not playback is started.
			if (this.pendingSync && this.playlist != null
					&& this.audioService != null) {
				boolean sameList = this.playlist
						.matches(this.audioService.getCurrentPlaylist());
				// Starts track 0 when the service is idle, or when it is stopped while holding a
				// different list; a stopped service already on this list keeps its position.
				if (this.audioService.isIdle()
						|| (this.audioService.isStopped() && !sameList)) {
					this.playTrack(0);
				}

				this.pendingSync = false;
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when the lists match.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// If the service holds no list, the new list is handed over untouched; if it holds a list
		// that is neither this.playlist nor a match for the new one, the method returns and the
		// service keeps its own list.
		Playlist currentList;
		AudioItem currentItem;
		int position;

		if (this.audioService != null && newPlaylist != null) {
			currentList = this.audioService.getCurrentPlaylist();
			if (currentList != null) {
				Playlist.initialize();
				if (!currentList.isSameAs(this.playlist)) {
					if (!currentList.matches(newPlaylist)) {
						return;
					}
					// The service list's current index is reused when its item is the item the
					// service is playing; otherwise that item is searched for in the new list,
					// first as an item and then by URI. Example: service index -1, playing item X,
					// X at index 5 of the new list, so index 5 is selected.
					position = currentList.getCurrentIndex();
					if (position == -1
							|| !AudioItem.isSame(currentList.getItem(position),
									this.audioService.getCurrentItem())) {
						currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							position = newPlaylist.indexOf(currentItem);
							if (position == -1) {
								position = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							position = -1;
						}
					}
					// The hasItem check skips selection when no position was found, such as -1.
					if (newPlaylist.hasItem(position)) {
						newPlaylist.selectIndex(position);
					}
				}
				// The new list takes over the service's player state before being installed, so
				// the UI reads the same state the service has.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			// Also reached when the service has no list, in which case no selection or state copy
			// is done first.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.reset();
		}
	}

	/**
	 * Applies the mode to both the activity's list and the service's list, then stores the enum
	 * name under PLAYLIST_MODE; a null or empty message, as the options menu passes, shows no
	 * toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		Playlist servicePlaylist;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}

		servicePlaylist = this.audioService != null
				? this.audioService.getCurrentPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		prefs = this.getSharedPreferences(
				"com.ixrelix.radio.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit() writes synchronously, so the stored mode is on disk before the toast
				// appears.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

	/**
	 * Unlike setPlaylistMode, the service receives the repeat mode directly rather than through
	 * its playlist; the name is stored under REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		prefs = this.getSharedPreferences(
				"com.ixrelix.radio.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

	private void showStatus(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Pause is visible only when playing is true and the service plays this screen's list; in
	 * every other case play is shown, so exactly one of the two is visible when both are found.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean currentPlaying = playing && this.isPlayingCurrentPlaylist();

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (currentPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (currentPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the cache file the
	 * service names for that URI exists.
	 */
	private boolean isCached(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Expects the list adapter to be set, because getListAdapter() is used without a null check;
	 * nothing happens beyond the selection when the item or service is missing.
	 */
	private void playTrack(int index) {
		AudioItem item;
		Intent svcIntent;

		if (this.playlist != null) {
			this.playlist.selectIndex(index);
		}

		item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			// The service gets the activity's list and is reset with autoplay off, and the track
			// choice then travels in the TRACK_INDEX extra of the play intent.
			this.audioService.reset();

			this.audioService.setAutoPlay(false);

			svcIntent = new Intent(this.audioService.getPlayAction(), null,
					this, this.audioService.getClass());
			svcIntent.putExtra("com.ixrelix.radio.extra.TRACK_INDEX", index);
			this.startService(svcIntent);

			// updateNowPlayingUi writes the title only when this reference is null, so clearing it
			// makes the new track's title appear.
			this.trackTitleView = null;

			// When not yet connected, the same intent is used to bind, and the UI refresh waits
			// for the connection; serviceBinding stops onStart from binding a second time.
			if (!this.serviceConnected) {
				this.serviceBinding = true;
				this.bindService(svcIntent, this.audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				this.updateNowPlayingUi();
			}
		}
	}

	/**
	 * ringtoneType must be one of the three RingtoneManager types, or getRingtoneTypeName throws. This
	 * requires mounted external storage, a non-live track, and telephony for the ringtone type.
	 */
	private void setItemAsRingtone(final int ringtoneType, int selectedItem) {
		AudioItem item;
		Intent intent;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (this.playlist != null) {
				// An index outside the list yields null here, which leads to the
				// could-not-get-item toast instead of an exception.
				item = this.playlist.hasItem(selectedItem)
						? this.playlist.getItem(selectedItem) : null;
				if (item != null) {
					if (item.getSourceType().isLive()) {
						Toast.makeText(
								this,
								this.getString(
										R.string
												.unable_to_set_live_stream,
										this.getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!this.hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {

						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The actual work runs in SetRingtoneService, which receives the item, the
						// playlist folder and the type; its outcome comes back as a broadcast to
						// SetRingtoneReceiver.
						intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra(
								"com.ixrelix.radio.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.ixrelix.radio.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						intent.putExtra(
								"com.ixrelix.radio.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						this.startService(intent);
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(
					this,
					this.getString(
							R.string.unable_to_set_no_external_storage,
							this.getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gives the localized label used inside the live-stream and no-storage messages; any type
	 * other than alarm, notification or ringtone throws.
	 */
	private String getRingtoneTypeName(int type) {
		String s;

		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			s = this.getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			s = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			s = this.getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return s;
	}

	private void setTrackTitle(String title) {
		// statusText is updated even when the view is not found, so the title still reaches the
		// saved-state bundle.
		this.statusText = title;

		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) this
					.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Refresh the playlist
	 */
	final void expandPlaylist() {
		// Builds a playlist shell with the folder, current shuffle mode and repeat OFF, registers
		// it with the manager, and sends the resource array ids so the manager fills it; the
		// result returns as a PLAYLIST_EXPANDED broadcast, and SAVE_AFTER_EXPANDING asks for it to
		// be stored.
		final Intent intent;
		Playlist newPlaylist;

		intent = new Intent("com.ixrelix.radio.Radio115576.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(),
				Radio115576_PlaylistManager.class);

		newPlaylist = new PlaylistExpander(this).setFolder(
				"Radio115576/radio_playlist_493574_503402_115576")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Radio115576_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio115576_track_files);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio115576_track_titles);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio115576_track_descriptions);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio115576_track_types);
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME",
					"Radio115576_playlist.json");
			intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			this.startService(intent);
			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			this.bindListAdapter(this.getListView());
		}
	}

	/**
	 * Falls back from the activity's list to the service's playback mode and then to SEQUENTIAL;
	 * onCreate calls it before any list exists, so there it reads the service or the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode;

		if (this.playlist != null) {
			mode = this.playlist.getPlaylistMode();
		} else if (this.audioService != null) {
			mode = this.audioService.getPlaybackMode();
		} else {
			mode = PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * The repeat mode of this screen's playlist, else of the one the service plays, else OFF.
	 */
	final RepeatMode getRepeatMode() {
		Playlist current = this.playlist != null ? this.playlist
				: this.audioService != null ? this.audioService.getCurrentPlaylist() : null;
		return current != null ? current.repeatMode : RepeatMode.OFF;
	}

	/**
	 * Stores the first visible row and its pixel top for setSelectionFromTop. Example: row 7
	 * scrolled 20 px up stores listIndex 7 and listTop -20, so bindListAdapter restores the exact
	 * offset.
	 */
	private void savePlayerState() {
		SharedPreferences savedState;
		SharedPreferences.Editor editor;
		View v;
		int index;
		int offset;

		index = this.getListView().getFirstVisiblePosition();
		v = this.getListView().getChildAt(0);
		// An empty list has no child at index 0, so the offset falls back to 0.
		offset = (v == null) ? 0 : v.getTop();

		savedState = this.getPreferences(MODE_PRIVATE);
		if (savedState != null) {
			editor = savedState.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor
						.putInt("listTop",
								offset);
				// Player state and current index are saved only when a playlist exists; scroll
				// position is always saved.
				if (this.playlist != null) {
					editor.putString(
							"playerState",
							this.playlist.getPlayerState().name());
					editor.putInt(
							"currentTrack",
							this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * A true result also guarantees audioService is non-null, which the prev, next and
	 * context-menu handlers rely on when they use the service without their own check.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return this.audioService != null && this.playlist != null
				&& this.playlist.matches(this.audioService.getCurrentPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager tm;

		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only a phone type of
		// PHONE_TYPE_NONE means none.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text priority: the active service's current title, unless empty or equal to no_track,
	 * plus the stream URI for shoutcast items; otherwise a label for the playlist's current item;
	 * otherwise the station name.
	 */
	private Intent createShareIntent() {
		String title;
		AudioItem currentlyPlaying;
		String trackDescription;
		Intent shareIntent;

		title = "";

		if (this.audioService != null && this.audioService.isActive()) {

			trackDescription = this.audioService.getCurrentTitle();
			if (trackDescription != null
					&& trackDescription.length() > 0
					&& !trackDescription
							.equals(this.getString(R.string.no_track))) {
				title = this.getString(R.string.listening_to,
						trackDescription);
			}

			currentlyPlaying = this.audioService.getCurrentItem();
			if (currentlyPlaying != null && currentlyPlaying.isShoutcast()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += currentlyPlaying.getUri();
			}
		} else if (this.playlist != null
				&& this.playlist.getCurrentIndex() != -1) {
			currentlyPlaying = this.playlist.getCurrentItem();
			title = this.buildTrackLabel(currentlyPlaying);
		}

		if (title.length() == 0) {
			title = this.getString(R.string.listening_to, ShareUtils.getStationName(this,
					this.themeId));
		}

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);

		return shareIntent;
	}

	/**
	 * Title followed by whichever of artist, album and year are non-empty, in parentheses, then
	 * the URI for shoutcast items. Example: title "Intro", artist "A", no album, year "1999" gives
	 * "Intro (A, 1999)" before wrapping in listening_to.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackDescription;
		String uri;
		String artist;
		String album;
		String year;
		boolean showArtist;
		boolean showAlbum;
		boolean showYear;

		if (item != null) {
			trackDescription = item.getTitle();
			// An item without a title uses its URI, or an empty string, and gets no metadata or
			// shoutcast suffix.
			if (trackDescription == null || trackDescription.length() <= 0) {
				uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackDescription = item.getUri();
				} else {
					trackDescription = "";
				}
			} else {
				artist = item.getArtist();
				album = item.getAlbum();
				year = item.getYear();
				showArtist = artist != null && artist.length() > 0;
				showAlbum = album != null && album.length() > 0;
				showYear = year != null && year.length() > 0;

				if (showArtist || showAlbum || showYear) {
					trackDescription += " (";
					if (showArtist) {
						trackDescription += artist;
						if (showAlbum) {
							trackDescription += ", ";
							trackDescription += album;
						}
						if (showYear) {
							trackDescription += ", ";
							trackDescription += year;
						}
					} else if (showAlbum) {
						trackDescription += album;
						if (showYear) {
							trackDescription += ", ";
							trackDescription += year;
						}
					} else if (showYear) {
						trackDescription += year;
					}
					trackDescription += ")";
				}

				if (item.isShoutcast()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += item.getUri();
				}
			}
		} else {
			trackDescription = "";
		}

		// Every path, including a null item, is wrapped in the listening_to format string.
		trackDescription = getString(R.string.listening_to, trackDescription);
		return trackDescription;
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is remembered and
	 * onCreateOptionsMenu calls this again.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenReady = false;
		} else {
			this.startProgressWhenReady = true;
		}
	}

	/**
	 * Clears the pending flag as well, so a later onCreateOptionsMenu does not restart a spinner
	 * that has already been dismissed.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service plays this screen's list; a position of -1 shows "0:00".
	 */
	final void updateNowPlayingUi() {
		int position;

		if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
			if (this.audioService.isActive()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getCurrentTitle());
				}
				position = this.audioService.getPosition();
				if (position != -1) {
					this.setCurrentTime(TimeFormat.format(position));
				} else {
					this.setCurrentTime("0:00");
				}

				if (this.audioService.isPlaying() && this.currentTimeView != null) {
					// Schedules a single run of progressRunnable one second later, and only while
					// playing with a known time view.
					this.currentTimeView.postDelayed(this.progressRunnable, 1000L);
				}
			} else {
				this.setCurrentTime("0:00");
			}

			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * The manager reads the list from its static current playlist, so it is set before the SAVE
	 * intent is sent.
	 */
	final void savePlaylist() {
		Intent intent;

		intent = new Intent("com.ixrelix.radio.Radio115576.PlaylistManager.action.SAVE",
				null, this, Radio115576_PlaylistManager.class);
		intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME",
				"Radio115576_playlist.json");

		Radio115576_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	void setCurrentTime(String currentTimeText) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) this
					.findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(currentTimeText);
		}
	}

	/**
	 * Does nothing until the time view has been found; after stopping it leaves that view visible.
	 */
	private void stopTimer() {
		if (this.progressUpdater != null && this.currentTimeView != null) {
			this.progressUpdater.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimer() {
		if (this.progressUpdater != null) {
			this.progressUpdater.start();
		}
	}

	/**
	 * Zeroes the seek bar when it can be found and always resets the time text.
	 */
	private void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper is notified before the default back handling runs.
		ActivityLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play re-hands the activity's list to the service, then starts its current index, or 0
	 * without a list.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		BaseAdapter adapter;

		if (v != null) {
			switch (v.getId()) {
			case R.id.play:

				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.reset();

					intent = new Intent(this.audioService.getPlayAction(), null,
							this, this.audioService.getClass());
					intent.putExtra(
							"com.ixrelix.radio.extra.TRACK_INDEX", this.playlist != null
									? this.playlist.getCurrentIndex()
									: 0);
					intent.putExtra("com.ixrelix.radio.extra.PLAYER_TYPE",
							3);
					this.startService(intent);
				}
				break;
			case R.id.pause:
				if (this.audioService != null) {
					intent = new Intent(this.audioService.getPauseAction(), null,
							this, this.audioService.getClass());
					this.startService(intent);
				}
				break;
			case R.id.stop:
				if (this.audioService != null) {
					intent = new Intent(this.audioService.getStopAction(), null,
							this, this.audioService.getClass());
					this.startService(intent);
				}
				break;
			case R.id.prev:
				// Prev and next go through the service only when it plays this list; otherwise
				// they just move the local selection and redraw rows, with no playback.
				if (this.isPlayingCurrentPlaylist()) {
					intent = new Intent(this.audioService.getPreviousAction(),
							null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (this.isPlayingCurrentPlaylist()) {
					intent = new Intent(this.audioService.getNextAction(),
							null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.advance(AdvanceReason.MANUAL);
					adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS, and back to OFF.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE,
							this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this
							.getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				switch (this.getRepeatMode()) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK,
							this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this
							.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		boolean changed;
		AudioItem audioItem;
		AudioItem currentItem;
		boolean isCurrentTrack;
		Intent intent;
		Intent sendIntent;
		String text;
		BaseAdapter adapter;
		int index;

		// The menu item id is the list row position set in onCreateContextMenu, and the group id
		// selects the action; an id of -1 goes straight to the superclass.
		index = item.getItemId();
		if (index != -1) {
			// Row position plus playlistOffset gives the playlist index used for every group
			// below.
			index += this.playlistOffset;

			handled = true;

			switch (item.getGroupId()) {
			case 1:
				if (this.ringtoneAllowed) {
					this.setItemAsRingtone(RingtoneManager.TYPE_RINGTONE,
							index);
				}
				break;
			case 2:
				if (this.notificationSoundAllowed) {
					this.setItemAsRingtone(
							RingtoneManager.TYPE_NOTIFICATION,
							index);
				}
				break;
			case 3:
				if (this.alarmSoundAllowed) {
					this.setItemAsRingtone(RingtoneManager.TYPE_ALARM, index);
				}
				break;
			case 4:
				// Share builds its text from the pressed row's item rather than from the playing
				// track.
				if (this.shareAllowed) {
					sendIntent = null;
					if (this.playlist != null) {
						currentItem = this.playlist.getItem(index);
						if (currentItem != null) {
							text = this.buildTrackLabel(currentItem);
							if (text.length() == 0) {
								text = this.getString(
										R.string.listening_to, ShareUtils.getStationName(
												this, this.themeId));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (sendIntent != null) {
						this.startActivity(sendIntent);
					}
				}
				break;
			case 11:
				// download to the cache and play when done
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getSourceType().isLive()) {
						// A bound cache service is called directly; otherwise a DOWNLOAD intent
						// starts the cache service and passes the AUTOPLAY choice as an extra.
						if (this.audioCacheService != null) {
							this.audioCacheService.download(
									audioItem.getUri(), false, true);
						} else {
							intent = new Intent(
									"com.ixrelix.radio.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.ixrelix.radio.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.ixrelix.radio.extra.AUTOPLAY",
									true);
							this.startService(intent);
						}
					}
				}
				break;
			case 12:
				// download to the cache without playing
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getSourceType().isLive()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(
									audioItem.getUri(), false, false);
						} else {
							intent = new Intent(
									"com.ixrelix.radio.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.ixrelix.radio.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.ixrelix.radio.extra.AUTOPLAY",
									false);
							this.startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback as there
				// is for download and delete.
				if (this.playlist != null && this.audioCacheService != null) {
					audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 19:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCache(audioItem.getUri());
						} else {
							intent = new Intent(
									"com.ixrelix.radio.AudioCache.action.DELETE",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.ixrelix.radio.extra.FROM_URI",
									audioItem.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			case 6:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(index);

					if (audioItem != null) {
						// The item is stored first because onPrepareDialog for dialog 3 reads it
						// to choose and start the loader.
						this.gettingTrackInfo = audioItem;
						this.showDialog(3);
					}
				}

				break;
			case 14:
				this.playTrack(index);
				break;
			case 15:
				this.playTrack(index);
				break;
			case 16:
				// pause the current track
				// Pause and stop apply only to the track the service is currently playing from
				// this playlist.
				if (this.audioService != null && this.playlist != null
						&& this.isPlayingCurrentPlaylist()
						&& this.playlist.isCurrent(index)) {
					this.audioService.reset();
					this.audioService.setAutoPlay(false);
					intent = new Intent(this.audioService.getPauseAction(),
							null, this, this.audioService.getClass());
					this.startService(intent);
				}
				break;
			case 17:
				// stop the current track
				if (this.audioService != null && this.playlist != null
						&& this.isPlayingCurrentPlaylist()
						&& this.playlist.isCurrent(index)) {
					this.audioService.reset();
					this.audioService.setAutoPlay(false);
					intent = new Intent(this.audioService.getStopAction(),
							null, this, this.audioService.getClass());
					this.startService(intent);
				}
				break;
			case 18:
				// reset the saved position of the track
				// The service position is reset only for the current track. For any other track,
				// only the cached progress is zeroed, and that needs the cache service.
				if (this.audioService != null && this.playlist != null) {
					isCurrentTrack = this.isPlayingCurrentPlaylist()
							&& this.playlist.isCurrent(index);
					if (isCurrentTrack) {
						this.audioService.reset();
						this.audioService.setAutoPlay(false);

						// Runs after reset and autoplay-off, so the service both forgets the
						// pending action and will not restart the track on its own.
						this.audioService.cancelPending();

						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist
									.getUri(index), 0);
						}
						changed = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist
								.getUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}

					if (changed) {
						adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Groups not listed here go to the superclass, whose result becomes the return value.
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Sets up the layout and controls first, then restores saved state, and only then decides
	 * where the playlist comes from, so restored flags such as playlistIsExpandable can be
	 * overwritten by the fresh check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		View v;
		ViewStub stub;
		TextView trackTitleView;
		boolean trackInfoPending;
		ActionBar actionBar;
		String themeName;
		ListView listView;
		Display display;

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// The inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			v = stub.inflate();
			if (v != null) {
				trackTitleView = (TextView) v
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// Color.parseColor throws IllegalArgumentException on a malformed string;
					// catching it leaves the title with its layout color.
					try {
						trackTitleView.setTextColor(Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			} else {
				// If inflation produced no view, the stub is hidden so it takes no space.
				stub.setVisibility(View.GONE);
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		if (this.stopButton == null) {
			this.stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = ShareUtils.getThemeStyle(this);
		}

		actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			themeName = themeManager.getTheme(this, "classic");

			ShareUtils.applyActionBarTheme(actionBar, false, themeName);
			ShareUtils.applyActionBarStyle(this, actionBar, this.themeId);
		}

		listView = this.getListView();
		this.registerForContextMenu(listView);

		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadInto(this.backgroundImage, this.getResources(),
					R.drawable.radio115576_background_image);
		}
		v = findViewById(R.id.background_frosting);
		if (v != null) {
			// The ARGB value has alpha 0x7F, so the frosting tints the background image partly
			// transparently.
			v.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item or an open info dialog counts as pending track info, which
			// changes the age limit passed to loadPlaylist below.
			trackInfoPending = this.gettingTrackInfo != null || this.showingTrackInfo;

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		this.pendingSync = false;

		// When the manager is idle, an expandable list is loaded from the saved file with a limit
		// of 0 ms if track info is pending, else 86,400,000 ms (24 h); a fixed list is built from
		// the resource arrays and bound immediately.
		if (!Radio115576_PlaylistManager.isLoading(this)) {
			this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio115576_track_types,
					R.array.Radio115576_track_files);
			if (this.playlistIsExpandable) {
				this.needRefreshAction = true;
				this.loadPlaylist(this.showingTrackInfo
						|| trackInfoPending
						? 0L
						: 86400000L);
			} else {
				this.playlist = new PlaylistExpander(this)
						.setFolder("Radio115576/radio_playlist_493574_503402_115576")
						.fromResources(this, R.array.Radio115576_track_files,
								R.array.Radio115576_track_titles,
								R.array.Radio115576_track_descriptions,
								R.array.Radio115576_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(this.getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName()).build();

				this.bindListAdapter(listView);
			}
		} else {
			// While the manager is busy, the list is left unset and arrives later through
			// PlaylistManagerReceiver; expandability is recomputed only on a fresh start, since a
			// restart restored it from the bundle.
			if (savedInstanceState == null) {
				this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio115576_track_types,
						R.array.Radio115576_track_files);
				this.needRefreshAction = this.playlistIsExpandable;
			}
			if (Radio115576_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycle.onCreate(this);
		ScreenHelper.setup(this);

		display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	/**
	 * The item id stays the raw row position; onContextItemSelected adds playlistOffset again.
	 * Rows outside the playlist get no header or entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		int itemPos;
		AudioItem audioItem;

		super.onCreateContextMenu(menu, v, menuInfo);

		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		itemPos = info.position + this.playlistOffset;

		if (this.playlist != null && this.playlist.hasItem(itemPos)) {

			audioItem = this.playlist.getItem(itemPos);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires telephony, matching the check setItemAsRingtone
			// repeats.
			if (this.ringtoneAllowed && this.hasTelephony()) {
				menu
						.add(1, info.position, 0,
								R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundAllowed) {
				menu
						.add(
								2,
								info.position,
								0,
								R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundAllowed) {
				menu
						.add(3, info.position, 0,
								R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareAllowed) {
				menu
						.add(4, info.position, 0,
								R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id; the per-show content is filled in by
	 * onPrepareDialog, including the start of the track-info loader for id 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;
		AlertDialog.Builder dialogBuilder;

		dialog = null;

		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 3:
			// progress shown while the track info is fetched
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(this
					.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new ProgressCancelListener(this));
			break;
		case 2:
			// track info dialog
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialogBuilder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(
							this.trackInfoView).setPositiveButton(
							android.R.string.ok,
							new OkClickListener(this))
					.setOnCancelListener(new CancelListener(this));
			dialog = dialogBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		MenuItem shareItem;
		ShareActionProvider shareProvider;

		inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets its intent only when the menu is built, so its text reflects the
		// track at that moment.
		if (this.showShareAction) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider
							.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(this.createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item reference is kept only when a refresh action is wanted; a spinner
		// requested earlier is started now that the item exists.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady) {
				this.showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycle.onDestroy(this);
		super.onDestroy();

		// The loader is cancelled with interruption and the pending item dropped, so nothing
		// refers to this destroyed activity afterwards.
		if (this.infoLoadTask != null) {
			this.infoLoadTask.cancel(true);
			this.infoLoadTask = null;
		}
		this.gettingTrackInfo = null;

		this.audioService = null;

		// Clearing both drawables releases the background bitmap along with the activity.
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		// Negative indexes are skipped, but the superclass still receives the click.
		int index = position + this.playlistOffset;
		if (index >= 0)
			this.playTrack(index);

		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		Intent intent;

		handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				intent = new Intent(
						this.audioService.getStopAction(), null,
						this, this.audioService.getClass());
				this.startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so bindListAdapter can restore it when the
			// expanded list arrives.
			this.savePlayerState();
			this.expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			intent = this.createShareIntent();
			this.startActivity(intent);
			handled = true;
			break;
		// The shuffle items leave handled false, so ShareUtils and the superclass also get the item.
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through to ShareUtils and the superclass.
			handled = this.playlist != null;
			if (handled) {
				this.setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			handled = this.playlist != null;
			if (handled) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			handled = this.playlist != null;
			if (handled) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		return handled || ShareUtils.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycle.onPause(this);
		super.onPause();
		// Runs on every pause, so the preferences read by bindListAdapter are refreshed whenever
		// the screen leaves the foreground.
		this.savePlayerState();
		this.retainedInstance = false;
	}

	/**
	 * Dialog 2 fills the track-info view from the trackInfo fields; dialog 3 picks a loader for
	 * gettingTrackInfo and starts it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		TextView tv;
		View v;
		AudioItem item;

		if (id == 2) {
			// Each optional row hides its heading, divider line and text together when its value
			// is null or empty, and shows all three otherwise; the title instead falls back to a
			// placeholder string.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				tv = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (tv != null) {
					if (this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0) {
						tv.setText(this.trackInfoTitle);
					} else {
						tv
								.setText(this
										.getString(R.string.track_has_no_title));
					}
				}

				v = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView
						.findViewById(R.id.artist_line);
				tv = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null
						&& this.trackInfoArtist.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				v = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null
						&& this.trackInfoAlbum.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				v = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				if (this.trackInfoYear != null
						&& this.trackInfoYear.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				v = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null
						&& this.trackInfoShoutcast.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				v = this.trackInfoView
						.findViewById(R.id.description_heading);
				line = this.trackInfoView
						.findViewById(R.id.description_line);
				tv = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null
						&& this.trackInfoDescription.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted rather than run now, so the scroll position saved in
							// trackInfoScrollY is applied after the view has been laid out.
							scroller
									.post(new ScrollToPositionRunnable(this, scroller));
						}
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			item = this.gettingTrackInfo;
			if (item != null) {
				// Live sources use TrackInfoFetcher on the URI, local items read the bundled asset
				// through AssetInfoLoader, and anything else uses RemoteInfoLoader on the URI.
				if (item.getSourceType().isLive()) {
					this.gettingTrackInfo = item;
					MetadataCallback callback = new MetadataCallback(this, item);
					TrackInfoFetcher fetcher = new TrackInfoFetcher(callback);
					this.infoLoadTask = fetcher;
					fetcher.execute(new String[] { item.getUri() });
				} else {
					this.gettingTrackInfo = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);

					if (item.isLocal()) {
						AssetInfoLoader assetLoader = new AssetInfoLoader(callback);
						this.infoLoadTask = assetLoader;
						try {
							String fileName = item.getUri();
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// Example: folder "a" and URI "b.mp3" open asset "a/b.mp3"; a null or
							// empty folder opens the URI as the asset path.
							String assetPath = folder != null && !"".equals(folder)
									? folder + "/" + fileName : fileName;
							assetLoader.execute(new AssetFileDescriptor[] { this.getAssets()
									.openFd(assetPath) });
						} catch (IOException ioe) {
							// When the asset cannot be opened, the loader and item are cleared and
							// the error is reported through a runnable posted on uiHandler.
							ioe.printStackTrace();
							this.infoLoadTask = null;
							this.gettingTrackInfo = null;

							if (this.uiHandler != null) {
								this.uiHandler
										.post(new TrackInfoErrorRunnable(this,
												item));
							}
						}
					} else {
						RemoteInfoLoader remoteLoader = new RemoteInfoLoader(callback);
						this.infoLoadTask = remoteLoader;
						remoteLoader
								.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (this.uiHandler != null) {
					this.uiHandler.post(new TrackInfoNullRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists react: a manager status of EXPANDED triggers a fresh expansion,
		// SAVED reloads with the 24 h limit, and any other status does nothing.
		if (this.playlistIsExpandable) {
			ActivityLifecycle.onRestart();

			PlaylistStatus pmStatus = Radio115576_PlaylistManager.getStatus(this);
			if (pmStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (pmStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it once the list view is ready.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		ActivityLifecycle.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainedInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		View v;

		super.onSaveInstanceState(outState);

		// The bundle keys must match the ones onCreate reads; the dialog's scroll offset is
		// captured only while dialog 2 is showing and its view exists.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if (this.gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			v = this.trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				this.trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);

		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);

		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		IntentFilter intentFilter;

		super.onStart();

		ActivityLifecycle.onStart(this);

		ShareUtils.updateActionBar(this.getSupportActionBar(), this.themeId);

		// Reread on every start, so a preference change made on another screen applies on return.
		streamMode = PodcastPreferences.getPlaybackSource(this);

		// Binds only when neither connected nor already binding, so a bind already in progress
		// from playTrack is not repeated.
		if (!this.serviceConnected && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent intent = new Intent("com.ixrelix.radio.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.ixrelix.radio.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters it and nulls
		// the field, which keeps registrations paired across start and stop.
		if (this.audioServiceReceiver == null) {
			intentFilter = new IntentFilter("com.ixrelix.radio.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixrelix.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixrelix.radio.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixrelix.radio.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixrelix.radio.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				this.registerReceiver(this.audioServiceReceiver, intentFilter);
		}

		if (this.ringtoneReceiver == null) {
			intentFilter = new IntentFilter("com.ixrelix.radio.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixrelix.radio.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.ringtoneReceiver = new SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null)
				this.registerReceiver(this.ringtoneReceiver, intentFilter);
		}

		if (this.playlistManagerReceiver == null) {
			intentFilter = new IntentFilter("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				this.registerReceiver(this.playlistManagerReceiver, intentFilter);
		}

		// Refreshes controls on every start, which shows nothing until the service is connected
		// and playing this list.
		this.updateNowPlayingUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list is saved on stop unless the manager is already saving.
		if (this.playlistIsExpandable
				&& !Radio115576_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}

		if (this.expandTask != null) {
			this.expandTask.cancel(true);
			this.expandTask = null;
		}

		// Unbinding only when connected; both flags are cleared so the next onStart binds again.
		if (this.serviceConnected) {
			this.unbindService(this.audioServiceConnection);
			this.serviceConnected = false;
			this.serviceBinding = false;
		}

		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Cached view references are dropped so the next start looks them up again and
		// updateNowPlayingUi rewrites the title.
		this.trackTitleView = null;
		this.seekBar = null;

		this.hideRefreshProgress();
		ActivityLifecycle.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
	 * receiver expand the list instead.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent intent;

		intent = new Intent(
				"com.ixrelix.radio.Radio115576.PlaylistManager.action.LOAD", null, this,
				Radio115576_PlaylistManager.class);
		intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.FILENAME",
				"Radio115576_playlist.json");
		intent.putExtra("com.ixrelix.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		this.startService(intent);
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio115576 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Every broadcast is ignored unless the service is playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Radio115576 activity;

		public AudioServiceReceiver(Radio115576 context) {
			super();

			this.activity = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			BaseAdapter adapter;
			PlayerState state;
			String stateName;
			int position;
			String trackTitle;

			action = intent.getAction();
			if (this.activity.isPlayingCurrentPlaylist()) {
				if ("com.ixrelix.radio.broadcast.STATE_CHANGED".equals(action)) {
					stateName = intent.getStringExtra("com.ixrelix.radio.extra.STATE");
					// The STATE extra must be a PlayerState name: valueOf throws
					// IllegalArgumentException on an unknown name and NullPointerException on
					// null.
					state = PlayerState.valueOf(stateName);
					switch (state) {
					case Preparing:
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getCurrentTitle());
						}
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimer();
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						break;
					// On Stopped the title is blanked unless it already shows the no_track text.
					case Stopped:
						this.activity.resetProgress();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopTimer();

						if (this.activity.statusText != null && !this.activity.statusText
								.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					case Playing:
						this.activity.updateNowPlayingUi();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTimer();
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.startTimer();
						break;
					default:
						break;
					}

					// Rows are redrawn after any state change so the list shows the new state.
					adapter = (BaseAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.ixrelix.radio.broadcast.POSITION_CHANGED".equals(action)) {
					if (this.activity.seekBar != null) {
						// The same SEEK_POSITION value drives both the seek bar progress and the
						// formatted time text.
						position = intent.getIntExtra("com.ixrelix.radio.extra.SEEK_POSITION", 0);
						this.activity.seekBar.setProgress(position);
						this.activity.setCurrentTime(TimeFormat.format(position));
					} else {
						position = intent.getIntExtra("com.ixrelix.radio.extra.SEEK_POSITION", 0);
						this.activity.setCurrentTime(TimeFormat.format(position));
					}
				} else if ("com.ixrelix.radio.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					trackTitle = intent.getStringExtra("com.ixrelix.radio.extra.NOW_PLAYING_TEXT");
					// An empty title becomes the no_track text; a non-empty title arriving while
					// the service is stopped is replaced with an empty string unless the current
					// text is already no_track.
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = this.activity.getString(R.string.no_track);
					} else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						trackTitle = "";
					}
					this.activity.setTrackTitle(trackTitle);
				} else if ("com.ixrelix.radio.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.ixrelix.radio.broadcast.ERROR".equals(action)) {
					// Error messages reuse the title line; a missing message leaves the title
					// unchanged.
					trackTitle = intent.getStringExtra("com.ixrelix.radio.extra.ERROR_MESSAGE");
					if (trackTitle != null) {
						this.activity.setTrackTitle(trackTitle);
					}
				}
			}
		}
	}

	/**
	 * Installs lists delivered by the playlist manager and ends the refresh spinner when expansion
	 * finishes or fails.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio115576 activity;

		public PlaylistManagerReceiver(Radio115576 context) {
			super();
			this.activity = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			Playlist savedList;
			boolean currentList;
			String stateName;
			PlaylistStatus status;
			RepeatMode repeatMode;
			PlaylistMode shuffleMode;

			action = intent.getAction();

			if ("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				currentList = this.activity.audioService != null && (this.activity.audioService.getCurrentPlaylist() == null
						|| this.activity.audioService.getCurrentPlaylist().matches(
								this.activity.playlist));
				// A loaded list gets the activity's current repeat and shuffle modes, whatever it
				// was saved with.
				repeatMode = this.activity.getRepeatMode();
				shuffleMode = this.activity.getPlaylistMode();

				savedList = Radio115576_PlaylistManager.getCurrentPlaylist();
				if (savedList != null) {
					this.activity.playlist = savedList;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(shuffleMode);

					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.bindListAdapter(this.activity.getListView());
					// The loaded list is handed back to the manager to be saved again after the
					// repeat and shuffle modes were applied.
					this.activity.savePlaylist();

					if (currentList) {
						this.activity.audioService.setPlaylist(
								this.activity.playlist);
						this.activity.audioService.reset();
					}

					this.activity.updateNowPlayingUi();
					// A paused track restarts the timer that the Paused state broadcast would
					// otherwise have started.
					if (this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist()
							&& this.activity.audioService.getState() == PlayerState.Paused) {
						this.activity.startTimer();
					}
				}
			} else if ("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or too-old saved list falls back to a full expansion.
				this.activity.expandPlaylist();
			} else if ("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as a load, but without saving or restarting the timer; the spinner
				// is hidden even when no list was delivered.
				currentList = this.activity.audioService != null && (this.activity.audioService.getCurrentPlaylist() == null
						|| this.activity.audioService.getCurrentPlaylist().matches(
								this.activity.playlist));
				repeatMode = this.activity.getRepeatMode();
				shuffleMode = this.activity.getPlaylistMode();

				savedList = Radio115576_PlaylistManager.getCurrentPlaylist();
				if (savedList != null) {
					this.activity.playlist = savedList;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(shuffleMode);

					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.bindListAdapter(this.activity.getListView());

					if (currentList) {
						this.activity.audioService.setPlaylist(
								this.activity.playlist);
						this.activity.audioService.reset();
					}
				}
				this.activity.hideRefreshProgress();
			} else if ("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixrelix.radio.Radio115576.PlaylistManager.broadcast.ERROR".equals(action)) {
				stateName = intent.getStringExtra(
						"com.ixrelix.radio.PlaylistManager.extra.STATUS");
				if (stateName != null) {
					// STATUS must be a PlaylistStatus name, since valueOf throws otherwise.
					// Only ERROR_EXPANDING needs handling, because it ends the refresh spinner.
					status = PlaylistStatus.valueOf(stateName);
					switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio115576 activity;

		public SetRingtoneReceiver(Radio115576 context) {
			super();
			this.activity = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action;

			action = intent.getAction();
			if ("com.ixrelix.radio.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixrelix.radio.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
