/*
 * Applies playlist manager broadcasts to the Radio115572 screen. A loaded or expanded list is read
 * from Radio115572_PlaylistManager's static current playlist, given the screen's repeat and
 * playlist modes, and passed to the service and the list view. When the service had no list, or
 * had a list matching the screen's old one, it is pointed at the new list and reset. A failed load
 * starts an expansion, and an expanding error hides the refresh spinner.
 */
package com.ixrelix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playlist manager broadcasts
 */
public class Radio115572$PlaylistManagerReceiver extends
		BroadcastReceiver {

	final Radio115572 radio;

	public Radio115572$PlaylistManagerReceiver(
			final Radio115572 audioActivity) {
		this.radio = audioActivity;
	}

	/**
	 * Handle a broadcast
	 * 
	 * @param context
	 *            The context
	 * @param intent
	 *            Broadcast intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, because later it would be compared
			// against the new list. It is false without a binder, and that also keeps the
			// setPlaylist and reset calls below from running on a null service.
			final boolean wasPlaying = radio.audioService != null 
					? radio.audioService.getCurrentPlaylist() == null//
					|| radio.audioService.getCurrentPlaylist().matches(//
							radio.playlist) : false;

			// loading -> loaded
			final RepeatMode repeatMode = radio.getRepeatMode();
			// Both modes are read before the swap, since getRepeatMode and getPlaylistMode look at
			// radio.playlist first; this carries the current modes onto the list from the loader.
			final PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist listFromLoader = Radio115572_PlaylistManager.getCurrentPlaylist();
			if (listFromLoader != null) {
				radio.playlist = listFromLoader;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				// Only the load path saves here; expandPlaylist asks the manager to save after
				// expanding through an extra.
				radio.savePlaylist();

				if (wasPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.reset();
				}
				radio.updateNowPlaying();
				// A service paused on this screen's list should not show a running ticker, so it
				// is stopped after the display refresh.
				if (radio.audioService != null
						&& radio.isPlayingCurrentPlaylist()
						&& radio.audioService.getState() == PlayerState.Paused) {
					radio.stopProgressTicker();
				}
			}
		} else if ("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
						.equals(action)) {
			// When no saved list could be loaded, the list is built by expansion from the resource
			// arrays instead.
			radio.expandPlaylist();
		} else if ("com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			final boolean wasPlaying = radio.audioService != null  
				? radio.audioService.getCurrentPlaylist() == null//
				|| radio.audioService.getCurrentPlaylist().matches(//
						radio.playlist) : false;
			// expanding -> expanded
			final RepeatMode repeatMode = radio.getRepeatMode();
			final PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist listFromLoader = Radio115572_PlaylistManager.getCurrentPlaylist();
			if (listFromLoader != null) {
				radio.playlist = listFromLoader;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());

				if (wasPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.reset();
				}
			}
			// Called even when the loader returned no list, so the spinner shown by expandPlaylist
			// ends in this branch.
			radio.hideRefreshProgress();
		} else if (!"com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.PLAYLIST_SAVED"
						.equals(action)
				&& "com.ixrelix.radio.Radio115572.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			// error
			String statusString = intent.getStringExtra("com.ixrelix.radio.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a name outside PlaylistStatus. Only ERROR_EXPANDING acts;
				// other errors and PLAYLIST_SAVED change nothing.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING :
						radio.hideRefreshProgress();
						break;
					default :
						break;
				}
			}

		}
	}
}
