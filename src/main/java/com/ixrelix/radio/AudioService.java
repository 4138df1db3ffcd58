package com.ixrelix.radio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the tracks of a playlist with MediaPlayer. The screens bind it through AudioCacheBinder
 * and start it with the play, pause, stop, next and previous actions.
 */
public class AudioService extends Service {

	// SKELETON: members named by the callers; bodies to be completed (issue 4)
	public String getPlayAction() { return "com.ixrelix.radio.audio.action.PLAY"; }
	public String getPauseAction() { return "com.ixrelix.radio.audio.action.PAUSE"; }
	public String getStopAction() { return "com.ixrelix.radio.audio.action.STOP"; }
	public String getNextAction() { return "com.ixrelix.radio.audio.action.NEXT"; }
	public String getPreviousAction() { return "com.ixrelix.radio.audio.action.PREVIOUS"; }
	public void setPlaylist(Playlist playlist) { throw new UnsupportedOperationException("SKELETON"); }
	public Playlist getCurrentPlaylist() { throw new UnsupportedOperationException("SKELETON"); }
	public void reset() { throw new UnsupportedOperationException("SKELETON"); }
	public void setAutoPlay(boolean autoPlay) { throw new UnsupportedOperationException("SKELETON"); }
	public void cancelPending() { throw new UnsupportedOperationException("SKELETON"); }
	public void restorePosition(boolean resume) { throw new UnsupportedOperationException("SKELETON"); }
	public AudioItem getCurrentItem() { throw new UnsupportedOperationException("SKELETON"); }
	public String getCurrentTitle() { throw new UnsupportedOperationException("SKELETON"); }
	public PlaylistMode getPlaybackMode() { throw new UnsupportedOperationException("SKELETON"); }
	public void setRepeatMode(RepeatMode mode) { throw new UnsupportedOperationException("SKELETON"); }
	public int getPosition() { throw new UnsupportedOperationException("SKELETON"); }
	public PlayerState getState() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isActive() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isLoading() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isPreparing() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isProgressing() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isPlaying() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isPaused() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isStreaming() { throw new UnsupportedOperationException("SKELETON"); }

	@Override
	public IBinder onBind(Intent intent) {
		return new AudioCacheBinder(this);
	}
}
