package com.ixrelix.radio;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer. The screens bind it through AudioCacheBinder
 * and start it with the play, pause, stop, next and previous actions.
 */
public class AudioService extends Service
		implements
			MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener {

	private MediaPlayer player;
	// the playlist given last by setPlaylist
	private Playlist playlist;
	// the track handed to the player, kept after it stops
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	// the track starts once prepared; a pause while preparing clears it
	private boolean autoPlay;
	// where the current track was paused, -1 when none
	private int savedPosition = -1;

	public String getPlayAction() { return "com.ixrelix.radio.audio.action.PLAY"; }
	public String getPauseAction() { return "com.ixrelix.radio.audio.action.PAUSE"; }
	public String getStopAction() { return "com.ixrelix.radio.audio.action.STOP"; }
	public String getNextAction() { return "com.ixrelix.radio.audio.action.NEXT"; }
	public String getPreviousAction() { return "com.ixrelix.radio.audio.action.PREVIOUS"; }

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public Playlist getCurrentPlaylist() {
		return playlist;
	}

	/**
	 * Takes up the playlist given last: a prepare for a track that playlist does not hold is
	 * dropped, and the playlist gets the service's state.
	 */
	public void reset() {
		if (state == PlayerState.Preparing && (playlist == null || playlist.indexOf(currentItem) == -1)) {
			stop();
		}
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void cancelPending() {
		autoPlay = false;
		savedPosition = -1;
	}

	/**
	 * With resume set, seeks the prepared current track back to where it was paused.
	 */
	public void restorePosition(boolean resume) {
		if (resume && savedPosition != -1 && (state == PlayerState.Playing || state == PlayerState.Paused)) {
			player.seekTo(savedPosition);
			sendBroadcast(new Intent("com.ixrelix.radio.broadcast.POSITION_CHANGED")
					.putExtra("com.ixrelix.radio.extra.SEEK_POSITION", savedPosition));
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getCurrentTitle() {
		return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
	}

	public PlaylistMode getPlaybackMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public int getPosition() {
		return state == PlayerState.Playing || state == PlayerState.Paused ? player.getCurrentPosition() : -1;
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isActive() {
		return currentItem != null && state != PlayerState.Stopped;
	}

	// stopped: no track is running
	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	// idle: no track was handed to the player yet
	public boolean isIdle() {
		return currentItem == null;
	}

	public boolean isProgressing() {
		return state == PlayerState.Playing && player.isPlaying();
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStreaming() {
		return state == PlayerState.Playing && currentItem.isShoutcast();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (playlist == null || action == null) {
			return START_NOT_STICKY;
		}
		if (action.equals(getPlayAction())) {
			int index = intent.getIntExtra("com.ixrelix.radio.extra.TRACK_INDEX", -1);
			playlist.selectIndex(index);
			AudioItem item = playlist.getCurrentItem();
			if (item != null && AudioItem.isSame(item, currentItem) && state != PlayerState.Stopped) {
				// the same track goes on: resumed when paused, started when prepared
				autoPlay = true;
				if (state == PlayerState.Paused) {
					player.start();
					setState(PlayerState.Playing);
				}
			} else if (item != null) {
				play(item);
			}
		} else if (action.equals(getPauseAction())) {
			if (state == PlayerState.Playing) {
				player.pause();
				savedPosition = player.getCurrentPosition();
				setState(PlayerState.Paused);
			} else if (state == PlayerState.Preparing) {
				autoPlay = false;
			}
		} else if (action.equals(getStopAction())) {
			stop();
		} else if (action.equals(getNextAction())) {
			if (playlist.advance(AdvanceReason.MANUAL)) {
				play(playlist.getCurrentItem());
			}
		} else if (action.equals(getPreviousAction())) {
			playlist.previous();
			play(playlist.getCurrentItem());
		}
		return START_NOT_STICKY;
	}

	/**
	 * Hands the track to the player and prepares it; it starts once prepared.
	 */
	private void play(AudioItem item) {
		if (item == null) {
			return;
		}
		player.reset();
		currentItem = item;
		autoPlay = true;
		savedPosition = -1;
		try {
			if (item.isLocal()) {
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(item.getUri());
			}
		} catch (IOException e) {
			error(e.toString());
			return;
		}
		setState(PlayerState.Preparing);
		sendBroadcast(new Intent("com.ixrelix.radio.broadcast.TRACK_CHANGED"));
		sendBroadcast(new Intent("com.ixrelix.radio.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra("com.ixrelix.radio.extra.NOW_PLAYING_TEXT", item.getTitle()));
		player.prepareAsync();
	}

	private void stop() {
		if (state != PlayerState.Stopped) {
			player.reset();
			savedPosition = -1;
			setState(PlayerState.Stopped);
		}
	}

	private void error(String message) {
		player.reset();
		setState(PlayerState.Stopped);
		sendBroadcast(new Intent("com.ixrelix.radio.broadcast.ERROR")
				.putExtra("com.ixrelix.radio.extra.ERROR_MESSAGE", message));
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		sendBroadcast(new Intent("com.ixrelix.radio.broadcast.STATE_CHANGED")
				.putExtra("com.ixrelix.radio.extra.STATE", newState.name()));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (autoPlay) {
			mp.start();
			setState(PlayerState.Playing);
		} else {
			setState(PlayerState.Paused);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.advance(AdvanceReason.COMPLETED)) {
			play(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		error("MediaPlayer error " + what + " (" + extra + ")");
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AudioCacheBinder(this);
	}

	@Override
	public void onDestroy() {
		player.release();
		player = null;
		super.onDestroy();
	}
}
