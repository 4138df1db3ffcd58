/*
 * Turns audio service broadcasts into updates on the Radio115572 screen it was built with. It
 * reads and writes that activity's package-visible fields (audioService, seekBar, statusText) and
 * calls its helpers. Each broadcast is ignored unless the screen's playlist matches the one the
 * service is playing. State changes switch the play/pause buttons and the progress ticker, then
 * redraw the list rows. Position changes move the seek bar and the time text, and text changes and
 * errors set the track title.
 */
package com.ixrelix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the audio service broadcasts
 */
public class Radio115572$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and service binder this receiver updates, set once in the constructor
	 * and shared with it on the UI thread.
	 */
	final Radio115572 radio;

	public Radio115572$AudioServiceReceiver(final Radio115572 audioActivity) {
		this.radio = audioActivity;
	}

	/**
	 * Handle the receipt of an audio service message
	 * 
	 * @param context
	 *            Screen context
	 * @param intent
	 *            Receive intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Checked first, so broadcasts about a list another screen started never touch this
		// screen's controls.
		if (radio.isPlayingCurrentPlaylist()) {
			if ("com.ixrelix.radio.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixrelix.radio.extra.STATE");

				// Enum.valueOf throws IllegalArgumentException for a name outside PlayerState and
				// NullPointerException when the extra is absent, so the sender must always include
				// a valid state name.
				switch (PlayerState.valueOf(stateName)) {
					case Preparing :

						// The title is read from the service only while the binder is set; the
						// buttons, ticker, seek bar and time are reset either way.
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getCurrentTitle());
						}
						radio.updatePlayPauseButtons(true);
						radio.startProgressTicker();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setCurrentTime("0:00");

						break;

					case Stopped :
						radio.resetSeekBar();
						radio.updatePlayPauseButtons(false);
						radio.stopProgressTicker();
						// On stop the title is blanked, except when it already shows the no-track
						// text, which is then kept.
						if (radio.statusText != null
								&& !radio.statusText
										.equals(radio
												.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;

					case Playing :
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.startProgressTicker();

						break;

					case Paused :
						radio.updatePlayPauseButtons(false);
						radio.stopProgressTicker();

						break;

					default :
						break;
				}

				// Runs after every state change, whatever the state, so rows that show play state
				// redraw.
				BaseAdapter adapter = (BaseAdapter) radio
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.ixrelix.radio.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing position extra counts as 0; when seekBar has not been looked up
					// yet, only the time text changes.
					int position = intent.getIntExtra("com.ixrelix.radio.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setCurrentTime(TimeFormat.format(position));
				} else {
					radio.setCurrentTime(TimeFormat.format(intent.getIntExtra("com.ixrelix.radio.extra.SEEK_POSITION", 0)));
				}

			} else if ("com.ixrelix.radio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.ixrelix.radio.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. While the service is stopped,
				// any other text gives an empty title, unless the title already shows the no-track
				// text.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = radio.getString(R.string.no_track);
				} else if (radio.audioService != null
						&& radio.audioService.getState() == PlayerState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
					// keep the title blank while stopped
					nowPlaying = "";
				}

				radio.setTrackTitle(nowPlaying);
			} else if (!"com.ixrelix.radio.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixrelix.radio.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED broadcasts reach no branch here, so only ERROR sets the title, and
				// a null message leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.ixrelix.radio.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
